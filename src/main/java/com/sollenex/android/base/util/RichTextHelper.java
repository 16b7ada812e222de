package com.sollenex.android.base.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.common.Navigator;
import com.sollenex.android.community.CustomTagHandler;

/**
 * Turns the HTML of statuses, comments and messages into styled text: the community's own tags go
 * through CustomTagHandler, links open through the Navigator (or are dropped when not wanted), and
 * trailing line breaks are cut.
 */
public final class RichTextHelper {

    private RichTextHelper() {
    }

    /** The core of every variant. With links false, link spans are removed and only their text stays. */
    public static CharSequence fromHtml(CharSequence html, final Context context, boolean links) {
        if (html == null) {
            return "";
        }
        SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(html.toString(), null, new CustomTagHandler()));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            if (links) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Navigator.open(span.getURL(), context);
                    }
                }, start, end, 0);
            }
        }
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        return text.subSequence(0, end);
    }

    public static CharSequence parse(CharSequence html, Context context, boolean links) {
        return fromHtml(html, context, links);
    }

    public static CharSequence parseHtml(String html, Context context, boolean links) {
        return fromHtml(html, context, links);
    }

    public static CharSequence parseRichText(String html, Context context, boolean links) {
        return fromHtml(html, context, links);
    }

    public static CharSequence formatText(String html, Context context, boolean links) {
        return fromHtml(html, context, links);
    }

    public static CharSequence toSpannedWithOption(String html, Context context, boolean links) {
        return fromHtml(html, context, links);
    }

    public static CharSequence toSpanned(String html, Context context) {
        return fromHtml(html, context, true);
    }

    /** Text for a view of the detail screen, links live. */
    public static CharSequence formatForView(String html, Context context, TextView view) {
        return fromHtml(html, context, true);
    }

    /**
     * The server marks search hits with em tags (hl=1); they become the highlight colour, e.g.
     * "a <em>b</em>" gives "a <font color=\"#0066cc\">b</font>".
     */
    public static String highlight(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?i)<em>", "<font color=\"#0066cc\">").replaceAll("(?i)</em>", "</font>");
    }
}
