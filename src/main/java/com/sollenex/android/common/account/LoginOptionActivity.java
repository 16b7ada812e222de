/*
 * Offers the login choices: WeChat through WechatLoginHelper, a LoginActivity for phone or other
 * logins, and a close button. A successful LoginActivity result closes this screen too. The WeChat
 * helper is released when the screen is destroyed.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ThemedActivity;

public class LoginOptionActivity extends ThemedActivity implements View.OnClickListener {

    private ImageView closeButton;
    private RelativeLayout wechatLoginLayout;
    private TextView phoneLoginView;

    private WechatLoginHelper wechatLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.activity_login_option);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        wechatLoginLayout = (RelativeLayout) findViewById(R.id.rl_login_by_wx);
        wechatLoginLayout.setOnClickListener(this);
        phoneLoginView = (TextView) findViewById(R.id.tv_login_by_phone_or_others);
        phoneLoginView.setOnClickListener(this);
        wechatLogin = new WechatLoginHelper(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_login_by_wx:
                wechatLogin.loginByWechat();
                break;

            // LoginActivity receives mode 4 and the need-back flag, and request code 100 is the
            // value onActivityResult checks.
            case R.id.tv_login_by_phone_or_others:
                Bundle args1 = new Bundle();
                args1.putInt("extra_mode", 4);
                args1.putBoolean("extra_need_back", true);
                Intent it1 = new Intent(this, LoginActivity.class);
                it1.putExtras(args1);
                this.startActivityForResult(it1, 100);
                break;

            case R.id.iv_close:
                finish();
                // Called after finish so the closing screen uses these two animations instead of
                // the default transition.
                overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the request-100 LoginActivity closes this screen; any other result
        // leaves it open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public Boolean shouldSupportSwipeBack() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Frees the WeChat helper, which was built with this activity, before the base class
        // teardown runs.
        wechatLogin.release();
        super.onDestroy();
    }
}
