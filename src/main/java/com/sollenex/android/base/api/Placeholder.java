/*
 * Empty final class: it declares no fields, methods or constructors.
 */
package com.sollenex.android.base.api;

public final class Placeholder {
}
