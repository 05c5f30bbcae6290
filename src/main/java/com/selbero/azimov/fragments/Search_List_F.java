package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.ShowMoreCursorAdapter;
import com.selbero.azimov.adapter.ShowMoreEventAdapter;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Search;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.EventAdapter;
import com.selbero.azimov.view.ViewHolder;

/**
 * Search fragment that shows event, index and venue results in one
 * {@link com.commonsware.cwac.merge.MergeAdapter}, each section with its own header.
 *
 * Any activity that contains this fragment must implement
 * {@link OnEventSelectedListener}, {@link OnVenueSelectedListener} and
 * {@link OnIndexSelectedListener}.
 *
 */
public class Search_List_F extends AbsSearchList_F {
	
    /** @var integer const for loader type */
	private static final int LOADER_EVENTS_ADAPTER = 0;
	
	/** @var integer const for loader type */
	protected static final int LOADER_VENUES_ADAPTER = 1;
    
	/** @var integer const for loader type */
	private static final int LOADER_INDEXES_ADAPTER = 2;

	/** @var the header for events */
	private View mEventsHeader;
   
	/** @var on selected callback for venue */
	protected OnVenueSelectedListener mOnVenueSelectedListener;	
	
	/** @var on selected callback for event */
	private OnEventSelectedListener mOnEventSelectedListener;

	/** @var on selected callback for index */
	private OnIndexSelectedListener mOnIndexSelectedListener;

	/** @var {@link com.selbero.azimov.adapter.ShowMoreEventAdapter} for the events */
    private ShowMoreEventAdapter mEventsAdapter;

    /** @var {@link com.selbero.azimov.adapter.ShowMoreCursorAdapter} for the venues */
    protected ShowMoreCursorAdapter mVenuesAdapter;

    /** @var the header for venues */
    protected View mVenuesHeader;
    
    /** @var the header for indexes */
    private View mIndexesHeader = null;
    
    /** @var {@link com.selbero.azimov.adapter.ShowMoreCursorAdapter} for the indexes */
	protected ShowMoreCursorAdapter mIndexesAdapter = null;

	/**
	 * The top filter to display in
	 */
	private Integer mTopFilterSerial = -1;

	/** @var argument key for the top filter */
	private static final String ARG_TOP_FILTER_SERIAL = "topFilterSerial";
	
    /**
     * Create a new instance restricted to the given top filter
     */
    public static Search_List_F getInstance(int topFilterSerial) {
    	// The top filter is kept in the arguments bundle and also written into the field, which is
    	// -1 when the plain constructor is used.
    	Search_List_F fragment = new Search_List_F();
		fragment.mTopFilterSerial = topFilterSerial;
		Bundle args = new Bundle();
		args.putInt(ARG_TOP_FILTER_SERIAL, topFilterSerial);
		fragment.setArguments(args);
		return fragment;
    }

    /**
     * Overriden method that receives a search text notification and
     * populates the merge adapter
     **/
	@Subscribe
	public void onSearchTextAvailable(SearchTextAvailable event) {
		// The subscriber is declared on this class and forwards to the shared base handling.
		onSearchTextAvailableAbs(event);
	}

