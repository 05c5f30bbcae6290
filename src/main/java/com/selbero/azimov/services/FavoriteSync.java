/*
 * Static front for favorite syncing that forwards each call to one ISync provider, whose class
 * name comes from a string resource and is instantiated once by initialize. initialize must run
 * before the other methods, which use syncProvider without a null check.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ISync;
import com.selbero.azimov.util.Util;

public class FavoriteSync {
	
	private static ISync syncProvider;
	
	public static void initialize(Context context) {
		
		// Repeated calls keep the first provider; if instantiation fails the field stays null and
		// a later call tries again.
		if(syncProvider==null) {
			String syncProviderClassName = context.getString(R.string.sync_provider_class);
			Class<?> syncProviderClass = Util.getClassFromString(syncProviderClassName);
			try {
				syncProvider = (ISync)syncProviderClass.newInstance();
			} catch(InstantiationException e) {
				e.printStackTrace();
			} catch(IllegalAccessException e) {
				e.printStackTrace();
			}		
		}
	}
	
	public static void login(Context context) {
		// Providers without a standalone login skip this step.
		if(syncProvider.hasStandaloneLogin(context)) {
			syncProvider.login(context);
		}
	}

	public static void logout(Context context) {
		syncProvider.logout(context);
	}
	
	public static boolean isLoggedIn(Context context) {
		return syncProvider.isLoggedIn(context);
	}

	public static void sync(Context context) {		
		syncProvider.sync(context);
	}
	
	public static String getToken(Context context) {
		return syncProvider.getToken(context);
	}
	
}
