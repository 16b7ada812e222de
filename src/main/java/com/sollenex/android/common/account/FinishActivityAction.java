/*
 * Finishes the given verification activity when called, unless the activity is already destroyed;
 * the reference is held until then.
 */
package com.sollenex.android.common.account;

import rx.functions.Action0;

/**
 * 结束验证页面（页面尚未销毁时）
 */
public final class FinishActivityAction implements Action0 {

  final AccountVerificationActivity activity;

  public FinishActivityAction(AccountVerificationActivity verificationActivity) {
    activity = verificationActivity;
  }

  @Override
  public final void call() {
    if (!activity.isDestroyed()) {
      activity.finish();
    }
  }
}
