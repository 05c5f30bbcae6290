/*
 * Shows a selectable list of Pid events, first from a local serialized cache and then from a web
 * refresh, and reports each tapped item to the hosting activity. onAttach takes the host as the
 * selection listener, onCreate builds a PidAdapter over the shared mItems list, and initDataset
 * wraps that adapter, behind an image header, in a MergeAdapter. onActivityCreated starts
 * loadPidList, which shows any cached list at once, then fetches from the web, saves the result to
 * the cache and posts the UI update back with runOnUiThread. Whether the cache load succeeded
 * decides how a failed refresh is reported, either as an alert banner over the cached list or as
 * the list's empty text.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnPidListLoadedListener;
import com.selbero.azimov.model.Cache;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ViewUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;

/**
 * Fragment implementation for Multi-Event Picker Screen (Multi-Event Activity)
 */
public class MultiEventPicker_F extends AzimovList_F {

    public static final String TAG = "MultiEventPicker_F";

    //caching constants
    private static final String CACHE_FILE_PID_LIST = "pidListCacheFile";

    /**
     * Reads mItems directly, since the constructor is given the same list instance, so setEvents
     * only has to refill mItems and notify.
     */
    PidAdapter mAdapter;
    /**
     * Null when the host activity does not implement the interface, in which case row taps are
     * ignored.
     */
    AbsMultiEventPicker_F.OnPidSelectedListener mOnPidSelectedListener;
    ArrayList<Pid> mItems = new ArrayList<Pid>();
    /**
     * Set by loadPidList before any refresh result arrives, and read by showUpdateErrorMsg to
     * choose between an alert banner and the empty text.
     */
    private boolean mLoadFromFileSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new PidAdapter(getActivity(), mItems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnPidSelectedListener != null) {
                    // The Pid is placed in the row's tag by PidAdapter.getView, so each row view
                    // carries its own item.
                    Pid pid = (Pid) v.getTag();
                    if (pid != null) {
                        mOnPidSelectedListener.onPidSelected(pid);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays visible until updateMultiEventPicker or showUpdateErrorMsg changes the list state.
        setEmptyText(getString(R.string.loading));

        loadPidList();
    }

    private void loadPidList() {

        // Stays null if reading the cache throws or finds nothing, and either case counts as a
        // failed cache load.
        ArrayList<Pid> pidList = null;
        try {
            pidList = (ArrayList<Pid>) Cache.getSerializable(getActivity(), CACHE_FILE_PID_LIST, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pidList == null) {
            mLoadFromFileSuccess = false;
        } else {
            mLoadFromFileSuccess = true;
            // Cached rows appear before the network is checked, so a failed refresh still leaves
            // the last saved list on screen.
            updateMultiEventPicker(pidList);
        }

        if (!NetworkUtil.isInternetConnected(getActivity())) {
            showUpdateErrorMsg();
        } else {
            // Runs even after a cache hit, so the cached list is replaced whenever the web call
            // succeeds.
            XomoAPI.getPidListFromWeb(
                    getActivity(),
                    getString(R.string.cid),
                    new OnPidListLoadedListener() {

                        @Override
                        public void onPidListLoaded(final ArrayList<Pid> list) {
                            //cache pid list
                            Cache.saveSerializable(
                                    MultiEventPicker_F.this.getActivity(),
                                    list,
                                    CACHE_FILE_PID_LIST
                                    , false);
                            //show pid list
                            Activity activity = MultiEventPicker_F.this.getActivity();
                            // The fragment may have been detached by the time the callback
                            // arrives, so the UI update is skipped when there is no activity.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMultiEventPicker(list);
                                    }
                                });

                            }

                        }

                        @Override
                        public void onPidListLoadFailed(String fault) {
                            Activity activity = MultiEventPicker_F.this.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateErrorMsg();
                                    }
                                });
                            }
                        }
                    });
        }

    }

    /**
     * If the cache had data, a banner keeps the stale list visible; if not, the message becomes
     * the empty text, so the user does not see a list that stays on "loading".
     */
    private void showUpdateErrorMsg() {
        //load error
        if(mLoadFromFileSuccess){
            //show user that we cannot update compared to the cached data
            Crouton.showText(
                    getActivity(),
                    R.string.multievent_picker_update_error_msg,
                    Style.ALERT);
        }else{
            //show an error in high level.
            //possibly the first user open
            //and we don't have any cache
            setEmptyText(getString(R.string.multievent_picker_update_error_msg));
        }
    }

    private void updateMultiEventPicker(ArrayList<Pid> pidList) {
        setEvents(pidList);
        // An empty list from either the cache or the web swaps the loading text for the empty-list
        // message.
        if (pidList.size() <= 0) {
            setEmptyText(getString(R.string.multievent_picker_empty_msg));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with ClassCastException when the host does not implement the listener, which
            // is logged rather than rethrown.
            mOnPidSelectedListener = (AbsMultiEventPicker_F.OnPidSelectedListener) activity;
        } catch (ClassCastException e) {
            Logger.e(TAG, "Hosting activity needs to implement OnPidSelectedListener");
            mOnPidSelectedListener = null;
        }
    }

    /**
     * Depends on mAdapter already existing, which onCreate takes care of.
     */
    @Override
    protected void initDataset() {
        //add header
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.multievent_header);
        iv.setAdjustViewBounds(true);
        // The header takes the list's first position ahead of the merged adapter rows.
        getListView().addHeaderView(iv);
        //use a mergeAdapter for the list contents
        final MergeAdapter adapter = new MergeAdapter();
        adapter.addAdapter(mAdapter);
        // through the list fragment, which then shows its list instead of its progress view
        setListAdapter(adapter);
    }

    /**
     * Copies the given items into mItems instead of keeping the caller's list, so later changes to
     * pidList do not reach the adapter.
     */
    public void setEvents(ArrayList<Pid> pidList) {
        mItems.clear();
        mItems.addAll(pidList);
        mAdapter.notifyDataSetChanged();
    }

    private static class PidAdapter extends ArrayAdapter<Pid> {
        ArrayList<Pid> mItems;
        LayoutInflater mInflater;
        View.OnClickListener mOnItemSelectedListener;

        public PidAdapter(Context context, ArrayList<Pid> objects, View.OnClickListener listener) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter default.
            super(context, 0, objects);
            mItems = objects;
            mInflater = LayoutInflater.from(context);
            this.mOnItemSelectedListener = listener;
        }

        @Override
        public Pid getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View convertViewActual;

            // Rows are inflated and wrapped in margins only once; recycled views come back already
            // wrapped.
            if (convertView == null) {
                View view = mInflater.inflate(R.layout.row_2lines, null, false);
                convertViewActual = ViewUtil.addMargin(
                        getContext(),
                        view,
                        10,
                        20,
                        10,
                        20);

            } else {
                convertViewActual = convertView;
            }

            final TextView line1 = (TextView) convertViewActual.findViewById(R.id.title);
            final TextView line2 = (TextView) convertViewActual.findViewById(R.id.subtitle);

            Pid p = getItem(position);
            if (p != null) {
                // The tag and click listener are set again for each position, because a recycled
                // view still holds its previous item.
                convertViewActual.setTag(p);
                convertViewActual.setOnClickListener(mOnItemSelectedListener);
                String title = "";
                // For an inactive Pid (active == 0) with title "X", the row reads "<coming soon
                // text> - X"; an active one shows just "X".
                if(p.getActive() == 0){
                    title = getContext().getString(R.string.multievent_coming_soon) + " - ";
                }
                if (p.getTitle() != null) {
                    title = title + p.getTitle();
                }
                line1.setText(title);
                // The start date is reformatted from "yyyy-MM-dd HH:mm:ss" to "MMM dd, yyyy" and
                // followed by " - " and the city when there is one.
                String subTitle = DateUtil.convertFormat(p.getStart_date(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy") + " - ";
                if (p.getCity() != null) {
                    subTitle = subTitle + p.getCity();
                }
                line2.setText(subTitle);
            }
            ImageView thumbnail = (ImageView)convertViewActual.findViewById(R.id.thumbnail);
            // These rows never show a thumbnail, so it is hidden on every bind.
            thumbnail.setVisibility(View.GONE);

            return convertViewActual;
        }
    }
}
