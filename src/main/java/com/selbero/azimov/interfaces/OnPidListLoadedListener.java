package com.selbero.azimov.interfaces;

import com.selbero.azimov.model.Pid;

import java.util.ArrayList;

/**
 * Receives the list of events (pids)
 */
public interface OnPidListLoadedListener {

	public void onPidListLoaded(final ArrayList<Pid> list);

	public void onPidListLoadFailed(final String fault);

}
