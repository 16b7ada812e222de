/*
 * Rx subscriber base whose completion does nothing and whose errors all go to ErrorHandler,
 * leaving subclasses only onNext.
 */
package com.sollenex.android.base;

import com.sollenex.android.base.error.ErrorHandler;

import rx.Subscriber;

public abstract class LoggingSubscriber<T> extends Subscriber<T> {
	
	@Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable e) {
        ErrorHandler.handle(e);
    }
}
