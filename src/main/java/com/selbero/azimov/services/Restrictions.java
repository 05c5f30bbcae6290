package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Method;

/**
 * Looks up event restrictions through a configurable class
 *
 */

public class Restrictions
{
    /**
     * Status of restrictions
     */
    public static enum EventRestrictionStatus
    {
        HIDDEN,
        DISABLED,
        NORMAL
    }

    /**
     * True when the event requires a permission that differs from the user's
     */
    protected static boolean isNotPermitted(String eventPermission, String userPermission)
    {
        // An empty or null event permission never restricts. Otherwise the match ignores case:
        // "VIP" against "vip" is permitted, but "VIP" against null is not.
        return (!TextUtils.isEmpty(eventPermission) && !eventPermission.equalsIgnoreCase(userPermission));
    }

    public static final String PREF_USER_PERMISSIONS = "UserPermissions";

    /**
     * Get event restrictions status.
     *
     * @param jsonEventRestrictions restriction information json
     * @return Normal, Disabled or Hidden
     */
    public static EventRestrictionStatus getEventRestrictionStatus(Context context, String jsonEventRestrictions, String eventAccessEffect)
    {
        // NORMAL is returned when the configured class or method cannot be resolved or the call
        // throws, so a bad configuration leaves events unrestricted.
        EventRestrictionStatus eventRestrictionStatus = EventRestrictionStatus.NORMAL;
        try
        {
            String className = Settings.getString("CONFIG_restriction_class", "com.selbero.azimov.services.Restrictions");
            Class<?> actionClass = Util.getClassFromString(className);
            // The configured class must declare a static method with this name taking (Context,
            // String, String), because it is invoked with a null receiver.
            Method m = actionClass.getDeclaredMethod("getEventRestrictionStatusReflect", new Class[]
                    {
                            Context.class,
                            String.class,
                            String.class,
                    });
            eventRestrictionStatus = (EventRestrictionStatus) m.invoke(null, context, jsonEventRestrictions, eventAccessEffect);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return eventRestrictionStatus;
    }

    // Looked up by name from getEventRestrictionStatus
    private static EventRestrictionStatus getEventRestrictionStatusReflect(Context context, String jsonEventRestrictions,
            String eventAccessEffect)
    {
        return EventRestrictionStatus.NORMAL;
    }
}
