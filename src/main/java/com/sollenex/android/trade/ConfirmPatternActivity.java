/*
 * Shows a pattern-lock check on a bare screen and passes the outcome back to the caller as the
 * activity result. onCreate builds an empty FrameLayout and puts a PatternLockFragment in it only
 * when a pattern is stored. If no pattern is stored, the activity finishes at once. The fragment's
 * callback returns RESULT_OK on success, and on a failure outside drawing it offers a dialog that
 * clears the pattern and logs out. Back returns RESULT_CANCELED.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.trade.patternlock.PatternLockFragment;
import com.sollenex.android.trade.patternlock.PatternLockHelper;

public class ConfirmPatternActivity extends ThemedActivity {
    private View container = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title changes only when the extra equals 4; a missing extra reads as 1 and keeps the
        // default title.
        if (getIntent() != null && getIntent().getIntExtra("extra_request_code", 1) == 4) {
            setTitle(R.string.common_close);
        }

        container = new FrameLayout(this);
        // With a fixed id, findFragmentById can find a fragment the fragment manager restored
        // after recreation, so a second copy is not added.
        container.setId(R.id.fragment_container_id);

        if (PatternLockHelper.isPatternSet(this)) {
            PatternLockFragment fragment = (PatternLockFragment) getSupportFragmentManager().findFragmentById(container.getId());
            if (fragment == null) {
                fragment = PatternLockFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
            }
            // The callback is assigned on every onCreate, so a fragment found after recreation
            // also reports to this activity instance.
            fragment.callback = new PatternLockFragment.PatternLockCallback() {
                //当密码验证正确是回调
                @Override
                public void onSuccess() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                /**
                 * 验证失败时回调，非绘制状态下提示重新登录
                 */
                @Override
                public void onFailure(boolean isDraw) {
                    if (!isDraw) {
                        CommonDialog.create(ConfirmPatternActivity.this, new CommonDialog.ButtonClickListener() {
                            @Override
                            public void click(final CommonDialog dialog, int event) {
                                // The listener ignores the event value, so any click on the dialog
                                // clears the stored pattern before logging out.
                                PatternLockHelper.clearPattern(ConfirmPatternActivity.this);
                                SessionManager.accountManager.getInstance().logout();
                            }
                        }).setTitle(getString(R.string.common_alert)).setMessage(getString(R.string.gesture_pass_wrong_relogin)).setMidButton(getString(R.string.confirm)).show();
                    }
                }
            };
        } else {
            // setContentView below still runs after finish, so the empty container is shown until
            // the activity closes.
            finish();
        }
        setContentView(container);
    }

    @Override
    public Boolean shouldSupportSwipeBack() {
        // With swipe-back off, Back, which sets RESULT_CANCELED, is the way to leave without
        // verifying.
        return false;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
