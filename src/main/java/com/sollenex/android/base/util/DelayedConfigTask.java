/*
 * Action that calls AppConfigLoader.loadConfigs again, used for the one-second retry.
 */
package com.sollenex.android.base.util;

import rx.functions.Action0;

final class DelayedConfigTask implements Action0 {

    final AppConfigLoader loader;

    DelayedConfigTask(final AppConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void call() {
        AppConfigLoader.loadConfigs(loader);
    }
}
