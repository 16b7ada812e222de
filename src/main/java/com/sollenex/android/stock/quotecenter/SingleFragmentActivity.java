package com.sollenex.android.stock.quotecenter;

/**
 * The single-fragment host under the name the quotes-centre screens use.
 */
public class SingleFragmentActivity extends com.sollenex.android.common.SingleFragmentActivity {
}
