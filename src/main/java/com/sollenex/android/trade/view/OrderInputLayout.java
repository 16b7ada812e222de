/*
 * A numeric order-entry field with plus and minus buttons that step the value by a tick size.
 * Every edit is checked through the listener's isValidInput: beforeTextChanged keeps the last text
 * that passed, and onTextChanged restores it or clears the field when the new text fails. Stepping
 * needs a nonzero step or reference price from setStepSize or setReferencePrice; otherwise both
 * step methods return at once. A long press repeats the step every 100 ms through
 * RepeatClickRunnable, which reads the package-private buttons, enabled and longPressing fields.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.trade.NumberFormatUtils;

public class OrderInputLayout extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnTouchListener {
    private final Context context;
    private EditText editText;
    ImageView plusButton;
    ImageView minusButton;

    /**
     * Starting value for a step when the field is empty; zero means an empty field steps from
     * zero.
     */
    private double baseText;
    /**
     * Default step given to StockUtils.parseTickSize; reset sets it to zero, which turns stepping
     * off unless a reference price is set.
     */
    private double stepSize;
    private String variableStepRule;
    private double referencePrice;

    /**
     * Text from before the current edit, kept only when it passed isValidInput; it is the rollback
     * target for invalid input.
     */
    private String lastValidText;

    private InputLayoutListener inputLayoutListener;

    /**
     * setEnabled updates this flag and the edit text but does not call the superclass, so clicks
     * and repeats check this field.
     */
    boolean enabled = true;

    private int eventCode;

    private int eventType;

    public interface InputLayoutListener {
        public void onInputSettled();

        public void onInputValid(EditText view);

        public boolean isValidInput(CharSequence input);

        public void onValueStepped();

        public void onLongPressChanged(boolean pressed);
    }

    /**
     * When set, invalid input of three or more characters is retried with a point before its last
     * character, so "123" becomes "12.3" if that is valid.
     */
    private boolean autoAddPoint = false;

    public OrderInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View view = LayoutInflater.from(this.context).inflate(
                R.layout.trade_order_input_layout, this, false);

        editText = (EditText) view.findViewById(R.id.order_input_editText);
        editText.setOnFocusChangeListener(focusListener);
        editText.addTextChangedListener(this);

        plusButton = (ImageView) view.findViewById(R.id.order_input_plus);
        plusButton.setOnClickListener(this);
        plusButton.setOnTouchListener(this);
        minusButton = (ImageView) view.findViewById(R.id.order_input_minus);
        minusButton.setOnClickListener(this);
        minusButton.setOnTouchListener(this);

        this.addView(view);

        reset();
    }

    /**
     * The empty setText runs the text watcher like any other edit.
     */
    public final void reset() {
        this.stepSize = 0;
        this.referencePrice = 0;

        editText.setText("");
    }

    public void setInputLayoutListener(InputLayoutListener listener) {
        this.inputLayoutListener = listener;
    }

    public void setStepSize(double stepSize) {
        // Zero is ignored so an earlier step stays in force.
        if (stepSize != 0) {
            this.stepSize = stepSize;
        }
    }

    public void setPlusButtonImage(int resId) {
        plusButton.setImageResource(resId);
    }

    public void setMinusButtonImage(int resId) {
        minusButton.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        if (v == plusButton && enabled) {
            stepUp();
        } else if (v == minusButton && enabled) {
            stepDown();
        }
    }

    /**
     * 减少输入框的值
     */
    final void stepDown() {
        // With neither a step nor a reference price there is no tick to move by, so nothing is
        // tracked or changed.
        if (stepSize == 0 && referencePrice == 0) return;
        EventTracker.Holder.init();
        EventTracker.track(new SNBEvent(this.eventCode, this.eventType));

        // Commas are stripped so formatted text such as "1,234.5" parses; text that does not parse
        // counts as zero.
        double value = DecimalMath.parseDoubleOrZero(NumberFormatUtils.stripCommas(editText.getText().toString()));

        if (editText.getText().toString().length() == 0 && baseText != 0) {
            value = baseText;
        }

        // The tick can depend on the current value through variableStepRule, so it is worked out
        // per step rather than taken from the field.
        double stepSize = StockUtils.parseTickSize(variableStepRule, this.stepSize, referencePrice, value);

        double remainder = DecimalMath.remainder(value, stepSize);

        // An off-grid value is first raised to the grid point above and then lowered one tick:
        // value 10.23 with step 0.05 and remainder 0.03 becomes 10.25 and then 10.20.
        if (remainder != 0) {
            value = DecimalMath.add2(value, stepSize - remainder);
        }
        value = DecimalMath.subtract2(value, stepSize);

        if (value < 0.0) {
            value = 0.0;
        }

        // The tick is taken again at the new value because it can change there, and it sets how
        // many decimals are shown.
        stepSize = StockUtils.parseTickSize(variableStepRule, this.stepSize, referencePrice, value);

        // Ticks of 1 or more show a whole number; the int cast drops any fraction.
        if (stepSize >= 1) {
            editText.setText(String.valueOf((int) value));
        } else {
            String price = StockUtils.convertPrice(stepSize, value);
            editText.setText(price);
        }

        // Puts the cursor at the end after setText, which would otherwise move it.
        editText.setSelection(editText.getText().length());

        if (this.inputLayoutListener != null) {
            this.inputLayoutListener.onValueStepped();
        }
    }

    /**
     * 增加输入框的值
     */
    final void stepUp() {
        if (stepSize == 0 && referencePrice == 0) return;
        EventTracker.Holder.init();
        EventTracker.track(new SNBEvent(this.eventCode, this.eventType));

        double value = DecimalMath.parseDoubleOrZero(NumberFormatUtils.stripCommas(editText.getText().toString()));

        if (editText.getText().toString().length() == 0 && baseText != 0) {
            value = baseText;
        }

        double stepSize = StockUtils.parseTickSize(variableStepRule, this.stepSize, referencePrice, value);

        double remainder = DecimalMath.remainder(value, stepSize);

        // An off-grid value is first cut down to the grid: 10.23 with step 0.05 becomes 10.20 and
        // then 10.25. There is no upper bound here.
        if (remainder != 0) {
            value = DecimalMath.subtract2(value, remainder);
        }
        value = DecimalMath.add2(value, stepSize);

        stepSize = StockUtils.parseTickSize(variableStepRule, this.stepSize, referencePrice, value);

        if (stepSize >= 1) {
            editText.setText(String.valueOf((int) value));
        } else {
            String price = StockUtils.convertPrice(stepSize, value);
            editText.setText(price);
        }

        editText.setSelection(editText.getText().length());

        if (this.inputLayoutListener != null) {
            this.inputLayoutListener.onValueStepped();
        }
    }

    public void setEditTextHint(String hint) {
        this.editText.setHint(hint);
    }

    public void setEditTextBaseText(double text) {
        this.baseText = text;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setClickable(enabled);
        if (!enabled) {
            editText.clearFocus();
        }
    }

    /**
     * Waits 300 ms after each focus change, dropping any earlier pending run, and then calls
     * onInputSettled only if the focus state differs from the last one reported. A quick loss and
     * regain of focus therefore makes no call.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        private boolean focused;
        private boolean notifiedFocus;

        private Runnable focusRunnable = new Runnable() {

            @Override
            public void run() {
                if (inputLayoutListener != null) {
                    if (notifiedFocus != focused) {
                        notifiedFocus = focused;

                        inputLayoutListener.onInputSettled();
                    }
                }
            }
        };

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            this.focused = hasFocus;

            v.removeCallbacks(focusRunnable);
            v.postDelayed(focusRunnable, 300);
        }
    };

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text equal to the last valid text, or a lone point, is let through without asking the
        // listener. This also ends the re-entry caused by restoring lastValidText, since each
        // setText below runs this method again.
        if (!TextUtils.equals(s.toString(), lastValidText) && !TextUtils.equals(s.toString(), ".")) {
            if (inputLayoutListener != null) {
                boolean valid = inputLayoutListener.isValidInput(s);
                if (!valid) {
                    if (autoAddPoint && s.length() > 2) {
                        String newV = s.subSequence(0, s.length() - 1) + "." + s.subSequence(s.length() - 1, s.length());
                        if (inputLayoutListener.isValidInput(newV)) {
                            editText.setText(newV);
                        } else if (!TextUtils.isEmpty(lastValidText) && inputLayoutListener.isValidInput(lastValidText)) {
                            editText.setText(lastValidText);
                        } else {
                            editText.setText("");
                        }
                    } else if (!TextUtils.isEmpty(lastValidText) && inputLayoutListener.isValidInput(lastValidText)) {
                        editText.setText(lastValidText);
                    } else {
                        editText.setText("");
                    }
                    editText.setSelection(editText.getText().length());
                    editText.setTag(null);
                } else {
                    inputLayoutListener.onInputValid(editText);
                    editText.setTag(null);
                }
            }
        } else {
            editText.setTag(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Runs before each change, so lastValidText holds the text from just before the edit, if the
     * listener accepted it.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (inputLayoutListener != null) {
            if (inputLayoutListener.isValidInput(s)) {
                lastValidText = s.toString();
            }
        }
    }

    /**
     * A press schedules a 500 ms long-press task on the button. When it runs, it sets
     * longPressing, steps once and starts RepeatClickRunnable. On release or cancel, the method
     * returns true if a long press was active, so the button's click is consumed and no extra step
     * is added. It then clears the state and drops the pending task.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        boolean consume = false;
        Log.e("motionevent11", event.getAction() + "");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    setLongPressStatus(true);
                    if (longPressing) {
                        if (view == plusButton && enabled) {
                            stepUp();
                        } else if (view == minusButton && enabled) {
                            stepDown();
                        }

                        postDelayed(new RepeatClickRunnable(OrderInputLayout.this, view), 100);
                    }
                }
            };
            // 500ms后执行longPressRunnable
            view.postDelayed(longPressRunnable, 500);
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 如果longPressing状态为true，则onClick不应作用于button
            consume = longPressing;
            setLongPressStatus(false);
            view.removeCallbacks(longPressRunnable);
        }

        return consume;
    }

    /**
     * Replaced on every press; only the latest one is removed on release.
     */
    Runnable longPressRunnable;
    boolean longPressing;

    /**
     * Notifies the listener on every call, including the false sent on each release even when no
     * long press started.
     */
    private void setLongPressStatus(boolean status) {
        longPressing = status;
        if (inputLayoutListener != null) {
            inputLayoutListener.onLongPressChanged(status);
        }
    }

    public void setVariableStepSize(String variableStepRule) {
        this.variableStepRule = variableStepRule;
    }

    public void setAutoAddPoint(boolean autoAddPoint) {
        this.autoAddPoint = autoAddPoint;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Unlike setStepSize, stores the step even when it is zero.
     */
    public final void setReferencePrice(double normalStep, double price) {
        this.stepSize = normalStep;
        this.referencePrice = price;
    }
}
