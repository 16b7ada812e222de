package com.sollenex.android.stock.base;

/**
 * Presenter lifecycle: start() begins work, and destroy() releases what it held.
 */
public interface BasePresenter {
    /**
     * Start up
     */
    void start();

    /**
     *  Destroy resources
     */
    void destroy();

}