	/**
	 * Override method
	 * 
	 * {@inheritDoc}
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) mTopFilterSerial = getArguments().getInt(ARG_TOP_FILTER_SERIAL, mTopFilterSerial);
		// This is a separate hook so subclasses can require fewer listener interfaces than this
		// class does.
		onSearchListAttach(activity);
	}

	/**
     * Keeps the given {@link android.app.Activity} as the
     * selection callback for events, venues and indexes.
     *
     * @param activity an object implementing the
     *                    {@link OnEventSelectedListener}, {@link OnVenueSelectedListener}
     *                    and {@link OnIndexSelectedListener} interfaces
     */
	protected void onSearchListAttach(final Activity activity) {
        // All three casts must succeed. The rethrow names every interface the activity must
        // implement.
        try {
        	mOnEventSelectedListener = (OnEventSelectedListener) activity;
            mOnVenueSelectedListener = (OnVenueSelectedListener) activity;
            mOnIndexSelectedListener = (OnIndexSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEventSelectedListener, OnVenueSelectedListener, OnIndexSelectedListener");
        }
	}

	/**
	 * Abstract {@link #initMergeAdapter(MergeAdapter)} override
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void initMergeAdapter(MergeAdapter searchMergeAdapter) {
		
		// load the events section
		if (Settings.getBoolean("CONFIG_enable_event_search", true)) this.initEventSearch(searchMergeAdapter);

	    // load the index section
		if (Settings.getBoolean("CONFIG_enable_index_search", true)) this.initIndexSearch(searchMergeAdapter);

		// load the venue section
		if (Settings.getBoolean("CONFIG_enable_venue_search", true)) this.initVenueSearch(searchMergeAdapter);

	}
	
	/**
	 * Adds the venue header and adapter
	 * 
	 * @param searchMergeAdapter
	 */
	protected void initVenueSearch(MergeAdapter searchMergeAdapter) {

		// Headers start with a count of 0. onLoadFinished rewrites the title with the real result
		// count.
		mVenuesHeader = getHeader(0, Settings.getString("SEMANTICS_search_venue_header_M", ""));
		searchMergeAdapter.addView(mVenuesHeader);

        // The adapter has no cursor until its loader finishes and swaps one in.
        mVenuesAdapter = new VenueShowMoreAdapter(getActivity());
        searchMergeAdapter.addAdapter(mVenuesAdapter);

	}
	
	/**
	 * Adds the index header and adapter
	 * 
	 * @param searchMergeAdapter
	 */
	private void initIndexSearch(MergeAdapter searchMergeAdapter) {

		mIndexesHeader = getHeader(0, Settings.getString("SEMANTICS_search_index_header_M", ""));
		searchMergeAdapter.addView(mIndexesHeader);

        mIndexesAdapter = new IndexShowMoreAdapter(getActivity());
        searchMergeAdapter.addAdapter(mIndexesAdapter);

	}
	
	/**
	 * Adds the event header and adapter
	 * 
	 * @param searchMergeAdapter
	 */
	private void initEventSearch(MergeAdapter searchMergeAdapter) {

		// set a header for the events "show more" list
		mEventsHeader = getHeader(0, Settings.getString("SEMANTICS_search_event_header_M", ""));
		searchMergeAdapter.addView(mEventsHeader);

		// initialize the "show more" adapter
	    mEventsAdapter = ShowMoreEventAdapter.newInstance(getActivity(), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is null in Search_VenueList_F, which sets only the venue listener,
				// so the click does nothing there.
				if (mOnEventSelectedListener != null) {
					// The event serial is read back from the tag on the clicked row view.
					final int eventSerial = EventAdapter.getEventSerialFromViewTag(v);
					mOnEventSelectedListener.onEventSelected(eventSerial);
				}
			}
		}, mGAPageUri);
	    // The events adapter takes the current mGAPageUri value when it is created.
	    mEventsAdapter.setUseDateTimeFormat(true);
	    searchMergeAdapter.addAdapter(mEventsAdapter);

	}

	/**
	 * Overide base class minimal search length
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected int getMinSearchChars() {
		// Search needs at least 3 characters here. The venue-only subclass lowers this to 0.
		return 3;
	}
	
	/**
	 * Override base to restart all loaders
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void restartLoaders(Bundle bundle) {
		
		// restart the event search	
		if (Settings.getBoolean("CONFIG_enable_event_search", true)) this.getLoaderManager().restartLoader(LOADER_EVENTS_ADAPTER, bundle, this);

		// restart the venue loader notification
		if (Settings.getBoolean("CONFIG_enable_venue_search", true)) this.getLoaderManager().restartLoader(LOADER_VENUES_ADAPTER, bundle, this);
		
		// restart the index search
		if (Settings.getBoolean("CONFIG_enable_index_search", true)) this.getLoaderManager().restartLoader(LOADER_INDEXES_ADAPTER, bundle, this);

	}
	
	/**
	 * Create a loader for the given ID and seach text
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected SqlCursorLoader createLoader(int id, String searchText) {
	
        // An unknown id returns a null loader.
        SqlCursorLoader curLoader = null;	
	    switch(id) {

	        // field the events
	        case LOADER_EVENTS_ADAPTER :
	            // Every section is restricted to the same top filter. The default is -1.
	            curLoader = Search.eventsLoader(this.getActivity(), searchText, mTopFilterSerial);
	        break;
			
			// venues
			case LOADER_VENUES_ADAPTER :
	            curLoader = Search.venuesLoader(this.getActivity(), searchText, mTopFilterSerial);
	        break;
				
			// indexes
			case LOADER_INDEXES_ADAPTER :
	            curLoader = Search.indexesLoader(this.getActivity(), searchText, mTopFilterSerial);
			break;
				
	    }
	    	    
		return curLoader;
	
	}

	/**
	 * Override off load finished to set the results and notify the adapter
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		
		// A loader id only arrives for sections whose enable flag was on. The same flags guard
		// both adapter creation and loader restarts, so the adapter and header used here exist.
		switch(loader.getId()) {
		
			// load the events
			case LOADER_EVENTS_ADAPTER :

	            updateHeaderTitle(cursor.getCount(), mEventsHeader, Settings.getString("SEMANTICS_search_event_header_M", ""));
				// The section is collapsed before the new cursor goes in, so each new search
				// starts with the short "show more" view.
				mEventsAdapter.setExpanded(false);
				mEventsAdapter.swapCursor(cursor);
				
			break;
			
			// load the venues
			case LOADER_VENUES_ADAPTER :

	            updateHeaderTitle(cursor.getCount(), mVenuesHeader, Settings.getString("SEMANTICS_search_venue_header_M", ""));
				mVenuesAdapter.setExpanded(false);
				// the query again for "N more" in ShowMoreList_Activity
				mVenuesAdapter.setSql(((SqlCursorLoader) loader).getSql());
				mVenuesAdapter.swapCursor(cursor);

			break;
			
			// load the indexes
			case LOADER_INDEXES_ADAPTER :

	            updateHeaderTitle(cursor.getCount(), mIndexesHeader, Settings.getString("SEMANTICS_search_index_header_M", ""));
				mIndexesAdapter.setExpanded(false);
				mIndexesAdapter.setSql(((SqlCursorLoader) loader).getSql());
				mIndexesAdapter.swapCursor(cursor);

			break;

		}
		
	}
	
	/**
	 * 
     *	Venue adapter for {@link ShowMoreCursorAdapter}; public static with a Context constructor,
     *	as ShowMoreList_Activity builds it by reflection. Its context is the selection listener.
     */
	public static class VenueShowMoreAdapter extends ShowMoreCursorAdapter {

        public VenueShowMoreAdapter(Context context) {
            super(context, null, null, true);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {

            // view holder
        	ViewHolder vh = (ViewHolder) view.getTag();

        	// venue serial, captured by the click listener
        	final int serial = cursor.getInt(0);

            // get the venue object
            final Venue venue = new Venue(serial);

            // populate
            TextView tv = (TextView) vh.getView(R.id.title);
            tv.setText(venue.name());
            
            tv = (TextView) vh.getView(R.id.subtitle);
            ViewUtil.setTvText(tv, venue.subtitle());

			// image
			ImageView thumb = (ImageView) vh.getView(R.id.thumbnail);
			ImageUtil.populateImageView(context, thumb, venue.picture_url(), R.drawable.placeholder_generic_venue);
			
            // open the venue on click
            view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The serial is captured per bind, so a recycled row opens the venue it was
					// last bound to.
					if (context instanceof OnVenueSelectedListener)
	                	((OnVenueSelectedListener) context).onVenueSelected(serial);
				}
			});
            
            // favorite button
            ViewUtil.configureFavButton(view, venue, (FragmentActivity) context);

        }
	}
    
	/**
     *	Index adapter for {@link ShowMoreCursorAdapter}; public static, as the venue adapter.
     */
	public static class IndexShowMoreAdapter extends ShowMoreCursorAdapter {

        public IndexShowMoreAdapter(Context context) {
            super(context, null, null, true);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            ViewHolder vh = (ViewHolder) view.getTag();

            // Column 0 of the index cursor holds the index serial.
            final int serial = cursor.getInt(0);

            // get the index object
            final Index index = new Index(serial);

            TextView tv = (TextView) vh.getView(R.id.title);
            tv.setText(index.name());

            tv = (TextView) vh.getView(R.id.subtitle);
            ViewUtil.setTvText(tv, index.subtitle());

            // thumb
            ImageUtil.populateImageView(context, (ImageView) vh.getView(R.id.thumbnail), index.picture_url(), R.drawable.placeholder_generic_index);

            // open the index on click
            view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof OnIndexSelectedListener)
	                	((OnIndexSelectedListener) context).onIndexSelected(serial);
				}
			});
            
            // favorite button
            ViewUtil.configureFavButton(view, index, (FragmentActivity) context);

        }
	}

	@Override
	public void initGA() {   	
		// The page URI is the project id followed by "/Search"; it is also handed to the events
		// adapter.
		mGAPageUri = Model.getPid(getActivity())+"/Search";
		mGATrackPage= true;
	}

}
