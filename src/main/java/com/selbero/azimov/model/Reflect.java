/*
 * Wraps two platform calls that older Android releases may lack. The MotionEvent pointer-count
 * method is looked up once by reflection when the class loads, and the transition override runs
 * only on SDK 5 or later, with the direct call placed in a nested class.
 */
package com.selbero.azimov.model;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Reflect.
 */
public class Reflect {
    private static Method mMotionEvent_getPointerCount = null;

    /**
     * Leaves the cached Method null when the lookup fails, which getPointerCount treats as a
     * single pointer.
     */
    static private void initCompatibility() {
	try {
	    mMotionEvent_getPointerCount = MotionEvent.class.getMethod("getPointerCount");
	} catch (NoSuchMethodException nsme) {
	    /* successfully fail */
	}
    }

    static {
	initCompatibility();
    };

    /**
     * Get pointer count.
     */
    public static int getPointerCount(MotionEvent e) {
	// Stays 1 when the lookup failed, since invoking through the null Method throws and the
	// exception is swallowed.
	int n = 1;
	try {
	    n = (Integer) mMotionEvent_getPointerCount.invoke(e, (Object[]) null);
	} catch (Exception exception) {
	}
	return n;
    }

    /**
     * overridePendingTransition.
     */
    public static void overridePendingTransition(Activity activity) {
	final int sdkVersion = Build.VERSION.SDK_INT;
	if (sdkVersion >= 5) {
	    Reflect.OverridePendingTransition.invoke(activity);
	}
    }

    /**
     * OverridePendingTransition.
     */
    private static final class OverridePendingTransition {
	private static void invoke(Activity activity) {
	    // Zero for both animations turns off the enter and exit transition.
	    activity.overridePendingTransition(0, 0);
	}
    }
}
