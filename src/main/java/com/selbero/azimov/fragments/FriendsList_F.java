/*
 * Shows the friends who share their schedules, or a prompt to turn sharing on when it is off.
 * initDataset builds a MergeAdapter. With sharing off it holds only the activation view. With
 * sharing on it holds a disable toggle, a separator, an invite row, a section header and the
 * FriendAdapter, then runs a sync, after which the loader fills the adapter's cursor. Turning
 * sharing on or off goes through ShareMySchedule behind a non-cancelable progress dialog, and on
 * success rebuilds the list by calling initDataset again. When an event serial arrives in the
 * arguments, the loader lists friends for that event instead of all sharing friends.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.InviteFriends_Activity;
import com.selbero.azimov.MyFriendSchedule_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.FacebookUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

public class FriendsList_F extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Action of the broadcast sent after sharing has been switched off.
     */
    public static final String INTENT_SHARE_MY_SCHEDULE_DISABLED = "com.selbero.azimov.FriendsList_F.INTENT_SHARE_MY_SCHEDULE_DISABLED";
    /**
     * Preferences key whose mere presence marks the post-to-Facebook prompt as already shown.
     */
    private static final String PREF_POST_FACEBOOK_POPUP_SHOWN = "pref_post_facebook_popup_shown";

    protected FriendAdapter mFriendAdapter;
    /**
     * -1 when the arguments carry no "key_event_serial". onCreateLoader only treats values above 0
     * as an event, so 0 also lists all sharing friends.
     */
    private int mEventSerial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && getArguments().containsKey("key_event_serial"))
        {
            mEventSerial = getArguments().getInt("key_event_serial");
        }
        else
        {
            mEventSerial = -1;
        }
    }

    
    
    /**
     * Called again after activation and after disabling. Each call builds a new MergeAdapter and
     * replaces the list adapter, so earlier header views are dropped.
     */
    @Override
    protected void initDataset() {
        initGA();
        
        LayoutInflater inflater = getLayoutInflater(getArguments());
        MergeAdapter mergeAdapter = new MergeAdapter();
        
        // With sharing off, no adapter or loader is set up and the list shows only the activation
        // view at once.
        if(!ShareMySchedule.isEnabled(getActivity())){
            mergeAdapter.addView(getActivateView(inflater));

            setListAdapter(mergeAdapter);
            setListShown(true);
        }else{
            initAdaptater();
            
            addHeaders(mergeAdapter, inflater);

            mergeAdapter.addView(ViewUtil.makeListHeaderItem(getActivity(), R.string.share_my_sched_facebook_friends));
            mergeAdapter.addAdapter(mFriendAdapter);
            setListAdapter(mergeAdapter);
            
            // The list stays hidden until the sync ends and the loader delivers. After a failed
            // sync the loader still runs, so the locally stored friends are shown.
            setListShown(false);
            
            ShareMySchedule.getInstance(getActivity()).sync(getActivity(), new ShareMySchedule.OnFriendsScheduleSynced() {
                
                @Override
                public void onSuccess() {
                    Activity activity = getActivity();
                    // The fragment may have been detached while the sync ran; without an activity
                    // there is nothing to load into.
                    if (activity == null) {
                        return;
                    }
                    // The loader is restarted on the UI thread because the sync callback's thread
                    // is not guaranteed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launchLoader();
                        }
                    });
                    
                }
                
                @Override
                public void onFail(String reason) {
                    // the locally stored friends are shown, as after a sync
                    onSuccess();
                }
            });
        }
        
    }

    private View getActivateView(LayoutInflater inflater) {
        View activateView = inflater.inflate(R.layout.fragment_share_my_sched_activate, null);
        Button connectFacebook = (Button)activateView.findViewById(R.id.connect_facebook);
        connectFacebook.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                connectFacebook();
            }
        });
        
        return activateView;
    }
    
    /**
     * Does nothing when there is no internet connection. On either outcome the dialog is
     * dismissed, and only success rebuilds the list.
     */
    private void connectFacebook() {
        if(NetworkUtil.internetConnected(getActivity())){
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            ShareMySchedule.getInstance(getActivity()).activate(getActivity(), new ShareMySchedule.OnShareMyScheduleActivated() {
                
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    onShareMyScheduleEnabled();
                }

                @Override
                public void onFail(String reason) {
                    progressDialog.dismiss();
                }
            });
        }
    }
    
    private void onShareMyScheduleEnabled(){
        final Activity activity = getActivity();
        // Skipped when the fragment is detached or its activity is closing, since both the rebuild
        // and the prompt need a live activity.
        if(activity == null || activity.isFinishing()){
            return;
        }
        
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Rebuilding first swaps the activation view for the friend list before the prompt
                // appears.
                initDataset();
                
                Prefs prefs = Prefs.getInstance(activity);
                // The prompt is offered once per install: the key is written right after show(),
                // whatever button the user then picks.
                if(!prefs.contains(PREF_POST_FACEBOOK_POPUP_SHOWN)){
                    View promptView = View.inflate(activity, R.layout.share_my_sched_activated_prompt, null);
                    AlertDialog.Builder prompt = new AlertDialog.Builder(activity);
                    prompt.setView(promptView);
                    prompt.setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    prompt.setNegativeButton(getString(R.string.share_my_sched_activated_post_to_facebook), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The toast is posted to the UI thread because the post's finish
                            // callback may arrive on another thread.
                            FacebookUtil.postShareMySchedule(activity, new IOnFinishListener() {
                                
                                @Override
                                public void onFinish(boolean success) {
                                    final String toastText;
                                    if(success){
                                        toastText = getString(R.string.share_my_sched_post_success);
                                    }else{
                                        toastText = getString(R.string.share_my_sched_post_fail);
                                    }

                                    activity.runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    
                    prompt.create();
                    prompt.show();
                    prefs.put(PREF_POST_FACEBOOK_POPUP_SHOWN, 1);
                }
            }
        });
    }

    
    /**
     * Header rows placed above the friend list; subclasses may override to change them.
     */
    protected void addHeaders(MergeAdapter mergeAdapter, LayoutInflater inflater) {
        mergeAdapter.addView(getDisableToggleView(inflater));
        mergeAdapter.addView(ViewUtil.makeListSeparatorItem(getActivity()));
        mergeAdapter.addView(getInviteToShareView(inflater));
    }

    protected View getDisableToggleView(LayoutInflater inflater){
        View disableToggleView = inflater.inflate(R.layout.share_my_sched_toggle, null);
        Button switchOffBtn = (Button)disableToggleView.findViewById(R.id.share_my_sched_toggle_btn);
        switchOffBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // Same pattern as activation: no network means no action, and the dialog blocks
               // input until the disable call answers.
               if(NetworkUtil.internetConnected(getActivity())){
                   final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                   progressDialog.setMessage(getString(R.string.loading));
                   progressDialog.setCancelable(false);
                   progressDialog.show();
                   
                   ShareMySchedule.getInstance(getActivity()).disable(getActivity(), new ShareMySchedule.OnShareMyScheduleDisabled() {
                    
                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        onShareMyScheduleDisabled();
                    }
                    
                    @Override
                    public void onFail(String reason) {
                        progressDialog.dismiss();
                    }
                });
               }
            }
        });
        
        return disableToggleView;
    }
    
    private void onShareMyScheduleDisabled(){
        final Activity activity = getActivity();
        if(activity == null || activity.isFinishing()){
            return;
        }
        
        // Other components are told by broadcast before the list is rebuilt from the current
        // sharing state.
        activity.sendBroadcast(new Intent(INTENT_SHARE_MY_SCHEDULE_DISABLED));
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                initDataset();
            }
        });
    }

    protected View getInviteToShareView(LayoutInflater inflater){
        View inviteToShareView = inflater.inflate(R.layout.share_my_sched_invite, null);
        inviteToShareView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InviteFriends_Activity.launchActivity(getActivity());
            }
        });
        
        return inviteToShareView;
    }
    
    /**
     * Text for the row appended when the loader returns no friends; subclasses may override it.
     */
    protected String getEmptyText(){
        return getString(R.string.share_my_sched_no_friend);
    }

    /**
     * The adapter starts without a cursor; onLoadFinished supplies it. Each row's tag must hold
     * the ShareMySchedule.Friend that the click handler opens.
     */
    protected void initAdaptater() {
        mFriendAdapter = new FriendAdapter(getActivity(), null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareMySchedule.Friend friend = (ShareMySchedule.Friend)v.getTag();
                MyFriendSchedule_Activity.launchActivity(getActivity(), friend);
                
            }
        });
    }
    
    /**
     * restartLoader with id 0 drops any earlier load, so each sync produces a fresh query instead
     * of reusing a cached cursor.
     */
    private void launchLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // For example, a serial of 42 loads the friends linked to that event; -1 or 0 loads
        // everyone who shares.
        return mEventSerial > 0 ? ShareMySchedule.getInstance(getActivity()).getFriendsByEventCursorLoader(getActivity(), mEventSerial) :
            ShareMySchedule.getInstance(getActivity()).getFriendsWhoShareCursorLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter takes the new cursor; swapCursor leaves closing the old one to the loader.
        mFriendAdapter.swapCursor(data);
        
        // An empty result adds a padded text row to the merge adapter under the friends section.
        if (data.getCount() == 0) {
            TextView emptyView = new TextView(getActivity());
            int dpPixel = Util.dpToPixel(getActivity(), 10);
            emptyView.setPadding(dpPixel, dpPixel, dpPixel, dpPixel);
            emptyView.setText(getEmptyText());

            ((MergeAdapter) getListAdapter()).addView(emptyView);
        }
        
        // The fade animation is used only while the fragment is resumed; otherwise the list
        // appears at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }
    
    @Override
    protected void initGA() {
        // Page id for analytics: the value from Model.getPid, a slash, then the activity title.
        // The cast requires the host to be an Azimov_Activity.
        mGAPageUri = Model.getPid(getActivity()) + "/" + ((Azimov_Activity)getActivity()).getAzimovTitle();
        mGATrackPage = true;
    }
}
