/*
 * Runs the account verification screen in one of three modes read from the launching intent: phone
 * code, mail code, or checking the current phone before changing it. onCreate wires the views and
 * sets labels per mode. The code watcher and the button clicks send requests through presenter,
 * cast to AccountContract.VerifyPresenter, while the public methods startCountdown,
 * onVerifyFinished and updateSubmitButton update the screen. The shared mode field decides the
 * expected code length, the countdown length and which presenter call is made. A global layout
 * listener fades the reminder block out while the soft keyboard is open.
 */
package com.sollenex.android.common.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.BaseActivity;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.settings.AppSettings;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.base.util.ViewUtils;
import com.sollenex.android.common.account.contract.AccountContract;
import com.sollenex.android.common.account.presenter.AccountVerificationPresenter;
import com.sollenex.android.common.ui.display.ScreenUtils;

public class AccountVerificationActivity extends BaseActivity implements View.OnClickListener {

  public static final String EXTRA_AREA_CODE = "extra_area_code";

  /**
   * Key for the mode; its value should be one of the three MODE_ constants, and a missing value
   * means MODE_USE_PHONE.
   */
  public static final String EXTRA_INIT_MODE = "extra_init_mode";
  public static final String EXTRA_ACCOUNT = "extra_account";
  public static final int MODE_USE_PHONE = 1;
  public static final int MODE_USE_MAIL = 2;
  public static final int MODE_BIND_PHONE = 3;
  public static final String EXTRA_MAIL_ACCOUNT = "extra_mail_account";

  private TextView descriptionText;

  private TextView lostPhoneHint;

  LinearLayout remindLayout;

  private TextView mailHint;

  private TextView otherVerifyButton;

  private ImageButton closeButton;

  /**
   * Current mode. It sets the code length the watcher expects (4 for both phone modes, 6 for
   * mail), the countdown length and which presenter call each click makes.
   */
  public int mode;

  EditText verifyCodeInput;
  private TextView getCodeButton;
  public EditText accountInput;
  private TextView accountLabel;
  private TextView submitButton;

  private TextWatcher codeWatcher;
  private String mailAccount;
  private String account;

  /**
   * Read once when the class loads, from the country_code_cn string resource; areaCode starts from
   * it and is replaced only by a non-empty area code extra.
   */
  private static String defaultAreaCode = ResourceHelper.getString2(R.string.country_code_cn);

  String areaCode = defaultAreaCode;

  /**
   * Created on the first startCountdown call and reused after that; it stays null if no countdown
   * ever ran.
   */
  private Handler handler = null;
  /**
   * Seconds left before the get-code button works again; each tick of the countdown runnable
   * lowers it by one.
   */
  private int countdown = 0;
  /**
   * Set to true once a mail countdown shows the mail hint; onCreate shows the hint only when this
   * is true in mail mode.
   */
  private boolean hintShown = false;

  private static final String TAG = AccountVerificationActivity.class.getSimpleName();

  private ViewGroup rootView;

