/*
 * A titled row of radio options built at run time. addOption adds an equal-width styled
 * RadioButton carrying a String tag, and the group's change listener moves the selected state to
 * the newly checked button and reports its tag. Selected state is kept next to checked state
 * because the text color list is keyed on state_selected, giving the chosen option the accent
 * color.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.display.ScreenUtils;

public class TradeRadioGroup extends LinearLayout {

	private final Context context;

	private RadioGroup radioGroup;
	private TextView titleView;
    /**
     * The button last given selected state; it is unselected when another button is checked.
     */
    private RadioButton checkedButton;

    private OnCheckChangeListener checkListener;
    private int accentColor;
    private int textColor;

    public interface OnCheckChangeListener {
        public void onOptionSelected(String tag);
    }

	public TradeRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

        accentColor = ScreenUtils.getThemeColor(R.attr.attr_blue, this.context);
        textColor = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, this.context);

		View view = LayoutInflater.from(this.context).inflate(
				R.layout.trade_order_radio_group, this, false);

		titleView = (TextView) view
				.findViewById(R.id.trade_order_radio_group_title);
		radioGroup = (RadioGroup) view
				.findViewById(R.id.trade_order_radio_group);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedButton != null) {
                    checkedButton.setSelected(false);
                }
                checkedButton = (RadioButton) group.findViewById(checkedId);
                (((RadioButton) group.findViewById(checkedId))).setSelected(true);

                if (TradeRadioGroup.this.checkListener != null) {
                    // The tag is cast to String because addOption always stores a String tag.
                    TradeRadioGroup.this.checkListener.onOptionSelected((String) checkedButton.getTag());
                }
            }
        });

		addView(view);
	}

	public void setTitle(String titleString) {
		titleView.setText(titleString);
	}

	public final void addOption(String title, String tag, boolean checked) {
		// The button gets no id here; the RadioGroup gives one to children added without an id,
		// which is why check is called only after addView.
		RadioButton childView = new RadioButton(context);

		childView.setText(title);
        childView.setTag(tag);
        childView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The 24 of left padding is in pixels, unlike the text size given in dip.
        childView.setPadding(24, 0, 0, 0);
        // The first matching state set wins: a pressed, unselected button uses the normal text
        // color, selected uses the accent, focused uses normal text, disabled uses the level-3
        // color, and the empty set is the default.
        childView.setTextColor(new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_pressed, -android.R.attr.state_selected },
                new int[] { android.R.attr.state_selected },
                new int[] { android.R.attr.state_focused },
                new int[] { -android.R.attr.state_enabled },
                new int[] { } },
                new int[] {
                        textColor,
                        accentColor,
                        textColor,
                        ScreenUtils.getThemeColor(R.attr.attr_text_level3_color, context),
                        textColor
                }));
        childView.setButtonDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_icon_radio_button_selector, context));
		// Zero width with weight 1 splits the row equally among all options.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        childView.setLayoutParams(layoutParams);

        radioGroup.addView(childView);

        if (checked) {
            this.checkedButton = childView;
            // check runs the group's change listener above, which reports this tag if a listener
            // is already set.
            radioGroup.check(childView.getId());
            childView.setSelected(true);
        }
	}

    public RadioGroup getGroup() {
        return radioGroup;
    }

	public void setOnCheckChangeListener(OnCheckChangeListener checkListener) {
		this.checkListener = checkListener;
	}
}
