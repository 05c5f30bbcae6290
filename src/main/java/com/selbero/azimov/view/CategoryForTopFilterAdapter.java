/*
 * Cursor-backed row adapter for a category filter list, where each row is either a leaf category
 * with a checkmark or a parent summarising how many of its children are selected. newView inflates
 * the checkable row and attaches the shared click listener. bindView reads the row's fields by
 * column position, tags the view with the category serial and fills the widgets. Subclasses supply
 * the selection state through isSelected and getCategories.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;

public  abstract  class  CategoryForTopFilterAdapter  extends RowAdapter {
	
	private static final String TAG = "CategoryForTopFilterAdapter";
	private final View.OnClickListener item_click_listener_;
	
	private String mType;
	

	public CategoryForTopFilterAdapter(final Context context, String type, Cursor cur, View.OnClickListener item_click_listener) {
		super(context, cur);
		mType = type;
		item_click_listener_ = item_click_listener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.row_1or2lines_checkable, parent, false);
			v.setOnClickListener(item_click_listener_);
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText("Loading...");
		} catch (Throwable e) {
			Logger.e("CategoryForTopFilterAdapter.newView()", e.toString());
			v = null;
		}
		return v;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final ImageView thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
		thumbnailIV.setVisibility(View.VISIBLE);
		final TextView categoryNameTV = (TextView) view.findViewById(R.id.title);
		final View checkmarkView = view.findViewById(R.id.checkmark);
		final TextView selectionView = (TextView) view.findViewById(R.id.selection);
		
		// Columns are read by position: 0 serial, 1 skipped, 2 name, 3 picture URL, 4 skipped, 5
		// child count, 6 selected child count. The cursor's projection must keep this order.
		int  column = 0;
		final int  serial = cursor.getInt(column++);
		cursor.getInt(column++);
		final String  name = cursor.getString(column++);
		final String  pictureUrl = cursor.getString(column++);	
		// column 4 is not used here
		column++;
		final int  nbChildren = cursor.getInt(column++);
		final int  nbChildrenSelected = cursor.getInt(column++);
		
		// The serial is stored boxed as an Integer, so code holding the clicked row can read it
		// back.
		view.setTag(Integer.valueOf(serial));
		
      		   // The Runnable is run at once on the calling thread, so every widget is filled
      		   // before bindView returns.
      		   new Runnable() { 
                     public void run() { 
	     
            	    	populateImageView(context, thumbnailIV, pictureUrl, R.drawable.placeholder_generic);
            		
            			populateTextView(categoryNameTV, name);
            			
            			// A category with no children is a leaf: its checkmark shows its own
            			// selection state and the summary text is hidden.
            			if( nbChildren == 0 ) {
            				boolean selected = isSelected( serial );
            				populateSelectedView( checkmarkView,  selected);
            				populateVisibleView( checkmarkView, true );
            				populateVisibleView( selectionView, false );
            			} else {
            				String  txt = null;
            				// A parent shows a summary instead: the "all" string when every child
            				// or none is selected, otherwise a count, e.g. 2 of 5 selected gives
            				// the count string with 2.
            				if( nbChildren == nbChildrenSelected  ||  nbChildrenSelected == 0 ) {
            					txt = context.getString(R.string.all);
            				} else {
            					txt = context.getString(R.string.filters_category_x_selected, nbChildrenSelected);
            				}
            				populateTextView( selectionView, txt );
            				populateVisibleView( selectionView, true );
            				populateVisibleView( checkmarkView, false );
            			}
              		   	
                   }
               }.run();
		
	}
	
	
	/**
	 * Tells whether the category with this serial is currently selected.
	 */
	abstract  protected  boolean  isSelected( int  which );
	abstract  protected  ArrayList<Integer>  getCategories();

}
