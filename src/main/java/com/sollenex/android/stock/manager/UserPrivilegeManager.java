/*
 * Holds the current user's market-data privileges in a lazily created singleton and answers
 * privilege checks by stock type. At construction the privilege object is deserialized from the
 * JSON string cached in UserPrefs. refreshPrivilege fetches fresh data and writes it to that same
 * preference. It then re-reads it through initUserPrivilege and posts an EventUserPrivilegeUpdate
 * on the default EventBus. The hkLv2 status also drives a one-time dialog whose shown flag lives
 * in UserPrefs and is reset when a refresh reports status -2.
 */
package com.sollenex.android.stock.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.storage.prefs.UserPrefs;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.UserPrivilege;

import org.greenrobot.eventbus.EventBus;

public class UserPrivilegeManager {

    /**
     * initUserPrivilege replaces this object rather than mutating it, so a reference taken from
     * getUserPrivilege keeps the older values.
     */
    private UserPrivilege userPrivilege;//系统保存的用户特权
    private Context application;

    private static UserPrivilegeManager manager;

    /**
     * The first call constructs the manager, which loads the cached privileges from preferences
     * synchronously.
     */
    public static UserPrivilegeManager instance() {
        if (manager == null) {
            manager = new UserPrivilegeManager();
        }
        return manager;
    }

    private UserPrivilegeManager() {
        // ThemeManager is initialised first because both the stored context and initUserPrivilege
        // read contexts from it.
        ThemeManager.init();
        application = ThemeManager.getAppContext();
        initUserPrivilege();
    }

    public boolean havePrivilege(int stockType) {
		// A-shares and funds are always allowed. US needs usLv1 status 1, HK needs hkLv2 status 1,
		// and any other type is denied.
		if (StockTypeUtils2.isUsStock(stockType)) {
			return userPrivilege.usLv1.status == 1;
		} else if (StockTypeUtils2.isHkStock(stockType)) {
			return userPrivilege.hkLv2.status == 1;
		} else if (StockTypeUtils2.isAStock(stockType) || StockTypeUtils2.isFund(stockType)) {
			return true;
		}
        return false;
    }

    public boolean haveHKLevel2Privilege(int stockType) {
        if (StockTypeUtils2.isHkStock(stockType)) {
            return userPrivilege.hkLv2.status == 1;
        }  else {
            return false;
        }
    }

    public boolean haveHKLevel2Privilege() {
        return userPrivilege.hkLv2.status == 1;
    }


    /**
     * Returns a theme attribute id rather than a drawable, and 0 when no branch matches. Indices,
     * funds and types 26, 27 and 28 are checked first, so they get attr_icon_quality_shishi before
     * any market check.
     */
    public int getLevelIcon(StockQuote quote) {// 资料权标识
        int resource = 0;
        if (StockTypeUtils2.isIndex(quote.type) || StockTypeUtils2.isFund(quote.type) ||
                quote.type == 26 ||
                quote.type == 27 ||
                quote.type == 28) {
            resource = R.attr.attr_icon_quality_shishi;
        } else if (StockTypeUtils2.isAStock(quote.type) && !StockTypeUtils2.isIndex(quote.type)) {
            // Any A-share whose exchange is not "SH" is judged by szLv2.
            if ("SH".equals(quote.exchange)) {
                resource = userPrivilege.shLv2.status !=1  ?R.attr.attr_icon_quality_lv1:R.attr.attr_icon_quality_lv2;
            } else {
                resource = userPrivilege.szLv2.status !=1  ?R.attr.attr_icon_quality_lv1:R.attr.attr_icon_quality_lv2;
            }
        } else if (StockTypeUtils2.isHkStock(quote.type) && !StockTypeUtils2.isIndex(quote.type)) {
            // Without the privilege, HK falls back to lv0 while US without usLv1 also gets lv0.
            // A-shares fall back to lv1.
            resource = userPrivilege.hkLv2.status !=1  ?R.attr.attr_icon_quality_lv0:R.attr.attr_icon_quality_lv2;
        } else if (StockTypeUtils2.isUsStock(quote.type) && !StockTypeUtils2.isIndex(quote.type)) {
            resource = userPrivilege.usLv1.status ==1 ? R.attr.attr_icon_quality_lv1 : R.attr.attr_icon_quality_lv0;
        }
        return resource;
    }

