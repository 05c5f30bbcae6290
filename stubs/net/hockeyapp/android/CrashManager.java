// Stand-in for the HockeyApp SDK's CrashManager (not served by Maven Central; the service is not called):
// keeps the server URL and app id it is registered with.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    private static String sUrlString;
    private static String sIdentifier;

    public static void register(Context context, String urlString, String appIdentifier) {
        sUrlString = urlString;
        sIdentifier = appIdentifier;
    }
}
