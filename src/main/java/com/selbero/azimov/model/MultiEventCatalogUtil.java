/*
 * Parses catalog JSON strings into Pid objects and category data, and hands the results to
 * CachePidTable and CachePidCategoryTable. refreshPidListCache accepts either a bare array of pid
 * objects or an object holding "featured" and "events" arrays. Each array goes through
 * getPidsFromJsonArray, which builds every entry with PidBuilder and drops entries that fail.
 * refreshCategoryListCache reads the "categories" array and replaces the stored categories by
 * deleting them before adding the new ones. JSON errors are caught and printed rather than thrown.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiEventCatalogUtil implements Serializable {

	
	
	/**
	 * A null context or an empty string does nothing. The string is parsed as an array first, and
	 * as an object only if that parse fails, so array input never reaches the featured/events
	 * branch.
	 */
	public static void refreshPidListCache(Context context, String catalogJsonString) {
		if(context == null || TextUtils.isEmpty(catalogJsonString)){
			
		} else{
			
			
			JSONArray pidsArray = null;
			try {
				pidsArray = new JSONArray(catalogJsonString);
			} catch (JSONException e) {
				
			}
			if(pidsArray != null) { 
				// flat array of pids
				ArrayList<Pid> pidList = getPidsFromJsonArray(pidsArray);
				// A flat array is stored with flag 0, the same value the "events" list uses below;
				// "featured" uses 1.
				CachePidTable.getInstance(context).refreshPids(pidList, 0);
				
			} else {
				// object holding "featured" and "events" arrays
				JSONObject onePidsArray = null;
				
				try {
					onePidsArray = new JSONObject(catalogJsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(onePidsArray == null) return;
				
				if(onePidsArray.has("featured")) {
					JSONArray featuredArray = null;
					try {
						featuredArray = onePidsArray.getJSONArray("featured");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// If "featured" is not an array, featuredArray stays null and
					// getPidsFromJsonArray turns that into an empty list, which is still passed to
					// refreshPids.
					ArrayList<Pid> featuredList = getPidsFromJsonArray(featuredArray);
					CachePidTable.getInstance(context).refreshPids(featuredList, 1);
				}
				
				if(onePidsArray.has("events")) {
					JSONArray eventsArray = null;
					try {
						eventsArray = onePidsArray.getJSONArray("events");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					ArrayList<Pid> eventsList = getPidsFromJsonArray(eventsArray);
					CachePidTable.getInstance(context).refreshPids(eventsList, 0);
				}
				
			}
			
		}
	}
	
	
	/**
	 * Unlike the pid method, a failed object parse returns at once.
	 */
	public static void refreshCategoryListCache(Context context, String catalogJsonString) {
		if(context == null || TextUtils.isEmpty(catalogJsonString)){
			
		} else{
			JSONObject onePidsArray = null;
			
			try {
				onePidsArray = new JSONObject(catalogJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			if(onePidsArray == null) return;
			
			if(onePidsArray.has("categories")) {
				JSONArray categoriesArray = null;
				try {
					categoriesArray = onePidsArray.getJSONArray("categories");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The delete runs whenever the key is present, even when categoriesArray is null
				// because the value was not an array.
				CachePidCategoryTable.getInstance(context).deleteCategories();
				CachePidCategoryTable.getInstance(context).addCategories(categoriesArray);
			}

			
		}
	}
	
	/**
	 * Returns an empty list, never null, for a null array. Elements that are not objects, or that
	 * buildPid rejects, are skipped, so the result can be shorter than the input.
	 */
	private static ArrayList<Pid> getPidsFromJsonArray(JSONArray pidsArray) {
		ArrayList<Pid> pidList = new ArrayList<Pid>();
		if(pidsArray != null){
			for(int i=0; i < pidsArray.length(); i++){
				JSONObject pidObject;
				try {
					pidObject = pidsArray.getJSONObject(i);
					Pid pid = PidBuilder.buildPid(pidObject);
					if(pid != null) {
						pidList.add(pid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		} 
		return pidList;
	}

  /*
   * Builder class for building pid info.
   */
  public static class PidBuilder {
	  
 		/**
 		 * Copies each present key into a new Pid. Any getter failure, for example a non-numeric
 		 * "active", throws JSONException, and the whole pid is then discarded by returning null.
 		 */
 		public static Pid buildPid(JSONObject pidObject){
			if(pidObject == null) {
				return null;
			}
			
	        Pid pid = new Pid();
	  		try {
	  			
		  		if(pidObject.has("id")){
		  			pid.setId(pidObject.getString("id"));
		  		}
		        if( pidObject.has("title")){
		        	pid.setTitle(pidObject.getString("title"));
		        }
		        if(pidObject.has("active")){
		        	pid.setActive(pidObject.getInt("active"));
		        }
		        if( pidObject.has("start_date")){
		        	pid.setStart_date(pidObject.getString("start_date"));
		        }
		        if( pidObject.has("end_date")){
		        	pid.setEnd_date(pidObject.getString("end_date"));
		        }
		        if( pidObject.has("city")){
		        	pid.setCity(pidObject.getString("city"));
		        }
		        if( pidObject.has("country")){
		        	pid.setCountry(pidObject.getString("country"));
		        }
		        if( pidObject.has("gps_lat")){
		        	pid.setGps_lat(pidObject.getString("gps_lat"));
		        }
		        if( pidObject.has("gps_lng")){
		        	pid.setGps_lng(pidObject.getString("gps_lng"));
		        }
		        if( pidObject.has("image")){
		        	pid.setImage(pidObject.getString("image"));
		        }
		        if( pidObject.has("description")){
		        	pid.setDescription(pidObject.getString("description"));
		        }
		        // From "website" onward, a key whose value is JSON null is skipped.
		        if( pidObject.has("website") && !pidObject.isNull("website")){
		        	pid.setWebsite(pidObject.getString("website"));
		        }
		        if( pidObject.has("thumb_image") && !pidObject.isNull("thumb_image")){
		        	pid.setThumbImage(pidObject.getString("thumb_image"));
		        }
		        if( pidObject.has("venue") && !pidObject.isNull("venue")){
		        	pid.setVenue(pidObject.getString("venue"));
		        }
		        if( pidObject.has("original_id") && !pidObject.isNull("original_id")){
		        	pid.setOriginal_id(pidObject.getString("original_id"));
		        }
		        if( pidObject.has("original_code") && !pidObject.isNull("original_code")){
		        	pid.setOriginal_code(pidObject.getString("original_code"));
		        }
		        if( pidObject.has("registration_url") && !pidObject.isNull("registration_url")){
		        	pid.setRegistration_link(pidObject.getString("registration_url"));
		        }
				// "store_links" and its "android" entry must both be objects, or the whole pid is
				// rejected.
				if( pidObject.has("store_links") ) {
					JSONObject store_links = pidObject.getJSONObject("store_links");
					if( store_links.has("android") ) {
						JSONObject android = store_links.getJSONObject("android");
						if( android.has("link") && !android.isNull("link")) {
							pid.setStore_link(android.getString("link"));
						}
					}
				}

		        // A missing or null category becomes -1, so {"id":"7"} yields category -1.
		        if( pidObject.has("category") && !pidObject.isNull("category")){
		        	pid.setCategory(pidObject.getInt("category"));
		        } else {
		        	pid.setCategory(-1);
		        }
		        
			} catch (JSONException e) {
				return null;
			}
			return pid;
			
		}
				
	}
  
}
