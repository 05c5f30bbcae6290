/*
 * Resolves a registration status by reflection. The class named by the CONFIG_registration_class
 * setting, defaulting to this class, must declare a static getRegistrationStatusReflect(Context,
 * String) whose result is cast to RegistrationStatus. Any failure along the way, such as an
 * unknown class, a missing method or a wrong return type, is printed and yields null. This class's
 * own method also returns null, so callers must handle null.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Method;

/**
 * Looks up registration status through a configurable class
 *
 */

public class RegistrationSession
{

    /**
     * Registration status
     */
    public static enum STATE
    {
        NONE,
        REGISTERED,
        UNREGISTERED,
        PENDING
    }

    /**
     * Holds registration information
     *
     */
    public static class RegistrationStatus
    {
        /**
         * Starts as NONE, so a status object left unfilled reports no registration state.
         */
        public STATE registrationState = STATE.NONE;
        public Drawable leftDrawable = null;
        public int color;
        public String text;
    }

    /**
     * This will get registration status
     */
    public static RegistrationStatus getRegistrationStatus(Context context, String orignalRegistrationSerial)
    {
        RegistrationStatus status = null;
        try
        {
            String className = Settings.getString("CONFIG_registration_class", "com.selbero.azimov.services.RegistrationSession");
            Class<?> actionClass = Util.getClassFromString(className);
            // getDeclaredMethod sees only methods declared on the named class itself, not
            // inherited ones.
            Method m = actionClass.getDeclaredMethod("getRegistrationStatusReflect", new Class[]
                    {
                            Context.class,
                            String.class,
                    });
            status = (RegistrationStatus) m.invoke(null, context, orignalRegistrationSerial);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return status;
    }

    // Looked up by name from getRegistrationStatus
    private static RegistrationStatus getRegistrationStatusReflect(Context context, String orignalRegistrationSerial)
    {
        return null;
    }

    private static int getRegistrationColor(String registrationText)
    {
        return 0;
    }
}
