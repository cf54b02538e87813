// Stand-in for the AWS Mobile Analytics SDK (not served): an event kept in memory.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.HashMap;
import java.util.Map;

/** A named event with string attributes and numeric metrics. */
public class AnalyticsEvent {

    private final String eventType;
    public final Map<String, String> attributes = new HashMap<String, String>();
    public final Map<String, Double> metrics = new HashMap<String, Double>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        metrics.put(name, value);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        addAttribute(name, value);
        return this;
    }

    public AnalyticsEvent withMetric(String name, Double value) {
        addMetric(name, value);
        return this;
    }
}
