/*
 * An EditText that, in fixed-length mode, draws a rounded box split into passwordLength cells with
 * one filled dot per typed character instead of the normal text. onTextChanged keeps the current
 * length, calls the listener when it reaches passwordLength in that mode, and invalidates to
 * redraw. Attributes come from the PasswordInput styleable by index. setPasswordLength also
 * installs a length filter, which the constructor does not do for the default of 6.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sollenex.android.R;

public class PasswordInputView extends EditText {
    private int innerColor = Color.WHITE; //输入框内部颜色
    private float dividerWidth = 1; //密码分割线的宽度

    private float borderWidth = 1; //边框宽度
    private int borderColor = Color.LTGRAY; //边框颜色
    private float borderRadius = 0; //边框圆角

    private int passwordLength = 6; //最大密码位数
    private int passwordColor = Color.LTGRAY; //密码颜色
    private float passwordRadius = 8; //密码点半径

    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set in onTextChanged; the number of dots drawn.
     */
    private int inputLength; //用户输入密码长度

    private boolean showFixedLength = false;
    private PasswordInputListener passwordInputListener = null;

    public interface PasswordInputListener {
        void onPasswordComplete();
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The numeric indexes are positions in the R.styleable.PasswordInput array, so they must
        // follow the order of that styleable.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInput, 0, 0);
        innerColor = typedArray.getColor(6, innerColor);
        dividerWidth = typedArray.getDimension(0, dividerWidth);

        borderWidth = typedArray.getDimension(1, borderWidth);
        borderColor = typedArray.getColor(4, borderColor);
        borderRadius = typedArray.getDimension(2, borderRadius);

        passwordColor = typedArray.getColor(5, passwordColor);
        passwordRadius = typedArray.getDimension(3, passwordRadius);
        typedArray.recycle();
        passwordPaint.setStrokeWidth(passwordRadius);
        passwordPaint.setStyle(Paint.Style.FILL);
        passwordPaint.setColor(passwordColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Skipping super.onDraw in fixed-length mode hides the real text and cursor; only the box
        // and dots are drawn.
        if (!showFixedLength) {
            super.onDraw(canvas);
        } else {
            int width = getWidth();  //边框宽度
            int height = getHeight(); //边框高度
            RectF outsideRect = new RectF(0, 0, width, height);

            borderPaint.setColor(borderColor);
            // The border is a filled outer rectangle with the inner color drawn inset by
            // borderWidth over it, leaving a ring of borderColor.
            canvas.drawRoundRect(outsideRect, borderRadius, borderRadius, borderPaint);

            float innerLeft = outsideRect.left + borderWidth;
            float innerTop = outsideRect.top + borderWidth;
            float innerRight = outsideRect.right - borderWidth;
            float innerBottom = outsideRect.bottom - borderWidth;
            RectF innerRect = new RectF(innerLeft, innerTop, innerRight, innerBottom);

            borderPaint.setColor(innerColor);
            canvas.drawRoundRect(innerRect, borderRadius, borderRadius, borderPaint);

            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(dividerWidth);
            for (int i = 1; i < passwordLength; i++) {
                // Integer arithmetic before the float conversion: width 600 and length 6 put
                // dividers at 100, 200, 300, 400 and 500.
                float xPos = width * i / passwordLength;
                float startY = 0;
                float stopY = height;
                canvas.drawLine(xPos, startY, xPos, stopY, borderPaint);
            }

            float y = height / 2;
            // Half a cell, so each dot sits at a cell's center: 600 / 6 / 2 = 50, then 150, 250
            // and so on.
            int start = width / passwordLength / 2;
            for (int i = 0; i < inputLength; i++) {
                float xPos = start + width * i / passwordLength;
                canvas.drawCircle(xPos, y, passwordRadius, passwordPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        inputLength = text.toString().length();

        // Fires on every change that lands on the full length, so deleting one character and
        // typing it again fires again.
        if (showFixedLength && inputLength == passwordLength && passwordInputListener != null) {
            passwordInputListener.onPasswordComplete();
        }
        //invalidate()使onDraw()被回调
        invalidate();
    }

    /**
     * 边框颜色
     */
    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * 边框宽度
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * 边框圆角
     */
    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float radius) {
        borderRadius = radius;
        invalidate();
    }

    /**
     * 密码位数
     */
    public int getPasswordLength() {
        return passwordLength;
    }

    /**
     * setFilters replaces any filters already on the view with this single length limit.
     */
    public void setPasswordLength(int length) {
        passwordLength = length;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        invalidate();
    }

    /**
     * 密码颜色
     */
    public int getPasswordColor() {
        return passwordColor;
    }

    public void setPasswordColor(int color) {
        passwordColor = color;
        passwordPaint.setColor(color);
        invalidate();
    }

    /**
     * 密码半径
     */
    public float getPasswordRadius() {
        return passwordRadius;
    }

    public void setPasswordRadius(float radius) {
        passwordRadius = radius;
        passwordPaint.setStrokeWidth(radius);
        invalidate();
    }

    /**
     * No invalidate here; the new mode shows on the next redraw, such as after the next text
     * change.
     */
    public void setShowFixedLengthInput(boolean showFixedLengthInput) {
        this.showFixedLength = showFixedLengthInput;
    }

    public void setPasswordInputListener(PasswordInputListener passwordInputListener) {
        this.passwordInputListener = passwordInputListener;
    }
}
