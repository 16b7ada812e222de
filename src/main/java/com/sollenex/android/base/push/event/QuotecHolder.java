/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.sollenex.android.base.push.event;

public final class QuotecHolder {
}
