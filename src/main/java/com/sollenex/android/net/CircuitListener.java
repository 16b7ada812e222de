/*
 * Tracks network availability from reported request successes and failures.
 */
package com.sollenex.android.net;

interface CircuitListener {
  boolean isAvailable();

  void recordSuccess();

  void recordFailure();
}
