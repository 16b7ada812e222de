/*
 * Shows the about screen: a version label filled from AppUtils, an upgrade button that asks
 * StockUtils2 to check for an update, and a conditional block that counts logo taps and on the
 * ninth turns developer mode on, both in the AppUtils singleton and in DefaultPrefs.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppUtils;
import com.sollenex.android.base.StockUtils2;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.storage.prefs.DefaultPrefs;

public class AboutUsActivity extends ThemedActivity {

    int clickCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_about));
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.about_us_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new upgrade check, with this activity as the context.
                StockUtils2.getInstance().checkUpgrade(AboutUsActivity.this, true);
            }
        });
        String appVersion = AppUtils.Holder.getInstance().getAppVersion(getApplicationContext());
        TextView versionView = (TextView) findViewById(R.id.about_us_version);
        versionView.setText(appVersion);
        if ("release".equalsIgnoreCase("rc")) {
            // The counter restarts at zero each time the activity is created, so taps do not carry
            // over between visits.
            clickCount = 0;
            // tapping the logo nine times turns on developer mode
            findViewById(R.id.about_us_logo).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    clickCount++;
                    // From the seventh tap the remaining count is shown: tap 7 shows 2, tap 8
                    // shows 1, and tap 9 shows 0 just before the enable message.
                    if (clickCount > 6) ErrorHandler.showMessage("继续点击" + (9 - clickCount) + "次打开开发者模式");
                    if (clickCount == 9) {
                        ErrorHandler.showMessage("已打开开发者模式");
                        AppUtils appUtils = AppUtils.Holder.getInstance();
                        appUtils.developerMode = true;
                        DefaultPrefs.putBoolean("developer_mode", true, AboutUsActivity.this);
                        // Making the logo unclickable stops further taps from pushing the count
                        // past nine and repeating the enable step.
                        v.setClickable(false);
                    }
                }
            });

        }
    }
}
