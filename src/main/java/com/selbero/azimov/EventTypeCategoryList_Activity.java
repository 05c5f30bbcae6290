/*
 * Shows event type categories and drills down when one is selected, and also hosts an attendee
 * login flow. The login dialog collects credentials, stores them with AttendeeSyncApi and starts a
 * sync, while a progress dialog that cannot be cancelled is shown. The activity is registered as
 * the sync result listener. On success the progress dialog is hidden and AttendeeList_Activity
 * opens; on failure only the dialog is hidden.
 */
package com.selbero.azimov;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selbero.azimov.fragments.IndexCategoryList_F;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.services.AttendeeSyncApi;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

public class EventTypeCategoryList_Activity extends Azimov_Activity implements
		OnCategorySelectedListener, AttendeeSyncApi.ResultListener {
	@SuppressWarnings("hiding")
    public static final String TAG = "EventTypeCategoryList_Activity";

	// Dialog IDS
    public static final int DIALOG_ATTENDEE_LOGGIN = 0;
    /**
     * These are the ids of the managed dialogs that onCreateDialog builds and showDialog displays.
     */
    public static final int DIALOG_PROGRESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!requiresInit) {
			setContentView(R.layout.fragments_activity);
			
			Bundle extras = getIntent().getExtras();

            if (savedInstanceState == null) {
                FragmentTransaction t = getFragmentTransaction();

                Fragment f = getContentFragment();

                f.setArguments(extras);


                t.add(R.id.layout, f);
                t.commit();
                // Registers this activity with the AttendeeSyncApi singleton as its result
                // listener. onDestroy removes it.
                AttendeeSyncApi.getInstance().register(this);
			}

			// In landscape on dual-pane devices the right pane is shown, and the second top bar
			// and the footer tab bar are hidden.
			if (getResources().getBoolean(R.bool.dualPane)
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				findViewById(R.id.layoutright).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_topbar2).setVisibility(View.GONE);
				findViewById(R.id.layout_footer_tabbar).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AttendeeSyncApi.getInstance().unRegister(this);
	}

	protected Fragment getContentFragment() {
		return Util.getFragmentFromString(Settings.getString("class_fragment_event_type_category_list"), IndexCategoryList_F.class);
	}

	@Override
	public void onCategorySelected(long id, boolean allEventsInParent) {
		// The id is cast to int for both the category lookup and the serial extra. For example, a
		// category with children and allEventsInParent false opens another level of this activity.
		// A leaf category, or allEventsInParent true, opens IndexList_Activity for that serial.
		Category c = new Category("event_type_category",
				(int) id);
		Class<?> clazz;

		if (c.hasChildren() && !allEventsInParent) {
			clazz = EventTypeCategoryList_Activity.class;
		} else {
			clazz = IndexList_Activity.class;
		}

		Intent intent = new Intent(this, clazz);
		intent.putExtra(Category.KEY_SERIAL, (int) id);
		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ATTENDEE_LOGGIN:
                LayoutInflater factory = LayoutInflater.from(this);
                final View view = factory.inflate(R.layout.sync_login, null);
                final EditText input_username = (EditText) view.findViewById(R.id.sync_username);
                final EditText input_password = (EditText) view.findViewById(R.id.sync_password);
                final EditText input_token = (EditText) view.findViewById(R.id.sync_conf_code);
                View confCodeLayout = view.findViewById(R.id.confCodeLayout);
        		// The confirmation code field appears only when CONFIG_login_use_confirmation is
        		// on. Its text is still read and saved either way.
        		if (Settings.getBoolean("CONFIG_login_use_confirmation", false)) {
        			confCodeLayout.setVisibility(View.VISIBLE);
        		} else {
        			confCodeLayout.setVisibility(View.GONE);
        		}
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.login_to_your_account);
                builder.setView(view);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Without an internet connection only an info message is shown, and
                    	// nothing is saved or synced.
                    	if (!NetworkUtil.isInternetConnected(getBaseContext())) {
                    		Crouton.showText(EventTypeCategoryList_Activity.this, R.string.internet_connection_required, Style.INFO);
                    		return;
                    	}
                    	String username = input_username.getText().toString();
                    	String password = input_password.getText().toString();
                    	String token = input_token.getText().toString();
                    	// The progress dialog cannot be cancelled, so only onGetAttendeeSuccess or
                    	// onGetAttendeeFailure dismisses it. The credentials are saved before the
                    	// sync starts.
                    	showDialog(DIALOG_PROGRESS);
                    	AttendeeSyncApi.getInstance().saveCreds(EventTypeCategoryList_Activity.this, username, password, token);
                        AttendeeSyncApi.getInstance().startSync(EventTypeCategoryList_Activity.this, EventTypeCategoryList_Activity.this);
                    }
                });
                dialog = builder.create();
                break;

            case DIALOG_PROGRESS:
                // The search key is blocked by returning false, so that it cannot interrupt the
                // spinner.
                ProgressDialog progressDialog = new ProgressDialog(this){
                    @Override
                    public boolean onSearchRequested() {
                        return false;
                    }
                };
                dialog = progressDialog;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                break;

            default:
                // An unknown id yields a null dialog.
                break;
        }

        return dialog;
    }
	
	@Override
    public void onGetAttendeeSuccess() {
    	//Hide dialog -> new activity
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dismissal is posted to the UI thread, while the next activity is started
				// directly from the calling thread.
				dismissDialog(DIALOG_PROGRESS);
			}
		});
        Intent intent = new Intent(this, AttendeeList_Activity.class);
        startActivity(intent);
    }

    @Override
    public void onGetAttendeeFailure() {
    	//Hide progress dialog
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog(DIALOG_PROGRESS);
			}
		});
    }
}
