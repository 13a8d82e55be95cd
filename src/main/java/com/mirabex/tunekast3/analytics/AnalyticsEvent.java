/*
 * Wraps an analytics event name read from the station file, which may be missing. A null or empty
 * name makes the event unsupported.
 */
package com.mirabex.tunekast3.analytics;

/**
 * An analytics event named in the station file; supported when it has a name.
 */
public class AnalyticsEvent {

    private final String analyticsEventName;

    public AnalyticsEvent(String analyticsEventName) {
        this.analyticsEventName = analyticsEventName;
    }

    public boolean supported() {
        return analyticsEventName != null && !analyticsEventName.isEmpty();
    }

    public String getAnalyticsEventName() {
        return analyticsEventName;
    }
}
