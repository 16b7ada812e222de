/*
 * Generic host screen: createIntent packs a fragment's class name, its argument bundle and an
 * optional title into an intent. onCreate then builds a bare FrameLayout container, applies the
 * title and adds a new instance of the named fragment on the first creation only.
 */
package com.sollenex.android.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.sollenex.android.R;

/**
 * Hosts one fragment, named in the intent with its arguments, under an optional title.
 */
public class SingleFragmentActivity extends ThemedActivity {

    private static final String EXTRA_FRAGMENT = "extra_fragment_class";
    private static final String EXTRA_ARGS = "extra_fragment_args";
    private static final String EXTRA_TITLE = "extra_title";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragment, Bundle args) {
        return createIntent(context, fragment, args, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragment, Bundle args, String title) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        intent.putExtra(EXTRA_ARGS, args);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager put a restored fragment back into this container
        // after recreation.
        container.setId(R.id.single_fragment_container);
        setContentView(container);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A null title, as from the three-argument createIntent, keeps the activity's default
        // title.
        if (title != null) {
            setTitle(title);
        }
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                    getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.single_fragment_container, fragment).commit();
        }
    }
}
