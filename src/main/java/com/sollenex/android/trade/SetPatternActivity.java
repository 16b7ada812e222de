/*
 * Hosts pattern creation in a FrameLayout container built in code. On a fresh start, when a
 * pattern already exists, ConfirmPatternFragment is shown first, and SetPatternFragment is added
 * only after it is confirmed and removed. When confirmation fails for good, a dialog clears the
 * pattern and logs the user out. The title reads "modify" for request code 3 and "set" otherwise.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.LoginManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.trade.patternlock.ConfirmPatternFragment;
import com.sollenex.android.trade.patternlock.PatternLockUtils;
import com.sollenex.android.trade.patternlock.SetPatternFragment;

public class SetPatternActivity extends BaseActivity {
    private View containerView = null;

    private void showWrongPatternDialog() {
        // The dialog's only action clears the stored pattern and logs out, whichever button value
        // is passed.
        CommonDialog.create(this, new CommonDialog.OnDialogClickListener() {
            @Override
            public final void click(CommonDialog dialog, int which) {
                PatternLockUtils.clearPattern(SetPatternActivity.this);
                LoginManager.Holder.getInstance().logout();
            }
        })
                .setTitleText(getString(R.string.common_alert))
                .setMessage(getString(R.string.gesture_pass_wrong_relogin))
                .setPositiveButtonText(getString(R.string.confirm)).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getIntent() != null) {
            // Code 2 is the default when the extra is missing, so the "set" title is used.
            if (getIntent().getIntExtra("extra_request_code", 2) == 3) {
                setTitle(R.string.gesture_pass_modify);
            } else {
                setTitle(R.string.gesture_pass_set);
            }
        }
        containerView = new FrameLayout(this);
        containerView.setId(R.id.fragment_container_id);
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores the ones already in the container, and adding again would stack a second copy.
        if (bundle == null) {
            if (PatternLockUtils.hasPattern(this)) {
                final ConfirmPatternFragment confirmFragment = ConfirmPatternFragment.newInstance();
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(containerView.getId(), confirmFragment).commit();
                // Confirming swaps the confirm fragment for the set fragment in the same
                // container.
                confirmFragment.listener = new ConfirmPatternFragment.OnConfirmListener() {
                    @Override
                    public final void onConfirmed() {
                        getSupportFragmentManager().beginTransaction().remove(confirmFragment).commit();
                        SetPatternActivity.this.showSetPatternFragment();
                    }

                    @Override
                    public final void onConfirmFailed(boolean canRetry) {
                        // While retries remain, nothing happens here and the user tries again in
                        // the fragment.
                        if (!canRetry) {
                            SetPatternActivity.this.showWrongPatternDialog();
                        }
                    }
                };
            } else {
                showSetPatternFragment();
            }
        }
        setContentView(containerView);
    }

    final void showSetPatternFragment() {
        SetPatternFragment setPatternFragment = SetPatternFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // When canCommitTransaction returns false, the set fragment is not added and the container
        // stays empty.
        if (canCommitTransaction()) {
            transaction.add(containerView.getId(), setPatternFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // 0 is Activity.RESULT_CANCELED, returned whenever the user backs out.
        setResult(0);
        finish();
    }

    @Override
    public Boolean shouldSupportSwipeBack() {
        return false;
    }
}
