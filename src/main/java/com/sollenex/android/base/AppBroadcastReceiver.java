/*
 * Reacts to app-wide broadcasts by their action. A connectivity change that reports a connection
 * tells the request queue the network is back, then sends a local broadcast asking for portfolio
 * privileges to be refreshed. Screen off turns FoundationManager debug off, and so does a home-key
 * or recent-apps dialog close while the user is online. An event-track action is rebuilt into an
 * SNBEvent and passed to EventTracker. Actions that are empty or match no branch are ignored.
 */
package com.sollenex.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.foundation.FoundationManager;

import java.util.HashMap;

/**
 * 监听网络状态变化、屏幕熄灭、关闭系统对话框以及埋点事件等广播，来对app的若干行为进行调整
 */
public final class AppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        // A null or empty action cannot match any branch, so it returns early.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (str.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The extra defaults to false, so a broadcast without it counts as connected; only the
            // connected case does anything.
            boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (connected) {
                FoundationManager.getInstance().getRequestQueue().onNetworkAvailable();
                /*
                    刷新组合可用性权限
                 */
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.action.refresh_portfolio_privilege"));
            }
        } else if (str.equals(Intent.ACTION_SCREEN_OFF)) {
            FoundationManager.getInstance().setDebug(false);
        } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            com.sollenex.android.base.util.Logger.info("PushNotificationClient", reason);
            // Without a reason neither key can match, and calling equals on null would throw.
            if (null==reason)
                return;
            if (ThemeManager.getInstance().userOnline&& (reason.equals("homekey") || reason.equals("recentapps"))) {
                FoundationManager.getInstance().setDebug(false);
                com.sollenex.android.base.util.Logger.info("PushNotificationClient", "setUserOnline=" + ThemeManager.getInstance().userOnline);
            }
        } else if (TextUtils.equals("action.snb.receiver.snb_event_track", str)) {
            int id = intent.getIntExtra("id", 0);
            int pageId = intent.getIntExtra("page", 0);
            // Both extras default to 0, so 0 is read as missing and the event is dropped.
            if (pageId == 0 || id == 0) {
                return;
            }
            SNBEvent event = new SNBEvent(pageId, id);
            if (intent.hasExtra("property")) {
                // Each entry of the property map is copied into the event as one property.
                HashMap<String, String> property = (HashMap<String, String>) intent.getSerializableExtra("property");
                for (String key : property.keySet()) {
                    event.addProperty(key, property.get(key));
                }
            }

            EventTracker.EventReporterProvider.getInstance();
            EventTracker.track(event);
        }
    }
}
