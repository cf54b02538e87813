// Stand-in for the AWS Mobile Analytics SDK (not served): keeps events in memory, sends nothing.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One manager per analytics app id, giving its event and session clients. */
public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<String, MobileAnalyticsManager>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    private MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) throws InitializationException {
        if (context == null || appId == null || appId.isEmpty() || identityPoolId == null || identityPoolId.isEmpty()) {
            throw new InitializationException("context, app id and identity pool id are required");
        }
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            // Unlike the AWS SDK, this sets up no credentials from the identity pool; the pool id
            // is only checked to be non-empty.
            manager = new MobileAnalyticsManager();
            instances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
