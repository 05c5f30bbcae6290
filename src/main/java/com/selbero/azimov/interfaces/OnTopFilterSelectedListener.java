package com.selbero.azimov.interfaces;

/**
 * Top filter selected listener
 */
public interface OnTopFilterSelectedListener {

	public void OnTopFilterSelected(long id);

}
