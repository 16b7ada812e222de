/*
 * A title-less input dialog with a text field, two buttons, and an optional subtitle and unit
 * label, driven by a DialogListener. The constructor inflates and wires everything, so the setters
 * can be called right after construction. While the user types, the watcher asks the listener
 * whether the trimmed text is valid, which enables and colors the right button, and whether more
 * input is allowed, removing the last character if not. The buttons only forward to the listener
 * and do not dismiss the dialog themselves.
 */
package com.sollenex.android.stock.managegroup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.display.ColorUtils;

public class InputSettingDialog extends Dialog {



    /**
     * isValid receives trimmed text, canInputMore the raw text, and onBtRight the trimmed content
     * of the field.
     */
    public interface DialogListener{
        public void onBtLeft();
        public void onBtRight(String content);

        boolean isValid(String string);

        boolean canInputMore(String string);
    }

    private DialogListener listener;

    public DialogListener getListener() {
        return listener;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public InputSettingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The soft keyboard opens with the dialog, together with the focus request on the input
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.input_setting_dialog);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        mSubTitle = (TextView) findViewById(R.id.dialog_sub_title);
        mLeftBt = (TextView) findViewById(R.id.bt_left);
        mRightBt = (TextView) findViewById(R.id.bt_right);
        mInputText = (EditText) findViewById(R.id.dialog_input_text);
        mUnitTv = (TextView) findViewById(R.id.dialog_unit);
        mLeftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBtLeft();
                }
            }
        });
        mRightBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on either button do nothing.
                if (listener != null) {
                    String content = mInputText.getText().toString().trim();
                    listener.onBtRight(content);
                }
            }
        });
        mInputText.addTextChangedListener(mWatcher);

        mInputText.setFocusableInTouchMode(true);
        mInputText.setFocusable(true);
        mInputText.requestFocus();

        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);

    }


    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mRightBt;
    private TextView mLeftBt;
    private EditText mInputText;
    private TextView mUnitTv;

    public void setTitle(String title){
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle){
        mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(subTitle);
    }

    public void setHint(String hint){
        mInputText.setHint(hint);
    }


    public void setLeftBt(String btString){
        mLeftBt.setText(btString);
    }

    public void setRight(String btString){
        mRightBt.setText(btString);
    }

    public void setInputTextType(int type){
        mInputText.setInputType(type);
    }

    public void hideUnit() {
        mUnitTv.setVisibility(View.GONE);
    }


    public void setFilters(InputFilter[] filters){
        mInputText.setFilters(filters);
    }


    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text leaves the right button in whatever state it had before.
            if (!TextUtils.isEmpty(s)) {
                // With no listener, any non-empty text disables the right button.
                if (listener!=null && listener.isValid(s.toString().trim())) {
                    mRightBt.setClickable(true);
                    mRightBt.setTextColor(ColorUtils.getColor(getContext(), R.color.blue));
                } else {
                    mRightBt.setClickable(false);
                    mRightBt.setTextColor(ColorUtils.getColor(getContext(), android.R.color.darker_gray));
                }

                // Deleting from the Editable runs this watcher again, so pasted text that is too
                // long loses one character per pass until canInputMore returns true or the text is
                // empty.
                if (listener!=null && !listener.canInputMore(s.toString())) {
                    //如果不可以接着再输入,把最后一个字符删掉
                    mInputText.getText().delete((s.length() - 1), s.length());
                }
            }
        }
    };
}
