// Stand-in for the AWS Mobile Analytics SDK (not served): keeps events in memory, sends nothing.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

/** Creates events and keeps the recorded and the submitted ones. */
public class EventClient {

    public final List<AnalyticsEvent> recordedEvents = new ArrayList<AnalyticsEvent>();
    public final List<AnalyticsEvent> submittedEvents = new ArrayList<AnalyticsEvent>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recordedEvents.add(event);
    }

    /**
     * Unlike the AWS SDK, which uploads the recorded events, this stub only moves them to
     * submittedEvents.
     */
    public synchronized void submitEvents() {
        submittedEvents.addAll(recordedEvents);
        recordedEvents.clear();
    }
}
