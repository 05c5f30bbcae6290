package com.selbero.azimov.interfaces;

/**
 * The favorite bar changed (e.g. a login or logout)
 */
public interface OnFavoriteBarChangedListener {

	public void onFavoriteBarChanged();

}
