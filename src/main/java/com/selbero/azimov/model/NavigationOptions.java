package com.selbero.azimov.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationOptions {

	private String mPageRef = "0";
	private String mHomeUrl;

	private String mBundleFilename;


    /**
     * JSON string containg navigation options
     * @param json
     */
	public NavigationOptions(String json) {
		// Null or empty json keeps all defaults: page ref "0", and a null home URL and bundle
		// filename.
		if(!TextUtils.isEmpty(json)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
			
				// isNull is also true for absent keys, so a missing key keeps its default. Fields
				// read before a parse error stay set.
				if(!jsonObject.isNull("home_url")){
					mHomeUrl = jsonObject.getString("home_url");
				}
				if(!jsonObject.isNull("navigation_page_ref")){
					mPageRef = jsonObject.getString("navigation_page_ref");
				}
				if(!jsonObject.isNull("bundle_filename")){
					mBundleFilename = jsonObject.getString("bundle_filename");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get the navigation page ref
	 * 
	 * @return the page ref, "0" if none
	 */
	public String getPageRef() {
		return mPageRef;
	}

	/**
	 * Get the home url of this option
	 * 
	 * @return the custom url as a string or null if none
	 */
	public String getHomeUrl() {
		return mHomeUrl;
	}


	/**
	 * Get the filename of the bundle file
	 * 
	 * @return the filename string or null if none
	 */
	public String getBundleFilename() {
		return mBundleFilename;
	}

}