  /**
   * Runs after every layout pass of the root view, including the passes caused by the soft
   * keyboard opening or closing.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener
      = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public final void onGlobalLayout() {
      Rect r = new Rect();
      rootView.getWindowVisibleDisplayFrame(r);
      int screenHeight = rootView.getRootView().getHeight();
      // Keyboard height is the root height minus the visible frame height. For example, a 1920px
      // root with a 1100px visible frame gives 820px, well above 100dp on a 3x screen (300px), so
      // the keyboard counts as shown.
      int keypadHeight = screenHeight - (r.bottom - r.top);
      if (keypadHeight > ScreenUtils.dipToPx(getApplicationContext(), 100)) {
        Logger.debug(TAG, "onShowKeyboard");
        // Fades the reminder block to half opacity and removes it from the layout when the fade
        // ends.
        remindLayout.animate().translationY(0).alpha(0.5f).setListener(new AnimatorListenerAdapter() {
          @Override
          public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            remindLayout.setVisibility(View.GONE);
          }
        });
      } else {
        Logger.debug(TAG, "onHideKeyboard");
        // With no keyboard, the block fades back to full opacity and is made visible again when
        // the fade ends.
        remindLayout.animate().translationY(0).alpha(1).setListener(new AnimatorListenerAdapter() {
          @Override
          public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            remindLayout.setVisibility(View.VISIBLE);
          }
        });
      }
    }
  };

  @Override
  public final BasePresenter2 createPresenter() {
    // Every call below casts presenter to AccountContract.VerifyPresenter, so the presenter made
    // here has to implement that interface.
    return new AccountVerificationPresenter(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideActionBar();

    // Extras are read before the layout is set; missing account strings stay null, and the prefill
    // code below has to handle that.
    mode = getIntent().getIntExtra(EXTRA_INIT_MODE, MODE_USE_PHONE);
    account = getIntent().getStringExtra(EXTRA_ACCOUNT);
    mailAccount = getIntent().getStringExtra(EXTRA_MAIL_ACCOUNT);
    String areaCodeStr = getIntent().getStringExtra(EXTRA_AREA_CODE);
    if (!TextUtils.isEmpty(areaCodeStr)) {
      areaCode = areaCodeStr;
    }
    // All findViewById lookups must come after this line, or they return null.
    setContentView(R.layout.activity_account_verification);

    lostPhoneHint = (TextView) findViewById(R.id.tv_lost_phone_hint);
    descriptionText = (TextView) findViewById(R.id.tv_description);
    closeButton = (ImageButton) findViewById(R.id.ib_close);
    closeButton.setOnClickListener(this);
    mailHint = (TextView) findViewById(R.id.tv_mail_hint);
    accountLabel = (TextView) findViewById(R.id.tv_account);
    accountInput = (EditText) findViewById(R.id.et_account);
    verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
    getCodeButton = (TextView) findViewById(R.id.tv_get_verify_code);
    getCodeButton.setOnClickListener(this);
    submitButton = (TextView) findViewById(R.id.complete_verify);
    submitButton.setOnClickListener(this);
    otherVerifyButton = (TextView) findViewById(R.id.tv_other_verify);
    otherVerifyButton.setOnClickListener(this);
    otherVerifyButton.setText(getString(R.string.account_more_verify_way) + " >");
    remindLayout = (LinearLayout) findViewById(R.id.ll_remind);
    remindLayout.setVisibility(View.VISIBLE);
    ((TextView) findViewById(R.id.tv_verify_code)).setText(getString(R.string.account_code) + "：");
    //验证码输入完成时，手机模式自动提交，其他模式启用提交按钮
    codeWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Phone mode submits by itself once four characters are present. Typing 1234 calls
        // verifyPhoneNumber with that code, the account text and areaCode, with null for the last
        // two arguments; any other length keeps submit disabled.
        if (mode == MODE_USE_PHONE) {
          if (s.length() == 4 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
            String code = verifyCodeInput.getText().toString();
            ((AccountContract.VerifyPresenter) presenter).verifyPhoneNumber
                (code, accountInput.getText().toString(), areaCode, null, null);
          } else {
            updateSubmitButton(false);
          }
        } else if (mode == MODE_BIND_PHONE) {
          // Bind mode only enables submit at four characters; the check itself waits for the
          // submit click.
          if (s.length() == 4 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
            updateSubmitButton(true);
          } else {
            updateSubmitButton(false);
          }
        } else if (mode == MODE_USE_MAIL) {
          // Mail codes are six characters long, and deleting one disables submit again.
          if (s.length() == 6 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
            updateSubmitButton(true);
          } else {
            updateSubmitButton(false);
          }
        }
      }
    };
    verifyCodeInput.addTextChangedListener(codeWatcher);
    rootView = (ViewGroup) findViewById(R.id.rl_root);
    // From here on, every layout pass runs the keyboard check against rootView.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    //根据不同的情况设置页面相关文案
    if (mode == MODE_USE_PHONE) {//手机验证
      accountLabel.setText(getString(R.string.account_bind_phone) + "：");

      accountInput.setText(account);
      // Puts the cursor after the prefilled account; a null or empty account places it at 0, so
      // setSelection stays in range.
      accountInput.setSelection(TextUtils.isEmpty(account) ? 0 : account.length());

      otherVerifyButton.setVisibility(View.VISIBLE);
      descriptionText.setText(getResources().getString(R.string.account_security_hint));
      submitButton.setText(getResources().getString(R.string.account_complete_verify));
      lostPhoneHint.setVisibility(View.GONE);
      otherVerifyButton.setVisibility(View.VISIBLE);
    } else if (mode == MODE_BIND_PHONE) {//修改已绑定的手机号
      accountLabel.setText(getString(R.string.account_bind_phone) + "：");

      accountInput.setText(account);
      accountInput.setSelection(TextUtils.isEmpty(account) ? 0 : account.length());
      // In bind mode the number cannot be edited, and the code request and check send null account
      // and area code instead of this text.
      accountInput.setEnabled(false);

      String text = getResources().getString(R.string.account_phone_number_lost);
      int start = text.indexOf("helpdesk@app.example");
      // The span runs from the match for 20 characters, which is the length of the searched
      // literal, so it covers exactly that text.
      int end = start + 20;
      SpannableStringBuilder style = new SpannableStringBuilder(text);
      // If the resource text lacks the literal, indexOf gives -1 and the text is shown without a
      // colour span.
      if (start >= 0) {
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      }

      otherVerifyButton.setVisibility(View.GONE);
      lostPhoneHint.setVisibility(View.VISIBLE);
      lostPhoneHint.setText(style);
      descriptionText.setText(getResources().getString(R.string.account_verify_phone_number_first));
      submitButton.setText(getResources().getString(R.string.next_step));
    } else if (mode == MODE_USE_MAIL) {//邮箱验证
      accountLabel.setText(getString(R.string.account_bind_email) + "：");

      accountInput.setText(mailAccount);
      accountInput.setSelection(TextUtils.isEmpty(mailAccount) ? 0 : mailAccount.length());

      otherVerifyButton.setVisibility(View.VISIBLE);
      descriptionText.setText(getResources().getString(R.string.account_security_hint));
      submitButton.setText(getResources().getString(R.string.account_complete_verify));
      lostPhoneHint.setVisibility(View.GONE);
      otherVerifyButton.setVisibility(View.VISIBLE);
    }
    //邮箱验证时的验证码email提示
    if (hintShown && mode == MODE_USE_MAIL) {
      mailHint.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
      params.topMargin = (int) ScreenUtils.dipToPx(getApplicationContext(), 11);
      submitButton.setLayoutParams(params);
    } else {
      mailHint.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
      params.topMargin = (int) ScreenUtils.dipToPx(getApplicationContext(), 40);
      submitButton.setLayoutParams(params);
    }
    mode = mode;
    // Submit starts disabled until the code watcher or onVerifyFinished enables it.
    updateSubmitButton(false);
  }

  /**
   * The presenter's answer to a code check: a good code lets the user submit.
   */
  public final void onVerifyFinished(boolean verified) {
    updateSubmitButton(verified);
  }

