/*
 * Turns a HostedCallback into an Rx Observable backed by an AsyncSubject, so a request's single
 * result can be subscribed to before or after it arrives. onResponse emits the value and then
 * completes, which is when an AsyncSubject releases its last value to subscribers; onErrorResponse
 * forwards the error instead. The bind overloads tie that stream to an activity or a fragment
 * through AppObservable.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.app.Fragment;

import com.sollenex.android.foundation.log.AppLogger;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.subjects.AsyncSubject;

public final class RxRequestListener<T> extends HostedCallback<T> {
    private static final String TAG = "RxRequestListener";
    private AsyncSubject<T> subject;

    public RxRequestListener(LifecycleHost lifecycleHostedObject) {
        super(lifecycleHostedObject);
        subject = AsyncSubject.create();
    }

    public final Observable<T> observable() {
        return subject.asObservable();
    }

    public final Observable<T> bind(Fragment fragment) {
        return AppObservable.bindFragment(fragment, subject.asObservable());
    }

    public final Observable<T> bind(android.support.v4.app.Fragment fragmentActivity) {
        return AppObservable.bindFragment(fragmentActivity, subject.asObservable());
    }

    public final Observable<T> bind(Activity activity) {
        return AppObservable.bindActivity(activity, subject.asObservable());
    }

    @Override
    public final void onResponse(T t) {
        subject.onNext(t);
        // Completion is required: an AsyncSubject delivers nothing to subscribers until it
        // completes.
        subject.onCompleted();
    }

    @Override
    public final void onErrorResponse(RequestError requestError) {
        // Any throwable raised while delivering the error to subscribers is logged instead of
        // being thrown back into the callback.
        try {
            subject.onError(requestError);
        } catch (Throwable throwable) {
            AppLogger.logError(TAG, "", throwable);
        }
    }
}
