/*
 * Hosts the bond buy-back fragment in a FrameLayout container that is built in code rather than
 * inflated from a layout.
 */
package com.sollenex.android.stock.quotecenter;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.quotecenter.fragment.BondBuyBackFragment;

public class BondBuyBackActivity extends ModuleBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.rank_bond_buy_back);

        FrameLayout fragmentContainerView = new FrameLayout(this);
        // Gives the container a fixed id, so the fragment manager can put a restored fragment back
        // into it after the activity is recreated.
        fragmentContainerView.setId(R.id.fragment_container_id);

        // The fragment is added only on first creation. After recreation it is restored
        // automatically, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(fragmentContainerView.getId(), BondBuyBackFragment.newInstance())
                    .commit();
        }
        setContentView(fragmentContainerView);
    }

}
