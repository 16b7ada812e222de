/*
 * Plain ContextWrapper around the locale-configured context that BaseActivity attaches; it adds no
 * behaviour of its own.
 */
package com.sollenex.android.base.error;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 包装已应用语言配置的 {@link Context}
 */

public final class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }
}
