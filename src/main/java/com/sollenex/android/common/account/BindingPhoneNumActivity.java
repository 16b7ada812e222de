/*
 * Shows the phone number bound to the account and leads to changing it. onCreate shows a progress
 * dialog and asks AccountApi for the bind info; the response closes the dialog and, if a telephone
 * field is present, stores it in phoneNumber and shows it. The change button opens
 * AccountVerificationActivity in MODE_BIND_PHONE, passing phoneNumber only when it is known. About
 * one second later it finishes this screen on the main-thread worker, unless the screen was
 * already destroyed.
 */
package com.sollenex.android.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.json.ThreadPools;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * modify logined phone number
 */
public class BindingPhoneNumActivity extends ThemedActivity {

  TextView currentPhoneText;
  private TextView changePhoneButton;
  /**
   * Stays null until the bind-info response has a telephone value; the change button reads it at
   * click time, so a click before the response sends no number.
   */
  String phoneNumber = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_binding_phone_num);
    hideActionBar();
    setTitle(getResources().getString(R.string.account_phone_number));

    currentPhoneText = (TextView) findViewById(R.id.tv_current_phone);

    //change phone number button
    changePhoneButton = (TextView) findViewById(R.id.tv_change_phone_num);
    changePhoneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(BindingPhoneNumActivity.this, AccountVerificationActivity.class);
        intent.putExtra(AccountVerificationActivity.EXTRA_INIT_MODE, AccountVerificationActivity.MODE_BIND_PHONE);
        if (!TextUtils.isEmpty(phoneNumber)) {
          intent.putExtra(AccountVerificationActivity.EXTRA_ACCOUNT, phoneNumber);
        }
        startActivity(intent);
        // Finishing waits one second after the next screen starts, and the isDestroyed check skips
        // finish if this screen has already gone, for example after a back press.
        ThreadPools.MAIN_THREAD_WORKER.schedule(new Action0() {
          @Override
          public final void call() {
            if (!isDestroyed()) {
              finish();
            }
          }
        }, 1, TimeUnit.SECONDS);
      }
    });

    findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        onBackPressed();
      }
    });

    showProgressDialog();
    AccountApi.getInstance().getBindInfo(new ResponseListener() {
      @Override
      public final void onResponse(Object result) {
        JsonObject json = (JsonObject) result;
        dismissProgressDialog();
        // A null or missing telephone field leaves the label at its layout text.
        if (!JsonUtils.isNullOrMissing(json, "telephone")) {
          phoneNumber = json.get("telephone").getAsString();
          currentPhoneText.setText("当前手机号：" + phoneNumber);
        }
      }

      @Override
      public final void onErrorResponse(RequestError error) {
        // The dialog is also closed on error, before ErrorHandler gets the error, so it never
        // stays up after either outcome.
        dismissProgressDialog();
        ErrorHandler.handleRequestError(error);
      }
    });
  }

  @Override
  public void applyTheme() {
    setTheme(R.style.SNB_Theme);
  }
}
