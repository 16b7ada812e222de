package com.sollenex.android.base;

/**
 * The provider ServiceLocator starts with; it provides nothing beyond the Provider type.
 */
final class DefaultProvider implements ServiceLocator.Provider {
}
