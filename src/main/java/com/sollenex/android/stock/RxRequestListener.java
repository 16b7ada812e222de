package com.sollenex.android.stock;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.app.k;

import com.sollenex.android.foundation.log.AppLogger;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;

import rx.i.a_2;

public final class RxRequestListener<T> extends HostedCallback<T> {
    private static final String TAG = "RxRequestListener";
    private a_2<T> subject;

    public RxRequestListener(LifecycleHost lifecycleHostedObject) {
        super(lifecycleHostedObject);
        subject = a_2.h();
    }

    public final rx.a_2<T> observable() {
        return subject.c();
    }

    public final rx.a_2<T> bind(Fragment fragment) {
        return rx.a.a.a_2.a(fragment, subject.c());
    }

    public final rx.a_2<T> bind(k fragmentActivity) {
        return rx.a.a.a_2.a(fragmentActivity, subject.c());
    }

    public final rx.a_2<T> bind(Activity activity) {
        return rx.a.a.a_2.a(activity, subject.c());
    }

    @Override
    public final void onResponse(T t) {
        // The value is passed first, then the no-argument call is made.
        subject.a(t);
        subject.a();
    }

    @Override
    public final void onErrorResponse(RequestError requestError) {
        // A throwable raised while passing on the error is logged instead of escaping the
        // callback.
        try {
            subject.a(requestError);
        } catch (Throwable throwable) {
            AppLogger.logError(TAG, "", throwable);
        }
    }
}
