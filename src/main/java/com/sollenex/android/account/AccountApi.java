/*
 * Builds form-parameter maps for account endpoints and sends each through the shared request queue
 * from FoundationManager. The endpoints cover sending and checking phone codes, getting an OAuth
 * token by password or by phone code, and reading bind info. Each call passes a GsonRequest that
 * parses the response into the named result class, and returns the RequestHandle; the result goes
 * to the caller's listener. All methods but loginByPassword are static. loginByPassword reads the
 * instance fields clientId and clientSecret, so it is called on an object such as the one from
 * getInstance().
 */
package com.sollenex.android.account;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.account.model.RequestResult2;
import com.sollenex.android.common.json.DigestUtils;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.parser.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public final class AccountApi {
    /**
     * 发送验证码
     */
    public static RequestHandle<RequestResult2> sendSmsCode(String smsCode, String telephone, String token,  ResponseListener<RequestResult2> responseListener) {
        return sendCode(smsCode, telephone, false, token, responseListener);
    }

    /**
     * Sends the same request as sendSmsCode; the only difference is that the voice flag passed to
     * sendCode is true.
     */
    public static RequestHandle<RequestResult2> sendVoiceCode(String smsCode, String telephone, String token, ResponseListener<RequestResult2> responseListener) {
        return sendCode(smsCode, telephone, true, token, responseListener);
    }

    /**
     * A null or empty area code or telephone becomes "", so both keys are always present. The
     * voice flag goes out as the text "true" or "false", and the token is put exactly as given,
     * which may be null.
     */
    private static RequestHandle<RequestResult2> sendCode(String smsCode, String telephone, boolean voice, String token, ResponseListener<RequestResult2> responseListener) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("areacode", TextUtils.isEmpty(smsCode) ? "" : smsCode);
        parameters.put("telephone", TextUtils.isEmpty(telephone) ? "" : String.valueOf(telephone));
        parameters.put("voice", voice ? "true" : "false");
        parameters.put("access_token", token);
        return FoundationManager.getInstance().getRequestQueue()
                .request("/account/sms/send_verification_code", parameters, responseListener, new GsonRequest<RequestResult2>(RequestResult2.class));
    }

    /**
     * Passes null for action and sid, which the full overload sends as "".
     */
    public static RequestHandle<RequestResult2> verifySmsCode(String smsCode, String telephone, String code, String token, ResponseListener<RequestResult2> responseListener) {
        return verifySmsCode(smsCode, telephone, code, token, null, null, responseListener);
    }

    public static RequestHandle<RequestResult2> verifySmsCode(String smsCode, String telephone, String code, String token, String action, String sid, ResponseListener<RequestResult2> responseListener) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("areacode", TextUtils.isEmpty(smsCode) ? "" : smsCode);
        parameters.put("telephone", TextUtils.isEmpty(telephone) ? "" : String.valueOf(telephone));
        // Unlike the other fields, code gets no empty check: String.valueOf turns a null code into
        // the four-letter text "null".
        parameters.put("code", String.valueOf(code));
        parameters.put("access_token", token);
        parameters.put("sid", TextUtils.isEmpty(sid) ? "" : sid);
        parameters.put("action", TextUtils.isEmpty(action) ? "" : action);
        return FoundationManager.getInstance().getRequestQueue().request("/account/sms/verify_code", parameters, responseListener, new GsonRequest<RequestResult2>(RequestResult2.class));
    }

       /**
        * The password is sent as its DigestUtils.md5 digest; a null password stays null. The
        * client id and secret come from this object's public fields at call time, so changes to
        * them take effect on the next call.
        */
       public final RequestHandle<LoginResult> loginByPassword(String username, String password, String sid,
                                                            ResponseListener<LoginResult> responseListener) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", username);
        parameters.put("password", password == null ? null : DigestUtils.md5(password));
        parameters.put("sid", sid);
        parameters.put("client_id", clientId);
        parameters.put("client_secret", clientSecret);
        parameters.put("grant_type", "password");
        return FoundationManager.getInstance().getRequestQueue()
                .request("/provider/oauth/token", parameters, responseListener, new GsonRequest<LoginResult>(LoginResult.class));
    }

    /**
     * Uses the same token endpoint as loginByPassword, with grant_type telephone_auto_login and
     * is_register "0". The values are put without empty checks. The client credentials here are
     * literals and not the instance fields, so changing clientId has no effect on this call.
     */
    public static RequestHandle<LoginResult> loginByTelephoneCode(String smsCode, String telephone, String code, ResponseListener<LoginResult> responseListener) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("grant_type", "telephone_auto_login");
        parameters.put("areacode", smsCode);
        parameters.put("telephone", telephone);
        parameters.put("code", code);
        parameters.put("is_register", "0");
        parameters.put("client_id", "YOUR_CLIENT_ID");
        parameters.put("client_secret", "YOUR_CLIENT_SECRET");
        return FoundationManager.getInstance().getRequestQueue()
                .request("/provider/oauth/token", parameters, responseListener, new GsonRequest<LoginResult>(LoginResult.class));
    }

    public static RequestHandle<JsonObject> getBindInfo(
            ResponseListener<JsonObject> listener) {

        // The parameter map is null, and the response is kept as a raw JsonObject rather than a
        // model class.
        return FoundationManager.getInstance().getRequestQueue().request("/account/bind/show",
                null, listener, new GsonRequest<JsonObject>(JsonObject.class));
    }

    private static AccountApi instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The
     * constructor is public, so further instances can still be made directly.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * Public and mutable; loginByPassword reads both fields each time it runs.
     */
    public String clientId;
    public String clientSecret;

    public AccountApi() {
        clientId = "YOUR_CLIENT_ID";
        clientSecret = "YOUR_CLIENT_SECRET";
    }


}
