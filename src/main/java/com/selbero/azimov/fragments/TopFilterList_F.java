package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.selbero.azimov.adapter.TopFiltersDefaultAdapter;
import com.selbero.azimov.interfaces.OnTopFilterSelectedListener;
import com.selbero.azimov.model.TopFilter;

import java.lang.reflect.Constructor;

public class TopFilterList_F extends AzimovList_F {

	private ListAdapter mAdapter;
	// this is used if an activity or fragment want a specific adapter (position/ search...)
	public static final String KEY_ADAPTER_NAME = "adapterName"; 


	private OnTopFilterSelectedListener mListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The hosting activity must implement OnTopFilterSelectedListener, or this cast throws.
		// Set before super, which runs initDataset, where the adapter gets it.
		mListener = (OnTopFilterSelectedListener) getActivity();
		super.onActivityCreated(savedInstanceState);
	}

	protected void initDataset() {
		mCursor = TopFilter.all();

		Bundle b = getArguments();
		if(b != null){
			b.getParcelable("fake");

			// The class must have a public (Context, Cursor, OnTopFilterSelectedListener)
			// constructor. Any failure is printed and the default adapter is used instead.
			String c_str = b.getString(KEY_ADAPTER_NAME);		
			if(c_str != null){
				Class<?> c;
				try {
					c = Class.forName(c_str);
					Constructor<?> constructor = c.getConstructor(Context.class,Cursor.class,OnTopFilterSelectedListener.class);
					mAdapter = (ListAdapter)constructor.newInstance(getActivity(), mCursor, mListener);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		if (mAdapter == null) {
			mAdapter = new TopFiltersDefaultAdapter(getActivity(), mCursor, mListener);
		}
		getListView().setAdapter(mAdapter);
		setListShown(true);
	}
}
