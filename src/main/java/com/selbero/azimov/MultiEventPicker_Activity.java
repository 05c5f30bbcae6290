/*
 * Provides the shared base for the picker screens: it applies the theme, layout and branded action
 * bar, and registers a receiver so that an ACTIVITY_KILL broadcast finishes the activity. It
 * implements the fragment callbacks, turning a picked event into a details screen, a launch
 * request into either an external app or a reload of this app, and a category into a category
 * screen. Its options menu holds an optional info item and a search item, and Home finishes the
 * activity. The subclasses shown call super.onCreate before adding their own fragments into the
 * layout set here.
 */
package com.selbero.azimov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.fragments.AbsMultiEventPicker_F;
import com.selbero.azimov.fragments.PidDetails_F;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.Util;

/**
 * Base activity for the multi-event picker.
 */
public class MultiEventPicker_Activity extends SherlockFragmentActivity  implements AbsMultiEventPicker_F.OnPidSelectedListener, 
						     		 						   AbsMultiEventPicker_F.OnCategorySelectedListener, PidDetails_F.OnLaunchPidSelectedListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so that the inflated views use it.
		setTheme(R.style.Theme_AzimovTheme_Light);
		
		setContentView(R.layout.fragments_activity);
		
		getSupportActionBar().setTitle(getString(R.string.multievent_detail_title_events));
		
		// The icon and hidden title apply only when a drawable named multievent_icon is found,
		// meaning the id is above zero.
		int id = Util.getResourceId(this, "drawable", "multievent_icon");
		if (id > 0) {
			getSupportActionBar().setIcon(id);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		// Looks up the platform's action bar title view id so the custom font can be applied; when
		// the id is not found the default font stays.
		int actionBarTitleViewId = Resources. getSystem().getIdentifier("action_bar_title", "id", "android"); 
		if (actionBarTitleViewId > 0) {
			TextView titleText = (TextView) findViewById(actionBarTitleViewId);
			CustomFont.getInstance(this).applyfont(titleText);
		}
		
		// register a broadcast receiver to kill this activitiy
    	registerReceiver(mReceiverActivityFinish, new IntentFilter("com.selbero.azimov.Azimov_Activity.ACTIVITY_KILL"));
	}
	
	
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; it is caught so that super.onDestroy still runs.
			unregisterReceiver((mReceiverActivityFinish));			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}		
		super.onDestroy();
	}
	
	
	/**
     * Broadcast receiver to listen to the 
     * INTENT_ACTION_ACTIVITY_KILL broadcast message. When a message's 
     * received then the activity will be destroyed.
     */
    private BroadcastReceiver mReceiverActivityFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { 			
        	finish();
        }
	};
	

	
	/**
	 * Show the details page for the given pid 
	 */
	@Override
	public void onPidSelected(Pid pid) {		
		Bundle args = new Bundle();
		// The pid is passed serialized under the details fragment's extra key, and
		// PidDetails_Activity hands these extras unchanged to its fragment.
		args.putSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", pid);

        Intent intent = new Intent(this, PidDetails_Activity.class);
    	intent.putExtras(args);
    	startActivity(intent);
	}
	
	/**
	 * Launch the given pid: its store app if it has one, otherwise load it in this app
	 */
	@Override
	public void onLaunchPid(Pid pid) {
		// The store link is used as a package name: an installed app is launched, otherwise the
		// store listing is opened through Util.openInMarket.
		String intentClass = pid.getStore_link();
		if (!TextUtils.isEmpty(intentClass)) {
    		Intent intent = getPackageManager().getLaunchIntentForPackage(intentClass);
	 	    if (intent != null) {
	 	    	startActivity(intent);
	 	    } else {
	 	    	Util.openInMarket(this, intentClass);
	 	    }
    	} else {
	    	// Without a store link the pid is saved as current, Loader is started, and
	    	// ACTIVITY_KILL is broadcast with the include-first-class flag; this activity listens
	    	// for that action, so it finishes too.
	    	Model.setPid(this, pid.getId());
	    	Intent intent2 = new Intent(this, Loader.class);
	    	startActivity(intent2);
	    	
	    	Intent intent3 = new Intent("com.selbero.azimov.Azimov_Activity.ACTIVITY_KILL");
	    	intent3.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_ACTION_KILL_INCLUDE_FIRST_CLASS", true);
	    	sendBroadcast(intent3);
    	}
	}
	
	
	/**
	 * Show the given category
	 */
	@Override
	public void onCategorySelected(int categoryNoIndex) {
		// Does nothing when the JSON setting is off. Otherwise the date, distance and name sort
		// labels go under KEY_ARRAY_NAMES, the same key the main tabs use for their labels.
		if (Settings.getBoolean("CONFIG_multievent_use_json", true)) {
			Bundle args = new Bundle();
			args.putInt("EXTRA_CATEGORY", categoryNoIndex);
			args.putStringArray("KEY_ARRAY_NAMES", new String[] {
    			CachePidTable.SORT.DATE.getDisplayName(),
    			CachePidTable.SORT.DISTANCE.getDisplayName(),
    			CachePidTable.SORT.NAME.getDisplayName()
			});
			
			Intent intent = new Intent(this, MultiEventPickerCategory_Activity.class);
	    	intent.putExtras(args);
	    	startActivity(intent);
		}
	}
	
	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  
		  	// info section
		    if (!TextUtils.isEmpty(getString(R.string.CONFIG_multievent_about_class))) {    		
	            // The info item appears only when an about-class name is configured, and that
	            // class is resolved from the string only when the item is tapped.
	            menu.add(R.string.info)
	                .setIcon(R.drawable.ic_multievent_about)
	                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		                @Override
		                public boolean onMenuItemClick(MenuItem item) {
		                    // create and switch to the class
		                	Intent intent = new Intent(getBaseContext(), Util.getClassFromString(getString(R.string.CONFIG_multievent_about_class)));
		                	startActivity(intent);
		                    return true;
		                }
		            })
	                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);    
	        }	    	       
	    	
	        // show search
	    	MenuItem menuItem = menu.add(R.string.Search).setIcon(R.drawable.ic_btn_search)
	                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	                    @Override
	                    public boolean onMenuItemClick(MenuItem item) {
	                    	Intent intent = new Intent(getBaseContext(), MultiEventPickerSearch_Activity.class);
	                        startActivity(intent);
	                        return true;
	                    }
	                });                
	    	
	    	// if configured, show the search item with its text
	        if (Settings.getBoolean("CONFIG_actionbar_show_search_text", 
	        		false)) {
	        	// The search item is always added; the setting only adds its text label next to
	        	// the icon.
	        	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | 
	            		MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	        } else {
	        	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        }
	            
	        return true;
	   }
	
	 
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home finishes the activity through onHomeAsUpSelected, and every item is still passed on
	    // to super.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	onHomeAsUpSelected();
	        break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	
	private void onHomeAsUpSelected() {
		finish();
	}	

}
