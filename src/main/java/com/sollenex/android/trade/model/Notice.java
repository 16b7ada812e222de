package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A notice about the account's funds (the fund status answer): a message, tips and buttons, each
 * with a text and a link.
 */
public class Notice {
    @Expose
    private String message;
    @Expose
    private String tips;
    @Expose
    private List<ButtonInfo> button;

    public String getMessage() {
        return message;
    }

    public String getTips() {
        return tips;
    }

    public List<ButtonInfo> getButton() {
        return button;
    }

    public static class ButtonInfo {
        @Expose
        private String text;
        @Expose
        private String link;

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }
}
