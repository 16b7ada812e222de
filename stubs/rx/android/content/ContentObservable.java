// Stand-in for RxAndroid 0.24's rx.android.content.ContentObservable (the code calls it by the
// shrunk name rx.a.b.a_2): that release can't sit beside the RxAndroid 1.2.1 the build uses, so
// this holds the one member the code calls, fromLocalBroadcast, working the same way.
package rx.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public final class ContentObservable {

    private ContentObservable() {
    }

    /** Emits each local broadcast matching the filter while subscribed; unsubscribing unregisters. */
    public static Observable<Intent> fromLocalBroadcast(final Context context, final IntentFilter filter) {
        return Observable.create(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(final Subscriber<? super Intent> subscriber) {
                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        subscriber.onNext(intent);
                    }
                };
                manager.registerReceiver(receiver, filter);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.unregisterReceiver(receiver);
                    }
                }));
            }
        });
    }
}
