/*
 * Lets callbacks ask whether their owning component is still alive.
 */
package com.sollenex.android.net;

public interface LifecycleHost {
  boolean isAlive();
}