  public final void updateSubmitButton(boolean enable) {
    // The enabled state and the colour change together: blue background when enabled, gray
    // otherwise.
    submitButton.setEnabled(enable);
    Drawable background =
        enable ? getResources().getDrawable(R.color.button_blue_text_color)
            : getResources().getDrawable(R.color.primary_gray);
    ViewUtils.setViewBackground(submitButton, background);
  }

  /**
   * Starts the resend timer after a code request. Mail waits 60 seconds and both phone modes wait
   * 30. The areaCode and account passed in are captured by the runnable for the voice-code offer
   * when time runs out.
   */
  public final void startCountdown(final String areaCode, final String account) {
    if (mode == MODE_USE_MAIL) {
      countdown = 60;
    } else if (mode == MODE_USE_PHONE || mode == MODE_BIND_PHONE) {
      countdown = 30;
    }
    if (handler == null) {
      handler = new Handler();
    }
    // The button stays disabled and gray until the runnable counts down to zero.
    getCodeButton.setEnabled(false);
    Drawable background = getResources().getDrawable(R.color.primary_gray);
    ViewUtils.setViewBackground(getCodeButton, background);
    // Each run lowers countdown by one and, until it reaches zero, redraws the label and reposts
    // itself a second later. Starting from 30, the label reads 29, 28 and so on, and the thirtieth
    // run, about 30 seconds in, restores the button.
    Runnable r = new Runnable() {
      @Override
      public final void run() {
        countdown--;
        if (countdown == 0) {
          getCodeButton.setText(getString(R.string.account_send_verify_code));
          ViewUtils.setViewBackground(getCodeButton, getResources().getDrawable(R.color.text_highlight_color));
          getCodeButton.setEnabled(true);
          // The voice-code offer appears only when no code has been typed and the activity is
          // still alive. In phone mode it also needs areaCode to equal the country_code_cn
          // resource; in bind mode no area code check is made.
          if ((mode == MODE_USE_PHONE && verifyCodeInput.getText().length() == 0 && getString(R.string.country_code_cn).equals(areaCode) && !isDestroyed())
              || (mode == MODE_BIND_PHONE && verifyCodeInput.getText().length() == 0 && !isDestroyed())) {
            // Confirming asks the presenter to send a phone code to the captured area code and
            // account; cancelling only closes the dialog.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(AccountVerificationActivity.this);
            builder.title("语音验证").content(R.string.account_try_voice_verification).positiveText().negativeText()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ((AccountContract.VerifyPresenter) presenter).sendPhoneCode(areaCode, account);
                  }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              }
            }).show();
          }
        } else {
          getCodeButton.setText(String.format("%s(%s)", getString(R.string.account_regenerate),
              countdown));
          handler.postDelayed(this, 1000);
        }
      }
    };
    //延迟1秒执行该任务
    handler.postDelayed(r, 1000);
    // The first tick is posted a second ahead, so the label shows the full count, for example 30,
    // during that first second.
    getCodeButton.setText(String.format("%s(%s)", getString(R.string.account_regenerate),
        countdown));

    // In mail mode the hint appears with the tighter 11dp gap, and hintShown records it for
    // onCreate.
    if (mode == MODE_USE_MAIL) {
      mailHint.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
      params.topMargin = (int) ScreenUtils.dipToPx(getApplicationContext(), 11);
      submitButton.setLayoutParams(params);
      hintShown = true;
    } else {
      mailHint.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops any pending countdown ticks so none run against views after destruction; handler is
    // null if no countdown was ever started.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // 关闭窗口
      case R.id.ib_close:
        finish();
        break;
      // Requests a code based on mode. Phone mode sends the area code and typed number, mail mode
      // sends the typed address, and bind mode passes null for both. Both phone cases pass false
      // as the last argument.
      case R.id.tv_get_verify_code:
        if (mode == MODE_USE_PHONE) {
          ((AccountContract.VerifyPresenter) presenter).sendPhoneVerification(areaCode,
              accountInput.getText().toString(), false);
        } else if (mode == MODE_USE_MAIL) {
          ((AccountContract.VerifyPresenter) presenter).sendEmailCode(accountInput.getText().toString());
        } else if (mode == MODE_BIND_PHONE) {
          ((AccountContract.VerifyPresenter) presenter).sendPhoneVerification(null, null, false);
        }
        break;
      case R.id.complete_verify:
        // Bind mode sends the typed code with the purpose string update_tel and this device's id,
        // without an account. Phone mode logs in directly with the area code, number and code
        // instead.
        if (mode == MODE_BIND_PHONE) {
          String code = verifyCodeInput.getText().toString();
          ((AccountContract.VerifyPresenter) presenter).verifyPhoneNumber
              (code, null, null, "update_tel", AppSettings.getInstance().getDeviceId(getApplicationContext()));
        } else if (mode == MODE_USE_PHONE) {
          ((AccountContract.VerifyPresenter) presenter).loginWithoutPassword
              (areaCode, accountInput.getText().toString(), verifyCodeInput.getText().toString());
        } else if (mode == MODE_USE_MAIL) {
          String email = accountInput.getText().toString();
          String emailCode = verifyCodeInput.getText().toString();
        }
      default:
        break;
    }
  }
}
