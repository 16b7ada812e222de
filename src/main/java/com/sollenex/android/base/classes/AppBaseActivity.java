package com.sollenex.android.base.classes;

import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.client.SNBClientHost;

/**
 * The app's activity base under the name the stock-detail code checks (`context is AppBaseActivity`):
 * base.error.BaseActivity, whose hosts are also SNBClientHosts.
 */
public class AppBaseActivity extends BaseActivity implements SNBClientHost {

    /** The resumed activity, or null between screens. */
    public static BaseActivity getTopActivity() {
        return BaseActivity.getTopActivity();
    }
}
