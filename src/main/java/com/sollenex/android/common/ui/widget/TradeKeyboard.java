/*
 * Shows an in-app keyboard, inflated from a themed layout, that slides up from the bottom of the
 * activity or of parentContainer and edits one EditText in place of the system soft keyboard. The
 * constructor loads five key layouts, and keyboard.setKeyboard switches between them, as
 * showTradePasswordKeyboard does for the password layout. show attaches the view, waits until it
 * has been measured, then animates it in; hide animates it out and detaches it. The shared hiding
 * flag lets a show interrupt a pending hide. keyListener turns key codes into edits of inputField
 * at its cursor.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sollenex.android.common.ui.ResIds;

import java.lang.reflect.Method;

public final class TradeKeyboard {

    private Activity activity;
    public LinearLayout passwordBand;
    public SNBKeyboardView keyboard;
    /**
     * Root of the inflated layout: this is the view that gets attached, animated and removed,
     * while keyboard is the key grid inside it.
     */
    public View keyboardView;
    public EditText inputField;
    /**
     * show() checks only for 5, which turns on the password band.
     */
    public int inputType;
    public KeyboardCallback callback;
    public VisibilityListener listener;

    private Keyboard volumeKeyboard;
    private Keyboard priceKeyboard;
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public final void onKey(int primaryCode, int[] keyCodes) {
            Editable editor = inputField.getText();
            // Cursor position; the edits below insert or delete relative to it.
            int value = inputField.getSelectionStart();

            // Mode change toggles between the qwerty and symbol layouts, with symbolMode tracking
            // which one is current.
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                if (symbolMode) {
                    symbolMode = false;
                    keyboard.setKeyboard(qwertyKeyboard);
                } else {
                    symbolMode = true;
                    keyboard.setKeyboard(symbolKeyboard);
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hide();
                if (callback != null) {
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hide();
                if (callback != null) {
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editor != null && editor.length() > 0) {
                    // Deletes the char before the cursor: text 123 with the cursor at 3 becomes
                    // 12. At position 0 nothing is removed.
                    if (value > 0) {
                        editor.delete(value - 1, value);
                    }
                }
            } else if (primaryCode == CLEAR_KEY) {
                // CLEAR_KEY empties the whole field regardless of where the cursor is.
                if (editor != null && editor.length() > 0) {
                    editor.delete(0, editor.length());
                }
            } else if (primaryCode >= 100000 && primaryCode <= 199999) {
                if (callback != null) {
                }
            } else {
                // Any other code is inserted as a single char at the cursor; for example, a code
                // of 55 inserts 7.
                editor.insert(value, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int i) {
        }

        @Override
        public void onRelease(int i) {
        }

        @Override
        public void onText(CharSequence charSequence) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public ViewGroup parentContainer;

    /**
     * True while a hide animation is running. show clears it so that the hide's end handler skips
     * detaching the view.
     */
    private boolean hiding;

    /**
     * Custom key code for clearing, just below the 100000 to 199999 range that onKey tests
     * separately.
     */
    private static final int CLEAR_KEY = 99999;

    private TradeKeyboard(Activity activity) {
        this.activity = activity;
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, ResIds.style.Widget_customKeyboardTheme);
        // Cloning the inflater with the keyboard theme styles the inflated views without changing
        // the activity's own theme.
        LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(contextThemeWrapper);
        keyboardView = inflater.inflate(ResIds.layout.widget_trade_keyboard, null, false);

        passwordBand = (LinearLayout) keyboardView.findViewById(ResIds.id.keyboard_password_band);
        keyboard = (SNBKeyboardView) keyboardView.findViewById(ResIds.id.keyboard_view);

        // The divider stays invisible until show; hide hides it again.
        keyboardView.findViewById(ResIds.id.keyboard_divider).setVisibility(View.INVISIBLE);

        volumeKeyboard = new Keyboard(this.activity, ResIds.xml.common_keyboard_stock_volume);
        priceKeyboard = new Keyboard(this.activity, ResIds.xml.common_keyboard_stock_pirce);
        qwertyKeyboard = new Keyboard(this.activity, ResIds.xml.common_keyboard_qwerty);
        symbolKeyboard = new Keyboard(this.activity, ResIds.xml.common_keyboard_symbol);
        passwordKeyboard = new Keyboard(this.activity, ResIds.xml.common_keyboard_password);

        keyboard.setEnabled(true);
        keyboard.setPreviewEnabled(false);
        keyboard.setOnKeyboardActionListener(keyListener);
    }

    public TradeKeyboard(Activity activity, EditText inputField) {
        this(activity);
        this.inputField = inputField;
        // Suppresses the system keyboard for the field right away, so focusing it doesn't bring up
        // the soft keyboard.
        suppressSoftInput(inputField);
    }

    public boolean symbolMode = false;
    Keyboard qwertyKeyboard;
    Keyboard symbolKeyboard;

    public Keyboard passwordKeyboard;

    public void suppressSoftInput(EditText e) {
        // On API 10 and below, TYPE_NULL keeps the soft keyboard away. Later versions tell the
        // window to keep it hidden and invoke setShowSoftInputOnFocus(false) by reflection. If
        // that lookup or call throws, the trace is printed and the field keeps its default
        // behaviour.
        if (Build.VERSION.SDK_INT <= 10) {
            e.setInputType(InputType.TYPE_NULL);
        } else {
            Window window = activity.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(e, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the digit keyboard with the password band for field, which the keys then edit.
     */
    public final void showTradePasswordKeyboard(EditText field, KeyboardCallback callback) {
        inputField = field;
        this.callback = callback;
        inputType = 5;
        suppressSoftInput(field);
        keyboard.setKeyboard(passwordKeyboard);
        show();
    }

    public final void show() {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        ViewGroup parent;
        if (parentContainer != null) {
            parent = parentContainer;
        } else {
            // Without parentContainer, the keyboard attaches to the window's decor view, on top of
            // the activity's content.
            parent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        }

        // Adds the view only when the parent has no view with the keyboard_content_view id, so
        // repeated shows don't attach it twice. It starts invisible until the slide-in ends.
        if (parent.findViewById(ResIds.id.keyboard_content_view) == null) {
            parent.addView(keyboardView, params);
            keyboardView.setVisibility(View.INVISIBLE);
        }

        final Runnable delayedShow = new Runnable() {
            public void run() {
                show();
            }
        };
        // retry once the view has been measured
        if (keyboardView.getParent() != null && keyboardView.getMeasuredHeight() == 0) {
            // Posting itself re-runs show after the next layout pass. The rest is skipped until a
            // measured height exists, because the slide distance depends on it.
            keyboardView.post(delayedShow);
            return;
        } else {
            keyboardView.removeCallbacks(delayedShow);
        }
        // If a hide was still animating, hiding is cleared before clearAnimation so that the
        // hide's end handler returns early and leaves the view attached. The key grid is then
        // marked invisible so the show branch below runs again.
        boolean wasHiding = hiding;
        hiding = false;
        keyboardView.clearAnimation();
        if (wasHiding) {
            keyboard.setVisibility(View.INVISIBLE);
        }

        int vis = keyboard.getVisibility();
        // Runs only when the key grid isn't already visible, so calling show on a visible keyboard
        // changes nothing.
        if (vis == View.GONE || vis == View.INVISIBLE) {
            inputField.setFocusable(true);
            inputField.setFocusableInTouchMode(true);
            inputField.requestFocus();
            // Slides the keyboard in from one full measured height below its place, over 200 ms;
            // ShowAnimationListener makes the outer view visible when the slide ends.
            Animation trans = new TranslateAnimation(0, 0, keyboardView.getMeasuredHeight(), 0);
            trans.setDuration(200);
            trans.setAnimationListener(new ShowAnimationListener(this));
            keyboard.setVisibility(View.VISIBLE);
            keyboardView.startAnimation(trans);

            if (inputType == 5) {
                passwordBand.setVisibility(View.VISIBLE);
            } else {
                passwordBand.setVisibility(View.GONE);
            }

            keyboardView.findViewById(ResIds.id.keyboard_divider).setVisibility(View.VISIBLE);
            if (listener != null) {
                // Fired as the slide-in starts, not when it ends.
                listener.onVisibilityChanged();
            }
        }
    }

    public final void hide() {
        keyboardView.findViewById(ResIds.id.keyboard_divider).setVisibility(View.INVISIBLE);
        int vis = keyboard.getVisibility();
        // Only a visible keyboard is hidden. This slide mirrors the one in show, over 210 ms.
        if (vis == View.VISIBLE) {
            hiding = true;
            Animation trans = new TranslateAnimation(0, 0, 0, keyboardView.getMeasuredHeight());
            trans.setDuration(210);
            keyboardView.startAnimation(trans);
            trans.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Skipped when show ran during the animation and cleared hiding.
                    if (!hiding) {
                        return;
                    }
                    hiding = false;
                    // Hides the key grid and the password band (a band that was GONE for
                    // non-password input stays GONE), then detaches keyboardView from its parent,
                    // so the next show adds it back.
                    keyboard.setVisibility(View.INVISIBLE);
                    if (passwordBand.getVisibility() != View.GONE) {
                        passwordBand.setVisibility(View.INVISIBLE);
                    }
                     ((ViewGroup) keyboardView.getParent()).removeView(keyboardView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // Fired when the hide starts, not when it ends, and with no argument, so the listener
            // has to read the keyboard's state itself.
            if (listener != null) {
                listener.onVisibilityChanged();
            }
        }
    }

    public interface KeyboardCallback {
    }

    public interface VisibilityListener {
        void onVisibilityChanged();
    }
}
