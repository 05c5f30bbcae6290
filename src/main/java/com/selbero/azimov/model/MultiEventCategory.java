/*
 * Holds one category's id, title, count and thumbnail, either as defaults (-1, "", 0) or read from
 * a cursor row; toString gives title plus count, e.g. "Music (12)".
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import java.io.Serializable;

public class MultiEventCategory implements Serializable {
	
	private int id = -1;
	private String title = "";
	private int count = 0;
	private String thumb_image;
	
	public MultiEventCategory() {
		
	}
	
	/**
	 * Reads the cursor's current row; getColumnIndexOrThrow throws if any of the four columns is
	 * absent.
	 */
	public MultiEventCategory(Cursor cur) {
		id = cur.getInt(cur.getColumnIndexOrThrow("cat_id"));
		title = cur.getString(cur.getColumnIndexOrThrow("title"));	
		count = cur.getInt(cur.getColumnIndexOrThrow("count"));
		thumb_image = cur.getString(cur.getColumnIndexOrThrow("thumb_image"));
	}


	public String getTitle() {
		return title;
	}


	public int getId() {
		return id;
	}

	public int getCount() {
		return count;
	}


	public String getThumbImage() {
		return thumb_image;
	}

	@Override
	public String toString() {
		return  title + " (" + count + ")";
	}

}
