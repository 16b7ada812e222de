/*
 * Promotional bar on the quote screen that offers US or HK market-data privileges. show() checks a
 * per-market boolean preference to decide whether to appear. When it does appear, it inflates its
 * layout once, starts the animated background, and sets the text and tap action from the quote's
 * market and the user's hkLv2 status. The close button asks for confirmation, then records an
 * event, stores false under that market's key and hides the bar, so later show() calls for that
 * market keep it hidden. hide() removes the bar from layout and stops the animation.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.storage.prefs.UserLogonDataPrefs;
import com.sollenex.android.base.storage.prefs.UserPrefs;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.account.BindingPhoneNumActivity;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.StockQuote;

public class PankouAdBar extends FrameLayout {

    public PankouAdBar(@NonNull Context context) {
        this(context, null);
    }

    public PankouAdBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called again for each quote: the layout is inflated only on the first visible call,
     * and each listener set below replaces the one from the previous call.
     */
    public void show(final StockQuote quote) {
        String adKey = getAdKey(quote);
        // The preference defaults to true, so the bar shows until the user confirms closing it.
        boolean isShow = UserPrefs.getBoolean(getContext(), adKey, true);
        if (isShow) {
            setVisibility(VISIBLE);
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.widget_pankou_bar_ad, this);
            }
            ImageView imageView = (ImageView) findViewById(R.id.pankou_bar_ad_background);
            // The background drawable is loaded from the theme only once; getContext() must be an
            // Activity here because it is cast.
            if (imageView.getDrawable() == null) {
                imageView.setImageDrawable((AnimationDrawable) ResourceHelper.getThemeDrawable(R.attr.attr_pankou_bar_ad_background,
                        (Activity) getContext()));
            }
            // Start the background animation if it is not already running.
            if (imageView.getDrawable() instanceof AnimationDrawable) {
                if (!((AnimationDrawable)imageView.getDrawable()).isRunning()) {
                    ((AnimationDrawable)imageView.getDrawable()).start();
                }
            }
            findViewById(R.id.pankou_bar_ad_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tip;

                    // Status -1 gets a tip that points to account binding; every other status gets
                    // the tip that points to the privileges page.
                    if (UserPrivilegeManager.instance().getUserPrivilege().hkLv2.status == -1) {
                        tip = "关闭后将不再提示，您可在“设置-账号绑定”中继续完成操作";
                    } else {
                        tip = "关闭后将不再提示，您可在“我的-高级行情”中领取和查看相关权限";
                    }
                    CommonDialog dialog = CommonDialog.create(getContext());
                    dialog.setTitle(getContext().getString(R.string.tip));
                    dialog.setMessage(tip);
                    dialog.setRightButton(getContext().getString(R.string.confirm));
                    dialog.setLeftButton(getContext().getString(R.string.cancel));
                    dialog.buttonClickListener = new CommonDialog.ButtonClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int action) {
                            // Only action 2 closes the ad for good: it records event (1600, 54)
                            // with the market, stores false under the market key and hides the
                            // bar.
                            if (action == 2) {
                                SNBEvent event = new SNBEvent(1600, 54);
                                // Any quote that is not a US stock is reported as "hk".
                                event.addProperty("type", StockTypeUtils2.isUsStock(quote.type) ? "us" : "hk");
                                EventTracker.Holder.getInstance();
                                EventTracker.track(event);
                                saveAdPref(quote, false);
                                setVisibility(GONE);
                            }
                        }
                    };
                    dialog.show();

                }
            });
            // The hkLv2 status picks the HK variant below: 0 shows the get action, -1 the bind
            // action with a settings icon, and -4 the set action with the same icon. Any other
            // value leaves the texts and tap action as the layout or an earlier show() call left
            // them.
            int hkLv2Level = UserPrivilegeManager.instance().getUserPrivilege().hkLv2.status;
            final TextView  todo = (TextView) findViewById(R.id.to_do);
            TextView  tip = (TextView) findViewById(R.id.tip);
            // US quotes always get the get-privilege text with no icon, whatever the HK status.
            if (StockTypeUtils2.isUsStock(quote.type)) {
                todo.setText(R.string.to_get);
                tip.setText(R.string.tip_free_to_get_us_pankou);
                // Clears any icon left by an HK variant from an earlier call, since the same views
                // are reused.
                todo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The whole background image is the tap target; each tap records event (1600, 53)
                // and opens the matching page.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SNBEvent event = new SNBEvent(1600, 53);
                        event.addProperty("type", "us");
                        EventTracker.Holder.getInstance();
                        EventTracker.track(event);
                        Navigator.openUrl("https://broker.example/activity/level/setting?action=us_lv1", getContext());
                    }
                });
            } else if (StockTypeUtils2.isHkStock(quote.type)) {
                if (hkLv2Level == 0) {
                    todo.setText(R.string.to_get);
                    todo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tip.setText(R.string.tip_free_to_get_hk_pankou);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SNBEvent event = new SNBEvent(1600, 53);
                            event.addProperty("name", "免费激活");
                            event.addProperty("type", "hk");
                            EventTracker.Holder.getInstance();
                            EventTracker.track(event);
                            Navigator.openUrl("https://broker.example/activity/level/setting?action=hk_lv2", getContext());
                        }
                    });
                } else if (hkLv2Level == -1) {
                    todo.setText(R.string.pankou_ad_to_bind);
                    todo.setCompoundDrawablesWithIntrinsicBounds(ScreenUtils.getThemeResourceId(R.attr.attr_pankou_ad_setting, getContext().getTheme()), 0, 0, 0);
                    tip.setText(R.string.tip_not_mainland_phone);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Email accounts without a phone go through phone verification with
                            // extra value 3; all other accounts go straight to phone binding.
                            if (UserLogonDataPrefs.isEmailAccountUnboundPhone()) {
                                Intent intent = new Intent(getContext(), VerifyPhoneNumActivity.class);
                                intent.putExtra("extra_verify_phone_intent", 3);
                                getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), BindingPhoneNumActivity.class);
                                getContext().startActivity(intent);
                            }

                            SNBEvent event = new SNBEvent(1600, 53);
                            event.addProperty("name", "去绑定");
                            event.addProperty("type", "hk");
                            EventTracker.Holder.getInstance();
                            EventTracker.track(event);
                        }
                    });
                } else if (hkLv2Level == -4) {
                    todo.setText(R.string.to_set);
                    todo.setCompoundDrawablesWithIntrinsicBounds(ScreenUtils.getThemeResourceId(R.attr.attr_pankou_ad_setting, getContext().getTheme()), 0, 0, 0);
                    tip.setText(R.string.tip_not_unauthorized_device);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SNBEvent event = new SNBEvent(1600, 53);
                            event.addProperty("name", "去设置");
                            event.addProperty("type", "hk");
                            EventTracker.Holder.getInstance();
                            EventTracker.track(event);
                            Navigator.openUrl("https://broker.example/activity/level/device-auth", getContext());
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the bar and, once the layout exists and its background is a running animation, stops
     * that animation; called before any show(), it only hides the view.
     */
    public void hide() {
        setVisibility(GONE);
        if (getChildCount() == 0) {
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.pankou_bar_ad_background);
        if (imageView.getDrawable() == null) {
            return;
        }
        if (imageView.getDrawable() instanceof  AnimationDrawable) {
            if (((AnimationDrawable)imageView.getDrawable()).isRunning()) {
                ((AnimationDrawable)imageView.getDrawable()).stop();
            }
        }
    }

    /**
     * HK quotes use the HK key; every other type, US included, shares the US key.
     */
    private String getAdKey(StockQuote quote) {
        String adKey = StockTypeUtils2.isHkStock(quote.type) ? UserPrefs.KEY_SHOW_HK_HIGH_LEVEL_AD : UserPrefs.KEY_SHOW_US_HIGH_LEVEL_AD;
        return adKey;
    }

    /**
     * Persists the visibility flag for the quote's market; show() reads it back through the same
     * getAdKey mapping.
     */
    private void saveAdPref(StockQuote quote, boolean value) {
        String adKey = getAdKey(quote);
        UserPrefs.setBoolean(getContext(), adKey, value);
    }
}
