// Stand-in for the Urban Airship Android library (com.urbanairship, not served by Maven Central and not rebuilt
// here): keeps which activities are started, as the library's session analytics count them.
package com.urbanairship.analytics;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    private final List<Activity> mStarted = new ArrayList<Activity>();

    public synchronized void activityStarted(Activity activity) {
        mStarted.add(activity);
    }

    public synchronized void activityStopped(Activity activity) {
        mStarted.remove(activity);
    }
}
