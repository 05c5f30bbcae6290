/*
 * A checked exception that holds only a message and adds no fields or behaviour of its own.
 */
package com.selbero.azimov.social;

/**
 * Error reported to Foursquare_F.OnFoursquareListener.onFoursquareError.
 */
public class FoursquareError extends Exception {

	private static final long serialVersionUID = 1L;

	public FoursquareError(String message) {
		super(message);
	}
}
