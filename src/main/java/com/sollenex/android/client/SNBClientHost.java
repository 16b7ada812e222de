package com.sollenex.android.client;

import com.sollenex.android.net.LifecycleHost;

/** The lifecycle host of requests under the name the trade panels use; see net.LifecycleHost. */
public interface SNBClientHost extends LifecycleHost {
}
