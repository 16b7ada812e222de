/*
 * Fills the trade account screen's four text views from the JSON reply to the account query,
 * writing straight into the fragment's package-private fields.
 */
package com.sollenex.android.common;

import com.google.gson.JsonObject;
import com.sollenex.android.common.json.JsonFields;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;

final class AccountInfoListener extends HostedCallback {

    final TradeAccountFragment fragment;

    AccountInfoListener(TradeAccountFragment fragment, LifecycleHost host) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object object) {
        // The cast relies on the request being parsed into a JsonObject, as TradeAccountFragment
        // does with its ResultParser; a missing field shows as an empty string instead of null.
        JsonObject jsonObject = (JsonObject) object;
        fragment.idView.setText(JsonFields.getString(jsonObject, "account", ""));
        fragment.nameView.setText(JsonFields.getString(jsonObject, "username", ""));
        fragment.phoneView.setText(JsonFields.getString(jsonObject, "mobile", ""));
        fragment.emailView.setText(JsonFields.getString(jsonObject, "email", ""));
    }

    /**
     * Errors are ignored, so the views keep the text the layout gave them.
     */
    @Override
    public void onErrorResponse(RequestError error) {

    }
}
