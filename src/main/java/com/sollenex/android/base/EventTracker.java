/*
 * Sends analytics events to the Umeng MobclickAgent SDK. Every static entry point (report,
 * trackEvent, logEvent, trackSimpleEvent and the id pairs) ends in track(SNBEvent). The context
 * used is the one FoundationManager holds, reached through ThemeManager.getContext().
 */
package com.sollenex.android.base;

import com.sollenex.android.common.model.SNBEvent;
import com.umeng.analytics.MobclickAgent;

/**
 * Sends analytics events to the analytics SDK, named "pageId_eventId" with their properties.
 */
public final class EventTracker {

    private static final EventTracker instance = new EventTracker();

    /**
     * This is the same object as instance, so Companion, getInstance() and both holders all hand
     * out one tracker.
     */
    public static final EventTracker Companion = instance;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public static void track(SNBEvent event) {
        // The event name joins the two ints with an underscore: pageId 12 and eventId 3 give
        // "12_3".
        MobclickAgent.onEvent(ThemeManager.getContext(), event.pageId + "_" + event.eventId, event.properties);
    }

    public static void track(int pageId, int eventId) {
        track(new SNBEvent(pageId, eventId));
    }

    public static void report(SNBEvent event) {
        track(event);
    }

    public static void trackEvent(SNBEvent event) {
        track(event);
    }

    public static void trackEvent(int pageId, int eventId) {
        track(pageId, eventId);
    }

    public static void logEvent(int pageId, int eventId) {
        track(pageId, eventId);
    }

    public static void trackSimpleEvent(int pageId, int eventId) {
        track(pageId, eventId);
    }

    /** The reporter: the tracker itself, with nothing to set up. */
    public static final class EventReporterProvider {
        public static EventTracker getInstance() {
            return instance;
        }

        /**
         * init, ensureInitialized and reset have empty bodies, so calling them in any order
         * changes nothing.
         */
        public static void init() {
        }

        public static void ensureInitialized() {
        }

        public static void reset() {
        }
    }

    public static final class Holder {
        public static EventTracker getInstance() {
            return instance;
        }

        public static void init() {
        }
    }
}
