package com.selbero.azimov.services;

/**
 * This class represents a generic runnable task and uses a flag system to
 * manage how tasks should be run.
 * 
 */
public abstract class Task implements Runnable {

	//
	// flags
	//

	public static final int KEEP_ON_FAIL = 0x01;
	/**
	 * These are bit flags combined with OR; for example KEEP_ON_FAIL | PROMOTED is 0x03.
	 */
	public static final int PROMOTED = 0x02;

	private Integer mFlags;
	private Integer mErrorCode;
	private String mErrorMessage;
	/**
	 * This only sets a flag; run implementations must poll isTaskStopped themselves.
	 */
	private boolean mStopTask;

	/**
	 * Constructor
	 */
	public Task() {
		this(0);
	}

	/**
	 * Constructor
	 */
	public Task(int flags) {
		mFlags = new Integer(flags);
	}
	
	/**
	 * A call to this method will stop processing this task.
	 */
	public void stopTask() {
		mStopTask = true;
	}
	
	/**
	 * Whether processing of this task has been stopped.
	 * 
	 * @return
	 */
	public boolean isTaskStopped() {
		return (mStopTask);
	}

	/**
	 * Unique id of this task
	 * 
	 * @return
	 */
	public abstract String uid();

	/**
	 * Called after the task has finished.
	 */
	protected abstract void onFinish(boolean success);

	/**
	 * Two tasks are equal when their uids are equal.
	 * 
	 * @param other
	 * @return
	 */
	@Override
	public boolean equals(Object other) {
		// test 2 requests equality based on their uid()
		if (this == other) {
			return true;
		}

		if (!(other instanceof Task)) {
			return false;
		}

		Task req = (Task) other;
		String uid = uid();

		// A null uid never equals another task, except the same instance.
		return uid != null && uid.equals(req.uid());
	}

	/**
	 * uid() must not be null once a task is hashed, because hashCode dereferences it.
	 */
	@Override
	public int hashCode() {
		// depends on the uid to return always the same result
		return uid().hashCode();
	}

	/**
	 * Should we keep going if things go belly-up
	 * 
	 * @return
	 */
	public final boolean keep_on_fail() {
		return ((mFlags.intValue() & KEEP_ON_FAIL) != 0);
	}

	/**
	 * The result of the request
	 * 
	 * @return
	 */
	public boolean failed() {
		return false;
	}

	/**
	 * Any error codes?
	 * 
	 * @return
	 */
	public final int getErrorCode() {
		// An error code that was never set reads as 0.
		return (mErrorCode == null) ? 0 : mErrorCode.intValue();
	}

	/**
	 * Set an error code
	 * 
	 * @param errorCode
	 */
	protected final void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	/**
	 * Any error message with this task?
	 * 
	 * @return
	 */
	public final String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Set any error message
	 * 
	 * @param errorMessage
	 */
	protected final void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}
}
