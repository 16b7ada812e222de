/*
 * Shows a bar with margin-financing and short-selling terms for the current quote, filled from a
 * network request. setStockQuote stores the quote and inflates the layout once. When isVisible()
 * allows it, it starts the request, and the response either hides the whole bar or shows it and
 * binds the values. The click handlers read the shared quote field when they run, so they act on
 * whichever quote was set most recently. Quotes for CN stocks, and quotes with neither financing
 * nor short selling, never get the layout or the request.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.stock.MarginListActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.MarginFinance;
import com.sollenex.android.stock.model.StockQuote;

public class StockMarginBarView extends FrameLayout {
    /**
     * Stays null until setStockQuote runs, and isVisible() returns false while it is null;
     * replaced on each call.
     */
    private StockQuote quote;

    public StockMarginBarView(@NonNull Context context) {
        this(context, null);
    }

    public StockMarginBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStockQuote(StockQuote quote) {
        this.quote = quote;
        // When isVisible() is false nothing is inflated or requested, and the view's current
        // visibility is left as it was.
        if (isVisible()) {
            // The child-count check makes repeated calls reuse the inflated layout instead of
            // adding a second copy.
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.stock_margin_bar_view, this);
            }
            requestMarginFinancingData();
        }
    }

    /**
     * 展示组件
     */
    private void showMarginFinancingView() {

        // Runs again on every successful response, so each run replaces the click listeners; the
        // two icons are only ever set visible here, never hidden.
        final View marginFinancingInfoView = findViewById(R.id.margin_financing_info_view);

        marginFinancingInfoView.setVisibility(View.VISIBLE);

        if (quote.canFinance()) {
            TextView textView = (TextView) marginFinancingInfoView.findViewById(R.id.stock_icon_margin);
            // setDrawableLeft picks the icon from the TextView's id, so the same call serves both
            // the margin and the short icon.
            setDrawableLeft(textView);
            textView.setVisibility(View.VISIBLE);
        }

        if (quote.canSellEmpty()) {
            TextView textView = (TextView) marginFinancingInfoView.findViewById(R.id.stock_icon_short);
            setDrawableLeft(textView);
            textView.setVisibility(View.VISIBLE);
        }

        marginFinancingInfoView.findViewById(R.id.expand_margin_financing_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View detailView = findViewById(R.id.margin_financing_detail_view);
                // Toggles the detail panel between VISIBLE and GONE; the arrow below is chosen
                // from the state after the toggle.
                int visibility = detailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                detailView.setVisibility(visibility);


                boolean expand = detailView.getVisibility() == View.VISIBLE;
                ImageView arrow = (ImageView) marginFinancingInfoView.findViewById(R.id.arrow);
                // The arrow is a theme attribute resolved against the current theme, so it follows
                // light or dark styling.
                arrow.setImageResource(ScreenUtils.getAttrResourceId(expand ? R.attr.attr_arrow_up : R.attr.attr_arrow_down, getContext().getTheme()));

                SNBEvent event = new SNBEvent(1600, 75);
                EventTracker.Companion.getInstance();
                EventTracker.track(event);
            }
        });

        marginFinancingInfoView.findViewById(R.id.financing_instructions).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeManager.getInstance();
                boolean isDarkMode = ThemeManager.isDarkMode();
                StringBuilder sb = new StringBuilder();
                sb.append("https://i.broker.example/instructions/sellshort");
                // In dark mode the URL ends with ?theme=dark; otherwise nothing is appended.
                sb.append(isDarkMode ? "?theme=dark" : "");

                Navigator.openUrl(sb.toString(), getContext());
            }
        });

        marginFinancingInfoView.findViewById(R.id.how_to_use).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openUrl(
                        "https://i.broker.example/help/detail/margin/us", getContext());
                SNBEvent event = new SNBEvent(1600, 76);
                event.addProperty("type", "1");
                EventTracker.Companion.getInstance();
                EventTracker.track(event);
            }
        });
        marginFinancingInfoView.findViewById(R.id.margin_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MarginListActivity.class);
                // The extra is "hk" for HK stocks, "CN" for CN stocks and "US" for anything else,
                // tested against the quote held when the click happens.
                String type = "US";
                if (StockTypeUtils2.isHkStock(quote.type)) {
                    type = "hk";
                } else if (StockTypeUtils2.isCnStock(quote.type)) {
                    type = "CN";
                }
                intent.putExtra("extra_type", type);
                getContext().startActivity(intent);
                SNBEvent event = new SNBEvent(1600, 76);
                event.addProperty("type", "2");
                EventTracker.Companion.getInstance();
                EventTracker.track(event);

            }
        });
    }

    private void setDrawableLeft(TextView textView) {
        if (textView != null) {
            Drawable leftDrawable = null;
            // The drawable is chosen by view id; a TextView with any other id gets no drawable and
            // is left unchanged.
            if (textView.getId() == R.id.stock_icon_margin) {
                leftDrawable = ScreenUtils.getAttrDrawable(R.attr.attr_icon_stock_detail_margin, getContext().getTheme());
            } else if (textView.getId() == R.id.stock_icon_short) {
                leftDrawable = ScreenUtils.getAttrDrawable(R.attr.attr_icon_stock_detail_sell_short, getContext().getTheme());
            }
            if (leftDrawable != null) {
                // setCompoundDrawables needs explicit bounds, so the drawable is sized to its
                // minimum width and height before it is attached.
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                textView.setCompoundDrawables(leftDrawable, null, null, null);
            }
        }
    }


    private void requestMarginFinancingData() {
        if (isVisible()) {

            // The request is keyed on the symbol of the quote held when it starts.
            StockModuleClient.getMarginFinancingInfo(quote.symbol, new ResponseListener<MarginFinance>() {
                @Override
                public void onResponse(MarginFinance marginFinance) {
                    // A response that arrives before the layout exists is ignored.
                    if (getChildCount() != 0) {
                        if (marginFinance == null) {
                            // A null result hides the whole bar, not only the detail panel.
                            StockMarginBarView.this.setVisibility(View.GONE);
                        } else {

                            showMarginFinancingView();
                            StockMarginBarView.this.setVisibility(View.VISIBLE);

                            // Each nullable rate falls back to "--"; otherwise the number is
                            // turned into a string by concatenation.
                            String longMarginRation = marginFinance.getLongInitialMargin() == null ? "--" : (marginFinance.getLongInitialMargin() + "");
                            String interestRate = marginFinance.getInterestRate() == null ? "--" : (marginFinance.getInterestRate() + "");
                            String shortMarginRation = marginFinance.getShortMargin() == null ? "--" : ((marginFinance.getShortMargin()) + "");
                            String shortFeeRatio = marginFinance.getShortFeeRate() == null ? "--" : (marginFinance.getShortFeeRate() + "");

                            double dShortAvailable = marginFinance.getShortAvailable();
                            StringBuilder sb = new StringBuilder();
                            // The sign is written first and the magnitude is scaled, so the unit
                            // loop only ever sees a non-negative value.
                            if (dShortAvailable < 0) {
                                sb.append("-");
                                dShortAvailable = -dShortAvailable;
                            }
                            int iUnit = 0;
                            String[] sUnit = {"", "万", "亿", "万亿"};
                            // Each pass divides by 10000 and moves to the next suffix; the cap of
                            // 3 keeps iUnit inside the four-element array, so very large values
                            // stay in the last unit. For example, 123456789 becomes 12345.6789 and
                            // then 1.23456789, which stops at iUnit 2.
                            while ((dShortAvailable >= 10000) && (iUnit < 3)) {
                                dShortAvailable = dShortAvailable / 10000;
                                iUnit = iUnit + 1;
                            }
                            // The value is rounded to two decimals and then cast to long, so only
                            // the whole part is written; 1.23456789 is written as 1.
                            sb.append((long) (Math.round(dShortAvailable * 100) / 100.0));
                            sb.append(sUnit[iUnit]);
                            String shortAvailableAmount = sb.toString();

                            setMarginFinancingDetailValue(
                                    longMarginRation + "",
                                    shortMarginRation + "",
                                    shortFeeRatio + "",
                                    shortAvailableAmount,
                                    interestRate
                            );

                        }
                    }
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    // On error the bar's visibility and text are left as they were.
                    ErrorHandler.handle(error, false);
                }
            });
        }
    }

    private void setMarginFinancingDetailValue(String longMarginRation, String shortMarginRation, String shortFeeRatio, String shortAvailableAmount, String interestRate) {
        // Fills the four detail values and then passes interestRate to the linked rate line.
        View marginFinancingDetailView = findViewById(R.id.margin_financing_detail_view);
        ((TextView) marginFinancingDetailView.findViewById(R.id.stock_long_margin_ratio_value)).setText(longMarginRation);
        ((TextView) marginFinancingDetailView.findViewById(R.id.stock_short_margin_ratio_value)).setText(shortMarginRation);
        ((TextView) marginFinancingDetailView.findViewById(R.id.stock_short_fee_ratio_value)).setText(shortFeeRatio);
        ((TextView) marginFinancingDetailView.findViewById(R.id.stock_short_available_amount_value)).setText(shortAvailableAmount);
        setFinancingRateValue(interestRate);
    }

    private void setFinancingRateValue(String interestRate) {
        TextView textView = (TextView) findViewById(R.id.margin_financing_rate);
        textView.setLinksClickable(true);
        // The text is the description resource followed directly by the rate, for example the
        // description and then "--" when the rate is null.
        String template = String.format("%s%s", getContext().getString(R.string.stock_margin_rate_description), interestRate);
        String key = getContext().getString(R.string.stock_margin_rate);
        int start = template.indexOf(key);
        // If the key is absent, start is -1. The check below then skips the span, and the text is
        // shown with no link.
        int end = start + key.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(template);
        URLSpan urlSpan = new URLSpan("https://www.broker.example/trade/margin-rate") {
            @Override
            public void onClick(View widget) {
                // Overriding onClick sends the URL through Navigator instead of the default
                // URLSpan handling.
                Navigator.openUrl(getURL(), getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // Casts the context to Activity, so this view must be created with an Activity
                // context.
                ds.setColor(ResourceHelper.getAttrColor(R.attr.attr_blue, (Activity) getContext()));
            }
        };
        // A key found at index 0 or not found at all gets no span; end > start also rules out an
        // empty key.
        if (start > 0 && end > start) {
            ssb.setSpan(urlSpan, start, end, 0);
        }
        // LinkMovementMethod is what makes the span respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }

    private boolean isVisible() {
        // Gates both the inflation and the request: the quote must be set, must not be a CN stock,
        // and must allow financing or short selling.
        return quote != null && !StockTypeUtils2.isCnStock(quote.type) && (quote.canFinance() || quote.canSellEmpty());
    }
}
