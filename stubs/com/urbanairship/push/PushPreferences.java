// Stand-in for the Urban Airship Android library (com.urbanairship, not served by Maven Central and not rebuilt
// here): the push settings kept on the device: enabled or not, the push id (APID) and the tags.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushPreferences {

    private static final String KEY_ENABLED = "com.urbanairship.push.PUSH_ENABLED";
    private static final String KEY_APID = "com.urbanairship.push.APID";
    private static final String KEY_TAGS = "com.urbanairship.push.TAGS";

    private final SharedPreferences mPrefs;

    PushPreferences(Context context) {
        mPrefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    boolean isPushEnabled() {
        return mPrefs.getBoolean(KEY_ENABLED, false);
    }

    void setPushEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_ENABLED, enabled).commit();
        if (enabled && getPushId() == null) {
            mPrefs.edit().putString(KEY_APID, UUID.randomUUID().toString()).commit();
        }
    }

    /** The APID this device got when push was first enabled; null before. */
    public String getPushId() {
        return mPrefs.getString(KEY_APID, null);
    }

    Set<String> getTags() {
        return new HashSet<String>(mPrefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    void setTags(Set<String> tags) {
        mPrefs.edit().putStringSet(KEY_TAGS, new HashSet<String>(tags)).commit();
    }
}
