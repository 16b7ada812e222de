/*
 * Plain request state: a priority, a cancelled flag and an optional tag.
 */
package com.sollenex.android.foundation.request;

public class Request {
    /**
     * Stays null until assigned. The constants below are declared from lowest to highest.
     */
    public Priority priority = null;
    public boolean canceled = false;
    public RequestTag tag;

    public Request() {
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
}
