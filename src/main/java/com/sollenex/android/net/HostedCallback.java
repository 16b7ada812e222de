/*
 * Base response listener that holds its host only weakly, so a pending request does not keep the
 * host reachable. The callback counts as alive only while the host is still referenced and reports
 * itself alive.
 */
package com.sollenex.android.net;

import android.support.annotation.NonNull;

import com.sollenex.android.foundation.log.AppLogger;
import com.sollenex.android.foundation.request.ResponseListener;

import java.lang.ref.WeakReference;

public abstract class HostedCallback<T> implements ResponseListener<T> {

  private WeakReference<LifecycleHost> mHostWeakRef;

  public HostedCallback(@NonNull LifecycleHost host) {
    // The null check runs only with logging enabled; otherwise a null host is stored and isAlive
    // simply returns false.
    if (AppLogger.enabled) {
      if (host == null) {
        throw new RuntimeException("host must not be null");
      }
    }
    mHostWeakRef = new WeakReference<>(host);
  }

  public boolean isAlive() {
    LifecycleHost host = mHostWeakRef.get();
    return host != null && host.isAlive();
  }
}
