package com.sollenex.android.community.model;

/**
 * The reply of a comment like or unlike; callers read nothing from it.
 */
public class RequestResult {
}
