/*
 * A WorkQueue with five workers shared through one static instance; addTask appends tasks to that
 * instance.
 */
package com.selbero.azimov.services;

public final class HttpQueue extends WorkQueue{
	public static final int NUM_WORKERS = 5;
	public static HttpQueue Instance = new HttpQueue();
	
	public static HttpQueue getInstance(){
		if(Instance == null)
			Instance = new HttpQueue();
		return Instance;
	}
	
	public HttpQueue() {
		super(NUM_WORKERS);
	}
	
	public static void addTask(Task task){
		getInstance().addTaskToLast(task);
	}
}
