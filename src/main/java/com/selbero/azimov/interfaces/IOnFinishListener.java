package com.selbero.azimov.interfaces;

/**
 * Receives the end of a task. The boolean carries that task's final state.
 */
public interface IOnFinishListener {

	/**
	 * @param state
	 *            the state of the task to be communicated to the listener
	 */
	public void onFinish(final boolean state);

}
