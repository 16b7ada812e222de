package com.sollenex.android.base;

/**
 * Singleton holding the provider that is created together with the instance.
 */
public final class ServiceLocator {

    private static Provider provider;
    /**
     * provider has no initializer and precedes this, so the constructor's assignment survives
     * class initialization.
     */
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private ServiceLocator() {
        provider = new DefaultProvider();
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public static Provider getProvider() {
        return provider;
    }

    /** The default provider holds no pending work, so there is nothing to cancel. */
    public static void cancelAll() {
    }

    /** Nor anything to release. */
    public static void releaseAll() {
    }

    public interface Provider {

    }
}
