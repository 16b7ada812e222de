// Stand-in for rx.android.app.AppObservable of RxAndroid 0.x, which the code calls (shrunk as
// rx.a.a.a_2) but which RxAndroid 1.2.1, the version on the class path, no longer has. Same
// behaviour: items are delivered on the main thread, and only while the activity is not finishing
// or the fragment is still added.
package rx.android.app;

import android.app.Activity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class AppObservable {
    private AppObservable() {
    }

    public static <T> Observable<T> bindActivity(final Activity activity, Observable<T> source) {
        return source.observeOn(AndroidSchedulers.mainThread()).takeWhile(item -> !activity.isFinishing());
    }

    public static <T> Observable<T> bindFragment(final Object fragment, Observable<T> source) {
        return source.observeOn(AndroidSchedulers.mainThread()).takeWhile(item -> isAdded(fragment));
    }

    private static boolean isAdded(Object fragment) {
        if (fragment instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) fragment;
            return f.isAdded() && !f.getActivity().isFinishing();
        }
        android.app.Fragment f = (android.app.Fragment) fragment;
        return f.isAdded() && !f.getActivity().isFinishing();
    }
}
