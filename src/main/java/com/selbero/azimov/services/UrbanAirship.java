package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.Venue;

import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Manages interactions with UA air mail
 */
public class UrbanAirship {

    public static final String TAG = "UrbanAirship";
    
    /**
     * This must match the gate in UACoreReceiver. The user preference counts as true until it is
     * stored.
     */
    public static boolean isAirMailEnabled(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final boolean airmail_enabled = context.getResources().getBoolean(
                R.bool.airmail_enabled);
        final boolean airmail_not_disabled_by_user = prefs.getBoolean(
                context.getString(R.string.pref_airmail_enabled), true);
        return airmail_enabled && airmail_not_disabled_by_user;
    }
    
    public static void initAirMail(Context context) {
        
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // if UA is enabled at build time
        final boolean airmail_enabled = context.getResources().getBoolean(
                R.bool.airmail_enabled);
        if (airmail_enabled) {
            // Let the user overrule UA by a preference in the advanced settings
            if (!prefs.contains(context
                    .getString(R.string.pref_airmail_enabled))) {
                // the first time the app runs, the preference value must be
                // explicitly set
                prefs.edit()
                        .putBoolean(
                                context.getString(R.string.pref_airmail_enabled),
                                true).commit();
            }
            final boolean airmail_not_disabled_by_user = prefs.getBoolean(
                    context.getString(R.string.pref_airmail_enabled), true);

            // if UA is enabled at builttime and at runtime by the user enable
            // it
            if (airmail_not_disabled_by_user) {
                String appKey = Settings
                        .getString("AUTH_push_notification_app_key");
                String appSecret = Settings
                        .getString("AUTH_push_notification_app_secret");
                // Both key and secret must be non-empty. If either is missing, takeOff uses the
                // default options unchanged.
                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
                    // use the configured production keys instead of the
                    // default options
                    AirshipConfigOptions config = AirshipConfigOptions
                            .loadDefaultOptions(context);
                    config.productionAppKey = appKey;
                    config.productionAppSecret = appSecret;
                    config.inProduction = true;
                    // takeOff gets the application instance from Controller, not the context
                    // passed in.
                    UAirship.takeOff(Controller.getInstance(), config);
                } else {
                    // default options will be taken instead
                    UAirship.takeOff(Controller.getInstance());
                }
                // also add some default tags
                setInitialTags(context);
                // Override the default intent receiver
                PushManager.shared().setIntentReceiver(UAIntentReceiver.class);
                // Turn on push communication.
                PushManager.enablePush();
                // Log the generated push id
                PushPreferences prefs1 = PushManager.shared().getPreferences();
                android.util.Log.i("Urban Airship", context
                        .getString(R.string.app_name)
                        + " Controller onCreate - App APID: " + prefs1.getPushId());

            }
        }
    }
    
	/**
	 * Sets some initial tags during App creation.
	 * 
	 * @param context
	 */
    private static void setInitialTags(Context context) {
		// This is a fresh set, not merged with tags read back from PushManager, so other tags are
		// not carried into it.
		HashSet<String> intialTags = new HashSet<String>();
		//
		// Standard None- User specific tags
		//
		// location based
		intialTags.add("timezone/" + TimeZone.getDefault().getID());
		// For example, this gives "locale/en_US" and "timezone/Europe/Berlin".
		intialTags.add("locale/" + Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry());

		//
		// xomo specific tags
		//
		intialTags.add("xomo_pid/" + Model.getPid(context));
		// device type
		intialTags.add("device/android");

		// Send tags to Airship
		PushManager.shared().setTags(intialTags);
	}
    
    ///////////////////////////
	// public tag functions
    ///////////////////////////
	public static HashSet<String> getTags(Context context) {
		// Returns null when air mail is disabled. The cast assumes PushManager hands back a
		// HashSet.
		HashSet<String> tags = null;
		if (isAirMailEnabled(context)) {
			tags = (HashSet<String>) PushManager.shared().getTags();
		}
		return tags;
	}
	
    //
	// just a generic function for any specific operations that want to do some
	// customization
	// on the attendee tags and then send these tags manually
	//
	public static void sendTags(Context context, HashSet<String> tags) {
		// A null set is ignored, and library errors are logged instead of thrown.
		if (isAirMailEnabled(context)) {
			if (tags != null) {
				try {
					PushManager.shared().setTags(tags);
				} catch (Throwable t) {
					Log.w(TAG, t);
				}
			}
		}
	}

	///////////////////////////
	// gets the tags and add tag specific for the App
	///////////////////////////
	public static void addTag(Context context, String tag) {
		// Reads the current tags and sends the whole set back only when the tag is new. Errors are
		// logged, never thrown.
		try {
			HashSet<String> tags = getTags(context);
			if (!tags.contains(tag)) {
				tags.add(tag);
				PushManager.shared().setTags(tags);
			}
		} catch (Throwable t) {
			Log.w(TAG, t);
		}
	}

	/**
	 * This only edits the given set; nothing is sent until the caller passes it to sendTags.
	 */
	public static void addTags(HashSet<String> tags, String tag) {
		if (!tags.contains(tag)) {
			tags.add(tag);
		}
	}

	// update pid of App, we keep "xomo_pid" prefix
	public static void updatePid(Context context) {
		if (isAirMailEnabled(context)) {
			try {
				HashSet<String> tags = getTags(context);
				// The set is changed inside the loop, so the loop must break straight after;
				// another iteration step would throw ConcurrentModificationException.
				for (String tag : tags) {
					if (tag.startsWith("xomo_pid/")) {
						String oldPid = tag;
						// add new pid
						String newPid = "xomo_pid/" + Model.getPid(context);
						// Tags are sent only when the pid changed.
						if (!oldPid.equals(newPid)) {
							tags.remove(oldPid);
							tags.add(newPid);
							PushManager.shared().setTags(tags);
						}
						// only the first pid tag is handled
						break;
					}
				}
			} catch (Throwable t) {
				Log.w(TAG, t);
			}
		}
	}

	///////////////////////////
	// package-specific tag functions
	///////////////////////////
	public static void addEventTag(Context context, Event e) {
		if (isAirMailEnabled(context)) {
			// Each addTag call reads and sends the full tag set, so one event causes up to four
			// setTags calls.
			addTag(context, "events/" + e.serial());
			// add prefix there otherwise we don't know later after extracting
			// tag if this tag was for an event or an index
			addTag(context, "events/" + e.name());
			// add also category tag for event for possibility to target this
			// too
			addTag(context, "event_cat/"
					+ EventCategory.getName(e.categorySerial()));
			// also add tags by topcategory name
			addTag(context, "top_category/"
					+ TopFilter.getTopFilterNameBySerial(context,
							e.top_filter_ref()));
		}
	}

	/**
	 * Fills the caller's set without sending it, unlike addEventTag. A null set is ignored.
	 */
	public static void addEventTags(Context context, HashSet<String> tags,
			Event e) {
		if (isAirMailEnabled(context)) {
			if (tags != null) {
				addTags(tags, "events/" + e.serial());
				// add prefix there otherwise we don't know later after
				// extracting tag if this tag was for an event or an index
				addTags(tags, "events/" + e.name());
				// add also category tag for event for possibility to target
				// this too
				addTags(tags, "event_cat/"
						+ EventCategory.getName(e.categorySerial()));
				// also add tags by topcategory name
				addTags(tags, "top_category/"
						+ TopFilter.getTopFilterNameBySerial(context,
								e.top_filter_ref()));
			}
		}
	}

	public static void addVenueTag(Context context, Venue v) {
		if (isAirMailEnabled(context)) {
			addTag(context, "venues/" + v.serial());
			addTag(context, "venues/" + v.name());
			// also add tags by topcategory name
			addTag(context, "top_category/"
					+ TopFilter.getTopFilterNameBySerial(context,
							v.topFilterRef()));
		}
	}

	public static void addIndexTag(Context context, Index i) {
		if (isAirMailEnabled(context)) {
			addTag(context, "indexes/" + i.serial());
			addTag(context, "indexes/" + i.name());
			// also add index_cat/... for targeting all indexes of same category
			addTag(context, "index_cat/"
					+ EventCategory.getName(i.event_type_category_ref()));
			// also add tags by topcategory name
			addTag(context, "top_category/"
					+ TopFilter.getTopFilterNameBySerial(context,
							i.top_filter_ref()));
		}
	}

	// for sync feature
	public static void addSyncTag(Context context, String res) {
		if (isAirMailEnabled(context)) {
			addTag(context, "favorites/" + res);
		}
	}

}
