/*
 * Subtype of RequestError with no extra state, identified only by its class.
 */
package com.sollenex.android.foundation.request;

public final class AuthError extends RequestError {
}
