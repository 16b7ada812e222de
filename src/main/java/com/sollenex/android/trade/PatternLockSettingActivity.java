/*
 * Settings screen for the gesture (pattern) lock: an on/off switch, a row to change the pattern
 * and a choice of lock interval. The switch starts from PatternLockUtils.hasPattern. Turning it on
 * starts pattern setup with request code 2. Turning it off while a pattern exists starts
 * ConfirmPatternActivity with code 4. onActivityResult applies either outcome through
 * updateLockState. The interval is 0, 5, 10 or 20 minutes, stored as "lock_interval_time" in
 * AppPreferences, with 0 meaning every time.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.AppPreferences;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ui.widget.SwitchView;
import com.sollenex.android.trade.patternlock.PatternLockUtils;

public class PatternLockSettingActivity extends BaseActivity {
    private SwitchView lockSwitch;
    private View updatePatternView;
    private View lockTimeSelectView;
    private View lockEveryTimeView;
    private View lockFiveMinView;
    private View lockTenMinView;
    private View lockTwentyMinView;
    /**
     * Shared by all four interval rows. It hides every check icon first, then maps the clicked row
     * to minutes; the every-time row and any other view give 0. It then shows that row's icon and
     * saves the value, so tapping the ten-minute row stores 10.
     */
    private View.OnClickListener lockTimeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            int minutes = 0;
            PatternLockSettingActivity.this.lockEveryTimeView.findViewById(R.id.lock_time_selected_icon).setVisibility(8);
            PatternLockSettingActivity.this.lockFiveMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(8);
            PatternLockSettingActivity.this.lockTenMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(8);
            PatternLockSettingActivity.this.lockTwentyMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(8);
            if (view != PatternLockSettingActivity.this.lockEveryTimeView) {
                if (view == PatternLockSettingActivity.this.lockFiveMinView) {
                    minutes = 5;
                } else if (view == PatternLockSettingActivity.this.lockTenMinView) {
                    minutes = 10;
                } else if (view == PatternLockSettingActivity.this.lockTwentyMinView) {
                    minutes = 20;
                }
            }
            PatternLockSettingActivity.this.selectLockTime(minutes);
            AppPreferences.getInstance().putInt("lock_interval_time", minutes);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_trade_setting_pattern_lock);
        setTitle(getString(R.string.account_gesture_password));
        lockSwitch = (SwitchView) findViewById(R.id.setting_pattern_lock_switch);
        updatePatternView = findViewById(R.id.setting_pattern_lock_update);
        lockTimeSelectView = findViewById(R.id.lock_time_select_view);
        lockEveryTimeView = findViewById(R.id.lock_every_time);
        lockFiveMinView = findViewById(R.id.lock_five_min);
        lockTenMinView = findViewById(R.id.lock_ten_min);
        lockTwentyMinView = findViewById(R.id.lock_twenty_min);
        AppPreferences.getInstance();
        lockSwitch.setOpened(PatternLockUtils.hasPattern(this));
        // 0 is View.VISIBLE and 8 is View.GONE: the update and interval rows appear only while a
        // pattern exists.
        updatePatternView.setVisibility(lockSwitch.opened ? 0 : 8);
        lockTimeSelectView.setVisibility(lockSwitch.opened ? 0 : 8);
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A switch reading as opened starts setting a new pattern. A closed switch first
                // asks for the current pattern, and does nothing if none is stored.
                if (PatternLockSettingActivity.this.lockSwitch.opened) {
                    PatternLockUtils.startSetPattern(PatternLockSettingActivity.this, 2);
                } else if (PatternLockUtils.hasPattern(PatternLockSettingActivity.this)) {
                    Activity activity = PatternLockSettingActivity.this;
                    Intent intent = new Intent(activity, ConfirmPatternActivity.class);
                    intent.putExtra("extra_request_code", 4);
                    activity.startActivityForResult(intent, 4);
                }
            }
        });
        updatePatternView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Request code 3 matches no branch in onActivityResult, so changing the pattern
                // leaves this screen's state as it is.
                PatternLockUtils.startSetPattern(PatternLockSettingActivity.this, 3);
            }
        });
        lockEveryTimeView.setOnClickListener(lockTimeClickListener);
        lockFiveMinView.setOnClickListener(lockTimeClickListener);
        lockTenMinView.setOnClickListener(lockTimeClickListener);
        lockTwentyMinView.setOnClickListener(lockTimeClickListener);
        // Restores the saved interval, 0 when unset; a stored value other than 0, 5, 10 or 20
        // marks no row.
        selectLockTime(AppPreferences.getInstance().getInt("lock_interval_time", 0));
    }

    /**
     * Keeps the switch, the stored pattern and the two dependent rows in step; disabling also
     * clears the stored pattern.
     */
    private void updateLockState(boolean enabled) {
        lockSwitch.changeState(enabled);
        if (!enabled) {
            PatternLockUtils.clearPattern(this);
        }
        updatePatternView.setVisibility(enabled ? 0 : 8);
        lockTimeSelectView.setVisibility(enabled ? 0 : 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 2) {
            // -1 is Activity.RESULT_OK. Any other result, such as backing out of setup, turns the
            // lock off and clears the pattern.
            boolean enabled = resultCode == -1;
            AppPreferences.getUserInstance();
            updateLockState(enabled);
        } else if (requestCode == 4) {
            // A confirmed pattern turns the lock off; a failed or cancelled confirmation puts the
            // switch back on.
            if (resultCode == -1) {
                AppPreferences.getUserInstance();
                updateLockState(false);
                PatternLockUtils.clearPattern(this);
            } else {
                AppPreferences.getUserInstance();
                updateLockState(true);
            }
        }
    }

    /**
     * Only shows and selects the matching icon and never hides the others; the click listener
     * hides all four before calling it.
     */
    private void selectLockTime(int minutes) {
        if (minutes == 0) {
            lockEveryTimeView.findViewById(R.id.lock_time_selected_icon).setVisibility(0);
            lockEveryTimeView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (minutes == 5) {
            lockFiveMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(0);
            lockFiveMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (minutes == 10) {
            lockTenMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(0);
            lockTenMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (minutes == 20) {
            lockTwentyMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(0);
            lockTwentyMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        }
    }
}
