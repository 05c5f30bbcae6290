/*
 * Holds one catalogue event: mostly text fields, plus two ints whose defaults (active 1, category
 * -1) stay in place whenever a source leaves them out. The no-argument constructor and setters
 * serve builders that fill fields one by one, while the cursor constructor maps cache column
 * names, some of which differ from the field names, onto the same fields. Every string stays null
 * until some source sets it.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One event (pid) of the multi-event catalogue. Built from the catalogue JSON by
 * MultiEventCatalogUtil.PidBuilder, from a pid_list XML by XomoAPI (XStream maps each element to the
 * field of the same name), or from a row of the local catalogue cache (CachePidTable).
 */
public class Pid implements Serializable {

	/**
	 * A fixed id, so the serialized form keeps this id when fields are added or changed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * In the cache this value sits in the column named pid, not id.
	 */
	private String id;
	private String title;
	/**
	 * 0 marks an event that is announced but not open yet ("coming soon").
	 */
	private int active = 1;
	/**
	 * Dates are kept as the text given; from the cache they come from time_start and time_stop.
	 */
	private String start_date;
	private String end_date;
	private String city;
	private String country;
	/**
	 * Coordinates stay strings, so each reader parses them itself and must allow for null.
	 */
	private String gps_lat;
	private String gps_lng;
	/**
	 * From the cache, image and thumb_image come from the picture and picture_thumb columns.
	 */
	private String image;
	private String thumb_image;
	private String description;
	private String website;
	private String venue;
	private String original_id;
	private String original_code;
	private String registration_link;
	private String store_link;
	/**
	 * -1 when the pid has no category.
	 */
	private int category = -1;

	/**
	 * Leaves every string null, active 1 and category -1 until setters run.
	 */
	public Pid() {
	}

	/**
	 * Reads the current row of a cursor over the pid cache (column names of CachePidTable). Columns
	 * missing from the cursor leave the defaults.
	 */
	public Pid(Cursor cursor) {
		id = string(cursor, "pid");
		title = string(cursor, "title");
		// Read only when the column exists and is not NULL, so a cache row without it keeps active
		// 1 and counts as open; a stored 0 gives a coming-soon event.
		int index = cursor.getColumnIndex("active");
		if (index != -1 && !cursor.isNull(index)) {
			active = cursor.getInt(index);
		}
		start_date = string(cursor, "time_start");
		end_date = string(cursor, "time_stop");
		city = string(cursor, "city");
		country = string(cursor, "country");
		gps_lat = string(cursor, "gps_lat");
		gps_lng = string(cursor, "gps_lng");
		image = string(cursor, "picture");
		thumb_image = string(cursor, "picture_thumb");
		description = string(cursor, "description");
		website = string(cursor, "website");
		venue = string(cursor, "venue");
		original_id = string(cursor, "original_id");
		original_code = string(cursor, "original_code");
		registration_link = string(cursor, "registration_link");
		store_link = string(cursor, "store_link");
		// Same rule as active: a missing or NULL category column leaves -1, meaning no category.
		index = cursor.getColumnIndex("category");
		if (index != -1 && !cursor.isNull(index)) {
			category = cursor.getInt(index);
		}
	}

	/**
	 * Returns null both for a column the cursor lacks (index -1) and for an SQL NULL, so getString
	 * is never called with index -1; a present value comes back as its text.
	 */
	private static String string(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return (index == -1 || cursor.isNull(index)) ? null : cursor.getString(index);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getGps_lat() {
		return gps_lat;
	}

	public void setGps_lat(String gps_lat) {
		this.gps_lat = gps_lat;
	}

	public String getGps_lng() {
		return gps_lng;
	}

	public void setGps_lng(String gps_lng) {
		this.gps_lng = gps_lng;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbImage() {
		return thumb_image;
	}

	public void setThumbImage(String thumb_image) {
		this.thumb_image = thumb_image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getOriginalId() {
		return original_id;
	}

	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}

	public String getOriginal_code() {
		return original_code;
	}

	public void setOriginal_code(String original_code) {
		this.original_code = original_code;
	}

	public String getRegistration_link() {
		return registration_link;
	}

	public void setRegistration_link(String registration_link) {
		this.registration_link = registration_link;
	}

	public String getStore_link() {
		return store_link;
	}

	public void setStore_link(String store_link) {
		this.store_link = store_link;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
