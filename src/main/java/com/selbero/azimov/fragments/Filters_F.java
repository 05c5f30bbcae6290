/*
 * Abstract base for filter screens. It fills a MergeAdapter with a row of top-filter tabs and a
 * category list whose cursor comes from a loader the subclass supplies. The chosen categories are
 * kept by the host activity through CategoriesListener, which onAttach requires. initCategories
 * stores the category serial, which launchCategoriesLoader and refreshCategories pass to
 * onCreateLoader, and onLoadFinished swaps the resulting cursor into the category adapter. A
 * receiver registered in onActivityCreated and unregistered in onDestroy restarts the loader on
 * each category-refresh broadcast. The apply and clear buttons act differently depending on
 * whether the fragment runs as a dialog.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.CategoryForTopFilterAdapter;
import com.selbero.azimov.view.HorizontalTabsView;

import java.util.ArrayList;

public abstract class Filters_F extends AzimovListDialog_F implements LoaderManager.LoaderCallbacks<Cursor> {
	

	/**
	 * Only loader id handled by onCreateLoader; any other id makes it return null.
	 */
	private static final int LOADER_CATEGORIES_ADAPTER = 0;
	
	/**
	 * Any broadcast with this action restarts the categories loader through
	 * mReceiverCategoryRefresh.
	 */
	protected static final String INTENT_ACTION_URI_CATEGORY_REFRESH = "com.selbero.azimov.fragment.Filters_F.INTENT_ACTION_URI_CATEGORY_REFRESH";
	
	private CategoriesListener mCategoriesListener;
	private CategoryForTopFilterAdapter mCategoriesAdapter;
	/**
	 * -1 stands for the "All" tab, which initTopFilterTabs adds with serial -1.
	 */
	private int mTopFilter = -1;
	/**
	 * Set by initCategories before the first load and sent to onCreateLoader in the loader args
	 * under "serial".
	 */
	private int mCategorySerial;
	
	/**
	 * OnCategoryClick adds to and removes from the list returned by getCategories in place, so a
	 * toggle only persists if the implementer returns the list it keeps rather than a new one each
	 * call.
	 */
	public interface CategoriesListener {
		public  ArrayList<Integer> getCategories();
		public void setCategories(ArrayList<Integer> categories);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_filters, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
		getListView().setPadding(10, 10, 10, 10);		

		Button clearBtn = (Button)getView().findViewById(R.id.clear_btn);
		// Set up through a protected method, so subclasses can override what the clear button
		// does.
		setupClearButton(clearBtn);
		Button applyBtn = (Button)getView().findViewById(R.id.apply_btn);
		// In dialog mode the apply button only dismisses and does not call saveFilters; outside a
		// dialog it saves and then finishes the activity.
		if(isDialog())applyBtn.setText(R.string.done);
		applyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isDialog()) {
					getDialog().dismiss();
				}else{
					saveFilters();
					getActivity().finish();
				}
			}
		});
		
        // Registered on the activity, so it must be unregistered in onDestroy to avoid leaking the
        // receiver.
        getActivity().registerReceiver(
        		mReceiverCategoryRefresh ,
    		    new IntentFilter(INTENT_ACTION_URI_CATEGORY_REFRESH)
    		);
        
        
        
        // GA
        String aPid = Model.getPid(getActivity());
        // Builds the analytics page id as pid + "/" + title + "/Filter", using the navigation tab
        // title when the host reports an index of 0 or more, else the activity's own title. For
        // example, index 1 titled "Events" gives pid + "/Events/Filter". The cast requires the
        // host activity to be an Azimov_Activity.
        int tabIndex = ((Azimov_Activity) getActivity()).getTopLevelIndex();
        if ( tabIndex >= 0 ) {
        	aPid += "/" + NavigationTabs.getInstance(getActivity()).getTitle(tabIndex)  + "/Filter";
        } else {
        	aPid += "/" + ((Azimov_Activity) getActivity()).getAzimovTitle() + "/Filter";
        }
        AnalyticsUtils.getInstance( getActivity() ).trackPageView(aPid);
	}

    /**
     * Category refresh broadcast receiver.
     */
    private BroadcastReceiver mReceiverCategoryRefresh = new BroadcastReceiver() {
    		public void onReceive(Context context, Intent intent) {
    			// An IllegalStateException from restarting the loader is swallowed, so a refresh
    			// broadcast cannot crash the fragment.
    			try{ refreshCategories(); }catch (IllegalStateException e) { /* we don't care if it fails */ } 
    		} 
    };

	@Override
	public void onDestroy() {
		try { 
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, for example if onActivityCreated did not run.
			getActivity().unregisterReceiver(mReceiverCategoryRefresh);
		} catch (IllegalArgumentException e) { 
			/* ignore if it wasn't registered */ 
		}
		super.onDestroy();
	}

    protected void setupClearButton(Button clearBtn) {
    		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In dialog mode, clearing is followed by initDataset so the list is rebuilt in
				// place; otherwise the activity is closed.
				clearFilters();
				if(isDialog()) {
					initDataset();
				}else{
					getActivity().finish();
				}
			}
		});
    }
    
    /**
     * The selected top filter.
     */
    protected int getTopFilter() {
    		return mTopFilter ;
    }
    
    /**
     * Init the top filter component.
     * @param adapter
     */
    protected void initTopFilterTabs(MergeAdapter adapter, boolean showTitle) {
    		if (showTitle) {
    			initCategoriesHeader(adapter);
    		}
    		
    		// The tab view is added to the adapter even when there are no top filters, in which
    		// case it has no tabs.
    		HorizontalTabsView filterView = new HorizontalTabsView(getActivity());
        filterView.setOnTabSelectedListener(new HorizontalTabsView.OnTabSelectedListener() {
			@Override
			public void onTabSelected(View v, int serial) {
				// Selecting a tab records its serial and restarts the categories loader. In dialog
				// mode it also saves at once, because the apply button there does not save.
				mTopFilter = serial;
				refreshCategories();
				
				// hack to refresh categories list
				if(isDialog())saveFilters();
			}
		});
        
        // Starts from the stored selection; haveTopFiltersChanged later compares the stored value
        // with mTopFilter.
        mTopFilter = TopFilter.getSelected(getActivity());
        Cursor topFiltersCursor = TopFilter.all();
        if(topFiltersCursor!=null) {
        		// The "All" tab is added only when at least one top filter exists. Each row gives
        		// the serial in column 0 and the label in column 1.
        		if(topFiltersCursor.getCount()>0) {
        			filterView.addTextTab(-1, getActivity().getString(R.string.all), mTopFilter == -1 );
        		}
        		while(topFiltersCursor.moveToNext()){
        			int serial = topFiltersCursor.getInt(0);
        			filterView.addTextTab(
     			   serial, 
     			   topFiltersCursor.getString(1),
     			   mTopFilter == serial
     		   );
        		}
        		// Closed here because this cursor is read once directly and is not managed by a
        		// loader.
        		topFiltersCursor.close();
        }
        adapter.addView(filterView);
    }
    
    protected void initCategoriesHeader(MergeAdapter adapter) {
    		View title = ViewUtil.makeSectionHeaderItem(getActivity(), R.string.filters_categories);
    		adapter.addView(title);
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a message naming the activity when it does not implement
			// CategoriesListener.
			mCategoriesListener = (CategoriesListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CategoriesListener");
		}
	}
    
    protected CategoriesListener getCategoriesListener() {
    		return mCategoriesListener;
    }
    
    /**
     * Get selected categories.
     */
    protected ArrayList<Integer> getCategories() {
    		return mCategoriesListener.getCategories();
    }
    
    /**
     * Set selected categories.
     * @param categories
     */
    protected void setCategories(ArrayList<Integer> categories) {
    		mCategoriesListener.setCategories(categories);
    }
    
    /**
     * Get category serial.
     */
    private int getCategorySerial() {
    		return mCategorySerial;
    }
    
    /**
     * Set the category serial
     * @param categorySerial
     */
    private void setCategorySerial(int categorySerial) {
    		mCategorySerial = categorySerial;
    }
    
    /**
     * Init the categories component.
     * @param adapter
     */
    protected void initCategories(MergeAdapter adapter, int categorySerial) {
    		setCategorySerial(categorySerial);
    		// Starts with a null cursor that onLoadFinished fills. isSelected reads the listener's
    		// live list, so each redraw reflects the current selection.
    		mCategoriesAdapter = new CategoryForTopFilterAdapter(
			   getActivity(),
			   getCategoriesType(),
			   null,
			   new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 OnCategoryClick(v);
					}
			   }
		   ) {
						
			@Override
			protected boolean isSelected(int serial) {
				return getCategories().contains(serial);
			}
			
			@Override
			protected ArrayList<Integer> getCategories() {
				return Filters_F.this.getCategories();
			}
		};
		adapter.addAdapter(mCategoriesAdapter);
		// The adapter is created before the loader starts, so onLoadFinished always has
		// mCategoriesAdapter to swap into.
		launchCategoriesLoader();
    }
    
    /**
     * The on click listener fired when a category is clicked.
     * Toggles the selection of a top level category or opens
     * the sub category filters.
     * 
     * @param v
     */
    protected void OnCategoryClick(View v) {
		// Toggle checkmark for top level categories
		Object tag = v.getTag();
		// Only views tagged with an Integer category serial react; any other tag is ignored.
		if(tag!=null && tag instanceof Integer) {
			final int categorySerial = (Integer) tag;
			View checkmark = v.findViewById(R.id.checkmark);
			// A visible checkmark marks a selectable category, and a click toggles it. Otherwise
			// the row opens SubCategoryFilters_F with the row's serial and title.
			if(checkmark.getVisibility()==View.VISIBLE){
				checkmark.setSelected(checkmark.isSelected()?false:true);
				
				// remove/add category to selection
				if(checkmark.isSelected()) {
					getCategories().add(categorySerial);
				}else {
					// The cast to Integer makes remove(Object) delete the value; for example,
					// serial 5 removes the entry 5, not the element at index 5.
					getCategories().remove((Integer)categorySerial);
				}
				
				// refresh results automatically on large displays
				if(getResources().getBoolean(R.bool.screen_xlarge))
					saveFilters();
			}else{
				SubCategoryFilters_F fragment = new SubCategoryFilters_F();
				Bundle args = new Bundle();
				args.putInt("serial", categorySerial);
				args.putString("name", ((TextView)v.findViewById(R.id.title)).getText().toString());
				fragment.setArguments(args);
				fragment.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		}
    }
    
    /**
     * Launch a Loader for the categories.
     */
    protected void launchCategoriesLoader() {
		Bundle args = new Bundle();
		args.putInt("serial", getCategorySerial());
		// initLoader reuses an existing loader with this id and ignores the new args, so a changed
		// serial only takes effect through refreshCategories.
		getLoaderManager().initLoader(LOADER_CATEGORIES_ADAPTER, args, this);
	}
    
    /**
     * Refresh the categories
     */
    protected void refreshCategories() {
		Bundle args = new Bundle();
		args.putInt("serial", getCategorySerial());
		// restartLoader discards the current loader and queries again with the stored serial.
		getLoaderManager().restartLoader(LOADER_CATEGORIES_ADAPTER, args, this);
	}
    
	/**
	 * Get a cursor loader specific for the categories.
	 * 
	 * @param categorySerial
	 */
	protected abstract SqlCursorLoader getCategoriesCursorLoader(int categorySerial);
	
	/**
	 * Get the type of the category
	 */
	protected abstract String getCategoriesType();
	
	/**
	 * Have the categories changed.
	 * @param context
	 */
	protected abstract boolean haveCategoriesChanged(Context context);

	protected abstract ArrayList<Integer> getCategoriesSelectedFromPreferences();

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SqlCursorLoader loader = null;
		switch (id) {
		case LOADER_CATEGORIES_ADAPTER:
			int categorySerial = args.getInt("serial");
			// The subclass builds the loader for the serial taken from the args.
			loader = getCategoriesCursorLoader(categorySerial);
			break;
		default:
			;
		}
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The new cursor replaces the adapter's cursor, which redraws the category rows.
		mCategoriesAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
			
	/**
	 * Cancel the filter changes and reset to the initial state.
	 */
	public abstract void clearFilters();
	
	/**
	 * Save the filters and trigger a model change.
	 */
	public abstract void saveFilters();
	
	/**
	 * Have the filters changed.
	 */
	public abstract boolean haveFiltersChanged();
	
	/**
	 * Sent a broadcast. 
	 * The app should refresh it's data.
	 */
	public abstract void sendDataChangedBroadcast();
	
	/**
	 * Have the top filters changed.
	 * @param context
	 */
	protected boolean haveTopFiltersChanged(Context context) {
		// True only when the "CONFIG_filter_screen_filter_top_filter" setting is enabled and the
		// stored top filter differs from the tab selected here.
		return Settings.getBoolean("CONFIG_filter_screen_filter_top_filter", false) && TopFilter.getSelected(context)!=getTopFilter();
	}
	
	/**
	 * Notify data set changed for the parent.
	 */
	protected void notifyDataSetChanged() {
		ListAdapter adapter = getListView().getAdapter();
		// Does nothing unless the list's adapter is a MergeAdapter.
		if(adapter!=null && adapter instanceof MergeAdapter && adapter!=null) {
			((MergeAdapter)adapter).notifyDataSetChanged();
		}
	}
    
}
