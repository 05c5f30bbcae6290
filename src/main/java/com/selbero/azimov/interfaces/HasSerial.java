package com.selbero.azimov.interfaces;

/**
 * A fragment that shows the item with a given serial
 */
public interface HasSerial {

	public void setSerial(final long serial);

}
