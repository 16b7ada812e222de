/*
 * Wraps the chat SDK (SobotApi) to initialise it, open a chat prefilled with the current user's
 * data, and clear that user's message centre. startChat reads the user id, profile and trading
 * account from SessionManager at call time. It sends them both as session fields and as a custom
 * key-value map, along with device, version and network details. initSobot and startChat are
 * synchronized on the class, while the other helpers are not.
 */
package com.sollenex.android.common.chat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.sollenex.android.account.model.User;
import com.sollenex.android.base.settings.AppSettings;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.json.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class CustomerServiceHelper {

    private static final String TAG = CustomerServiceHelper.class.getSimpleName();

    private static final String SOBOT_APPKEY = "YOUR_SOBOT_APP_KEY";

    public static synchronized void initSobot(Context context) {
        SobotApi.initSobotSDK(context, SOBOT_APPKEY, "");
    }

    /**
     * Callers who are not logged in still get a chat: userId is whatever the session holds, the
     * account number stays empty, and profile fields are set only when a user object exists.
     */
    public static synchronized void startChat(Context context) {
        Information info = new Information();
        info.setAppkey(SOBOT_APPKEY);

        // 当前用户信息
        long userId = SessionManager.Holder.getInstance().userId;
        User self = SessionManager.Holder.getInstance().user;
        String accountNumber = "";
        if (SessionManager.Holder.getInstance().isLoggedIn()) {
            accountNumber = SessionManager.Holder.getInstance().account.getAccountNumber();
        }

        // 客服会话参数
        info.setSkillSetId("YOUR_SOBOT_SKILL_SET_ID");
        // The same user id string fills the uid field and the uid entry of the custom map.
        info.setUid(String.valueOf(userId));
        // Contact fields that are not known here are sent as empty strings.
        info.setEmail("");
        info.setQq("");
        info.setRemark("");
        info.setVisitTitle("");
        info.setVisitUrl("");

        // 用户自定义信息
        Map<String, String> customize = new HashMap<String, String>();
        customize.put("uid", String.valueOf(userId)); // 用户ID
        customize.put("snowballapp", getAppVersionName(context)); // 版本号
        customize.put("phonemodel", DeviceInfo.getPhoneModel()); // 手机类型
        customize.put("phonesystem", Build.VERSION.RELEASE); // 系统版本
        customize.put("deviceid", AppSettings.Holder.getInstance().getDeviceId(context)); // 设备ID
        customize.put("IP", DeviceInfo.getIpAddress()); // IP地址
        customize.put("tradenem", accountNumber); // 交易账号
        if (self != null) {
            // 显示名称、真实姓名
            info.setUname(self.getScreenName());
            info.setRealname(self.getScreenName());
            // 手机号
            info.setTel(self.telephone);
            // The avatar uses the original-size profile image URL.
            info.setFace(self.getProfileOriginImageUrl());
            customize.put("nickname", self.getScreenName());
        }
        info.setCustomInfo(customize);

        // 开始聊天
        SobotApi.startSobotChat(context, info);
    }

    // 清空消息中心消息
    public static void clearMessageCenter() {
        // Uses the app context from ThemeManager rather than a caller-supplied one; any exception
        // is printed and swallowed, so this never throws to the caller.
        try {
            long userId = SessionManager.Holder.getInstance().userId;
            SobotApi.clearMsgCenterList(ThemeManager.getInstance().getContext(), String.valueOf(userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取版本名
    private static String getAppVersionName(Context context) {
        // Stays empty when the package lookup fails, so the custom map gets an empty version
        // instead of an error.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
