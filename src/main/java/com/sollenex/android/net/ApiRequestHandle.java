/*
 * Wraps a queued request so callers can cancel it and ask whether it was cancelled or has
 * finished, passing each call straight to the request.
 */
package com.sollenex.android.net;

public final class ApiRequestHandle<T> implements com.sollenex.android.foundation.request.RequestHandle<T> {
  private ApiRequest<T> request = null;

  ApiRequestHandle(ApiRequest<T> apiRequest) {
    this.request = apiRequest;
  }

  @Override
  public final boolean isCancelled() {
    return this.request.isCanceled();
  }

  @Override
  public final void cancel() {
    this.request.cancel();
  }

  @Override
  public final boolean isDone() {
    return this.request.isFinished();
  }
}
