// Stand-in for the HockeyApp SDK's CrashManager (not served by Maven Central; the service is not called):
// registering does nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String urlString, String appIdentifier) {
    }
}
