/*
 * Shows the multi-event picker home as a tab pager whose tabs come from configuration: an
 * all-events tab always, a my-events tab only when the my-events API URL is set, and a
 * recently-viewed tab only when that setting is on. The tab labels live in a static list shared
 * with the nested pager fragment. The fragment maps each tab index back to its label to decide
 * which fragment to build and whether switching to it needs a login. The options menu adds a login
 * or logout item depending on the stored sync token, and a login broadcast makes the menu rebuild
 * that item.
 */
package com.selbero.azimov;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.fragments.MultiEventPickerMain_F;
import com.selbero.azimov.fragments.MultiEventPickerMyEvents_F;
import com.selbero.azimov.fragments.MultiEventPickerRecent_F;
import com.selbero.azimov.fragments.MultiEventPicker_F;
import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiEventPickerMain_Activity extends MultiEventPicker_Activity {
	
	
	/**
	 * Static so the static nested tabs fragment can read it. It is filled on first creation; after
	 * a restore in a new process the tabs fragment refills it from its arguments.
	 */
	private static ArrayList<String> mTabNames;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The tabs fragment is added only on first creation; after a configuration change the
		// fragment manager restores it, so adding it again would stack a second pager in the same
		// layout.
		if (savedInstanceState == null) {
		
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
	
			// setup names
			mTabNames = new ArrayList<String>();
			
			// Labels are stored upper-cased for display, and later lookups compare them with
			// equalsIgnoreCase against the plain strings, so the case change does not break
			// matching.
			mTabNames.add(getString(R.string.multievent_picker_main_all_events).toUpperCase());
			
			// The list order is the tab order: with an empty my-events URL and recently viewed
			// enabled, the list holds two entries and index 1 is the recently-viewed tab.
			if (!TextUtils.isEmpty(getResources().getString(R.string.API_myevents_url)))
				mTabNames.add(getString(R.string.multievent_picker_main_my_events).toUpperCase());
			if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_recently_viewed))
				mTabNames.add(getString(R.string.multievent_catalog_header_recently_viewed).toUpperCase());
			
			
			Bundle args = new Bundle();
			// The names also go into the fragment arguments so the pager can rebuild the static
			// list after a process restart, when this block is skipped.
			args.putStringArray("KEY_ARRAY_NAMES", mTabNames.toArray(new String[mTabNames.size()]));
			
			Fragment fragment = new MultiEventPickerMainTabs_F();
			fragment.setArguments(args);	
			
			ft.add(R.id.layout, fragment);		
			
			ft.commit();
		
		}
		
					
		// create a broadcast receiver for the login intent and refresh the options menu
		registerReceiver(mReceiverLogin, new IntentFilter("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));
		
		// start tracking
		AnalyticsUtils.getInstance(this).trackPageView("Multi-Event Picker");
	}
	
	
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; the exception is only printed so that super.onDestroy still runs.
			unregisterReceiver(mReceiverLogin);			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	
	
	/**
	 * On the login broadcast the menu is invalidated, so onCreateOptionsMenu runs again and swaps
	 * the login item for logout.
	 */
	private BroadcastReceiver mReceiverLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// refresh the options menu
			invalidateOptionsMenu();
		}
	};
	
	
	
	/**
	 * With the JSON setting on (the default when unset), returns a MultiEventPickerMain_F given a
	 * catalog URL built from the cid string; otherwise returns a MultiEventPicker_F with no
	 * arguments. It is static so the static tabs fragment can call it, passing its activity as the
	 * context.
	 */
	private static Fragment getPickerFragment(Context context) {
		Fragment fragment = null;
		if (Settings.getBoolean("CONFIG_multievent_use_json", true)) {
			Bundle args = new Bundle();
			args.putString("EXTRA_URL", XomoAPI.buildMultiEventCatalogUrl(context, 
					context.getString(R.string.cid)));
			fragment = new MultiEventPickerMain_F();
			fragment.setArguments(args);
		} else {
			fragment = new MultiEventPicker_F();
		}
		
		return fragment;
	}

	
	
	/**
	 * Pager fragment for the main picker; its tab index positions match the order of mTabNames.
	 */
	public static class MultiEventPickerMainTabs_F extends TabsPager_F {
		
		
		/**
		 * Refills the shared list from the fragment arguments only when the list is null, so an
		 * existing list is never replaced.
		 */
		private void restoreTabNames() {
			if (mTabNames == null && getArguments() != null) {
				String[] names = getArguments().getStringArray("KEY_ARRAY_NAMES");
				if (names != null)
					mTabNames = new ArrayList<String>(Arrays.asList(names));
			}
		}
		
		/**
		 * Returns null when no names are available from either the static list or the arguments. A
		 * label that matches none of the three strings falls back to the all-events picker.
		 */
		@Override
		protected Fragment getCustomFragmentInstance(int indexPosition) {
			restoreTabNames();
			if (mTabNames == null)
				return null;			
			String name = mTabNames.get(indexPosition);
			Fragment fragment;
			
			
			if (name.equalsIgnoreCase(getString(R.string.multievent_picker_main_all_events)))
				fragment = getPickerFragment(getActivity());
			
			else if (name.equalsIgnoreCase(getString(R.string.multievent_picker_main_my_events)))
				fragment = new MultiEventPickerMyEvents_F();
			
			else if (name.equalsIgnoreCase(getString(R.string.multievent_catalog_header_recently_viewed)))
				fragment = new MultiEventPickerRecent_F();
			
			else 
				fragment = getPickerFragment(getActivity());
			
			return fragment;
		}

		/**
		 * Choosing the my-events tab while no sync token is stored opens the login screen; other
		 * tabs need nothing here.
		 */
		@Override
		protected void onTabChanged(int indexPosition) {
			restoreTabNames();
			if (mTabNames == null)
				return;
			
			String name = mTabNames.get(indexPosition);
			
			if (name.equalsIgnoreCase(getString(R.string.multievent_picker_main_my_events))) {
				// Here both an absent token and an empty one count as logged out.
				String token = PrefsGlobal.getInstance(getActivity()).get("Sync_token", null);
				if (TextUtils.isEmpty(token)) {
					Intent intent = new Intent(getActivity(), AttendeeAuthentication_Activity.class);
					startActivity(intent);
				}
			}
		}
	}	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    	    	
        // Login or logout is added only when an authorize URL is configured, and addedItem records
        // that so the result is true even if the base menu returns false.
        boolean addedItem = false;
        
        String apiAuthenticationUrl = Settings.getString("API_authorize_url");
    	if (!TextUtils.isEmpty(apiAuthenticationUrl)) {
    		String token = PrefsGlobal.getInstance(this).get("Sync_token", null);
    		// Any stored token shows the logout item; only an absent one shows login.
    		if (token == null) {
                menu.add(R.string.login)
                    .setIcon(R.drawable.ic_login)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	                    @Override
	                    public boolean onMenuItemClick(MenuItem item) {
	                        showLoginPage();	                        
	                        return true;
	                    }
	                })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    		} else {
                menu.add(R.string.logout)
                    .setIcon(R.drawable.ic_logout)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	                    @Override
	                    public boolean onMenuItemClick(MenuItem item) {
	                        logout();	                        
	                        return true;
	                    }
	                })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    		}
                     
           addedItem = true;
    	}    	

        // The base call adds the info and search items after this one, so login or logout comes
        // first in the menu.
        return super.onCreateOptionsMenu(menu) || addedItem;
    }
    

    
    private void showLoginPage() {
    	Intent intent = new Intent(this, AttendeeAuthentication_Activity.class);
    	startActivity(intent);    	
    }
    
    
   
     
    /**
     * Asks for confirmation first, and cancel only dismisses the dialog. On OK the logout is
     * tracked, favorites are wiped and the stored credentials and my-events cache are removed. The
     * activity is then recreated so the menu and tabs are rebuilt from the logged-out state.
     */
    private void logout() {
        // show confirm prompt
        AlertDialog prompt = new AlertDialog.Builder(this)
        .setMessage(R.string.logout_prompt)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        })
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id) {
            	// track
            	AnalyticsUtils.getInstance(MultiEventPickerMain_Activity.this).trackEvent("Multi-Event Picker", "Logout", "", 0);
            	
            	// clear favorites database
            	Favorites.getInstance(MultiEventPickerMain_Activity.this).clearDatabase();
                        
            	PrefsGlobal prefsGlobal = PrefsGlobal.getInstance(MultiEventPickerMain_Activity.this);
            	
                // before logging out, store the last username
                if (prefsGlobal.contains("Sync_username")) {
                    // The username is copied before the removal below deletes it, and is kept
                    // under fav_sync_last_username.
                    String lastUser = prefsGlobal.get("Sync_username", "");
                    prefsGlobal.put("fav_sync_last_username", lastUser);
                }
            	
                // remove the stored login preferences
                prefsGlobal.getSharedPrefs().edit()
                    .remove("Sync_username")
                    .remove("Sync_password")
                    .remove("Sync_token")
                    .remove("Sync_token_expires")
                    .remove("Sync_refresh_token")
                    .remove("PREF_CACHE_MY_EVENTS")
                    .commit();
                
                // show logged out
                Crouton.showText(MultiEventPickerMain_Activity.this, R.string.logout_successful, Style.INFO);
                
                // re-create the activity
                Util.recreateActivity(MultiEventPickerMain_Activity.this, MultiEventPickerMain_Activity.this.getClass());
           }
        })
        .create();

        prompt.show();
    }
	
}
