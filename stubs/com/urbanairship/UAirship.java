// Stand-in for the Urban Airship Android library (com.urbanairship, not served by Maven Central and not rebuilt
// here): the library's entry point. takeOff keeps the application; shared() gives the instance after
// takeOff.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;

public class UAirship {

    private static UAirship sShared;

    private final Application mApplication;
    private final Analytics mAnalytics = new Analytics();

    private UAirship(Application application) {
        mApplication = application;
    }

    public static synchronized void takeOff(Application application) {
        takeOff(application, AirshipConfigOptions.loadDefaultOptions(application));
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        if (application == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        // a second takeOff of the same application is ignored, as the library does; another
        // Application object only comes with a new process (or a new test's), which starts afresh
        if (sShared == null || sShared.mApplication != application) {
            sShared = new UAirship(application);
        }
    }

    /** The instance; IllegalStateException before takeOff. */
    public static synchronized UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("TakeOff must be called first.");
        }
        return sShared;
    }

    public Context getApplicationContext() {
        return mApplication;
    }

    public Analytics getAnalytics() {
        return mAnalytics;
    }
}
