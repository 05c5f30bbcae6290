package com.selbero.azimov.model;

/**
 * A document attached to a session (event.documents), as listed by
 * services/GetDocumentsRequest: a name shown and used as the cache file name, and an optional
 * size text shown under it.
 */
public class Doc {

	private final String mName;
	private final String mSize;

	public Doc(String name, String size) {
		mName = name;
		mSize = size;
	}

	public String getName() {
		return mName;
	}

	public String getSize() {
		return mSize;
	}
}
