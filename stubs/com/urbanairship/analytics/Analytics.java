// Stand-in for the Urban Airship Android library (com.urbanairship, not served by Maven Central and not rebuilt
// here): the session analytics the app tells of its started and stopped activities.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {

    public void activityStarted(Activity activity) {
    }

    public void activityStopped(Activity activity) {
    }
}
