package com.sollenex.android.common;

/**
 * The themed activity under the name the trade screens use.
 */
public class BaseActivity extends ThemedActivity {
}
