// Stand-in for the Urban Airship Android library (com.urbanairship, not served by Maven Central and not rebuilt
// here): the library's settings, read from assets/airshipconfig.properties when the app has one.
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

    public String productionAppKey;
    public String productionAppSecret;
    public boolean inProduction;

    /** The options of assets/airshipconfig.properties (keys productionAppKey, productionAppSecret, inProduction); empty when there is none. */
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        Properties p = new Properties();
        try {
            InputStream in = context.getAssets().open("airshipconfig.properties");
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return options;
        }
        options.productionAppKey = p.getProperty("productionAppKey");
        options.productionAppSecret = p.getProperty("productionAppSecret");
        options.inProduction = Boolean.parseBoolean(p.getProperty("inProduction", "false"));
        return options;
    }

}
