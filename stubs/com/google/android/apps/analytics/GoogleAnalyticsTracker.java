// Stand-in for Google Analytics for Android v1 (libGoogleAnalytics.jar, not served by Maven Central; the
// service is not called): takes the account, page views, events and custom variables and sends none.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return sInstance;
    }

    public void start(String accountId, int dispatchPeriod, Context context) {
    }

    /** Custom variables are slots 1 to 5. */
    public boolean setCustomVar(int index, String name, String value, int scope) {
        return index >= 1 && index <= 5;
    }

    public void trackPageView(String pageUrl) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }
}
