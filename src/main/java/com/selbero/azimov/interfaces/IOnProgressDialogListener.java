package com.selbero.azimov.interfaces;

/**
 * Follows the progress of a long task, as a progress dialog would.
 */
public interface IOnProgressDialogListener {

	/**
	 * @param max
	 *            the number of steps of the task
	 */
	public void setMax(final int max);

	/**
	 * @param diff
	 *            the number of steps just done
	 */
	public void incrementProgressBy(final int diff);

	/**
	 * The task is over; called on the UI thread.
	 */
	public void finishOnUI();

}