    public boolean shouldShowIpDialog(int stockType) {
        // Only statuses -3 and -2 qualify. The dialog is offered only while
        // HAD_TIP_NOT_MAINLAND_IP is still false.
        return StockTypeUtils2.isHkStock(stockType)
                && (userPrivilege.hkLv2.status == -3 || userPrivilege.hkLv2.status == -2)
                && !UserPrefs.getBoolean(application, UserPrefs.HAD_TIP_NOT_MAINLAND_IP, false);
    }

    public boolean isNotMainlandIp(int stockType) {
        return StockTypeUtils2.isHkStock(stockType)
                && (userPrivilege.hkLv2.status == -3 || userPrivilege.hkLv2.status == -2);
    }

    public UserPrivilege getUserPrivilege() {
        return userPrivilege;
    }

    public void showIpDialog(Context context) {
        CommonDialog dialog = CommonDialog.create(context);
        dialog.setTitle(ResourceHelper.getString2(R.string.tip));
        dialog.setMessage((CharSequence) "\u6839\u636e\u6e2f\u4ea4\u6240\u89c4\u5b9a\uff0c\u60a8\u7684\u6e2f\u80a1Lv2\u529f\u80fd\u7684\u4f7f\u7528\u8303\u56f4\u4e3a\u4e2d\u56fd\u5185\u5730\uff0c\u60a8\u5728\u5883\u5916\u5c06\u65e0\u6cd5\u4f7f\u7528");
        dialog.setRightButton(ResourceHelper.getString2(R.string.confirm));
        dialog.show();
        // The flag is set right after showing, so shouldShowIpDialog returns false until
        // refreshPrivilege clears it.
        UserPrefs.setBoolean(context, UserPrefs.HAD_TIP_NOT_MAINLAND_IP, true);
    }

    public void refreshPrivilege() {
        StockModuleClient.getUserPrivilege(new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Only the data member is stored, serialized back to a JSON string. A response
                // without it leaves the privileges unchanged.
                if (response != null && response.has("data")) {
                    String dataStr = response.get("data").toString();
                    UserPrefs.setString(application, UserPrefs.USER_PRIVILEGE_CONFIG, dataStr);
                    // Reloading from the just-written preference keeps memory and storage in step
                    // before listeners are notified.
                    initUserPrivilege();
                    if (userPrivilege.hkLv2.status == -2) {
                        // Status -2 clears the shown flag so the dialog can appear again.
                        UserPrefs.setBoolean(application, UserPrefs.HAD_TIP_NOT_MAINLAND_IP, false);
                    }
                    EventBus.getDefault().post(new EventUserPrivilegeUpdate(userPrivilege));
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
            }
        });
    }

    private void initUserPrivilege() {
        ThemeManager.init();
        String privilegeJson = UserPrefs.getString(ThemeManager.getCurrentContext(), UserPrefs.USER_PRIVILEGE_CONFIG, "");
        // An empty or missing preference gives a default UserPrivilege instead of parsing.
        if (TextUtils.isEmpty(privilegeJson)) {
            userPrivilege = new UserPrivilege();
        } else {
            userPrivilege = GsonProvider.getGson().fromJson(privilegeJson, UserPrivilege.class);
        }
    }

    /**
     * Posted after each successful refresh and carries the new privilege object. The private
     * constructor means only this manager creates it.
     */
    public static class EventUserPrivilegeUpdate {
        public UserPrivilege userPrivilege;

        private EventUserPrivilegeUpdate(UserPrivilege userPrivilege) {
            this.userPrivilege = userPrivilege;
        }
    }
}
