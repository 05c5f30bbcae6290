/*
 * Application object that exposes itself as a process-wide singleton and initialises Settings and
 * push messaging at start-up. It also keeps a visibility flag that onApplicationActivityResumed
 * sets and onApplicationActivityPaused clears.
 */
package com.selbero.azimov;

import android.app.Application;

import com.selbero.azimov.services.UrbanAirship;

public class Controller extends Application {
    public static final String TAG = "Controller";
    private static Controller INSTANCE = null;
	private static boolean sApplicationVisible = false;

    /**
     * Throws IllegalStateException if called before onCreate has run.
     */
    public static Controller getInstance(){
        checkInstance();
        return INSTANCE;
    }
 
	private static void checkInstance() {
        if (INSTANCE == null)
            throw new IllegalStateException("Application not created yet!");
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so any getInstance call made during the initialisation below succeeds.
		INSTANCE = this;
		
		// Initialize settings
		Settings.initialize(this.getApplicationContext());
		
		// Initialize airmail
		UrbanAirship.initAirMail(this);
	}
	
	public static boolean isApplicationVisible() {
	    return sApplicationVisible;
	}
	
	public void onApplicationActivityResumed() {
	    sApplicationVisible = true;
    }
	
	public void onApplicationActivityPaused() {
	    sApplicationVisible = false;
    }
}
