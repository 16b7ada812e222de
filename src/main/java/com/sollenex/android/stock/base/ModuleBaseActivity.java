/*
 * Base activity for this module, using the themed activity as a lifecycle host.
 */
package com.sollenex.android.stock.base;

import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.net.LifecycleHost;

public class ModuleBaseActivity extends ThemedActivity implements LifecycleHost {
}
