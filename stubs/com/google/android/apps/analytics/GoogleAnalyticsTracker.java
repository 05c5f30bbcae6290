// Stand-in for Google Analytics for Android v1 (libGoogleAnalytics.jar, not served by Maven Central; the
// service is not called): keeps the account and every page view, event and custom variable it is given.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

    private String mAccountId;
    private final List<String> mHits = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return sInstance;
    }

    public synchronized void start(String accountId, int dispatchPeriod, Context context) {
        mAccountId = accountId;
    }

    /** Custom variables are slots 1 to 5. */
    public synchronized boolean setCustomVar(int index, String name, String value, int scope) {
        if (index < 1 || index > 5) {
            return false;
        }
        mHits.add("var " + index + " " + name + "=" + value + " scope " + scope);
        return true;
    }

    public synchronized void trackPageView(String pageUrl) {
        mHits.add("page " + pageUrl);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        mHits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    /** What was tracked since the start, oldest first ("page /x", "event c/a/l/v", "var i name=value scope s"). */
    public synchronized List<String> getHits() {
        return new ArrayList<String>(mHits);
    }
}
