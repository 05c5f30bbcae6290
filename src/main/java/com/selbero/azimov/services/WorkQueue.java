package com.selbero.azimov.services;

import java.util.LinkedList;

/**
 * A list of tasks (Runnables) that will be run one by one on separate threads.
 * 
 */
public class WorkQueue {

	private final int mNumWorkers;
	private final PoolWorker[] mWorkers;

	/**
	 * The monitor of mQueue guards both mQueue and mRunningQueue.
	 */
	private final LinkedList<Task> mQueue;
	private final LinkedList<Task> mRunningQueue;

	/**
	 * A pool worker processes work items (runnables)
	 */
	private class PoolWorker extends Thread {

		public PoolWorker() {
			setPriority(MIN_PRIORITY);
		}

		@Override
		public void run() {
			Task work;

			while (true) {
				
				// wait for more work
				synchronized (mQueue) {
					// This is a loop because another worker may take the task first. Interrupts
					// are ignored, so workers never exit.
					while (WorkQueue.this.mQueue.isEmpty()) {
						try {
							mQueue.wait();
						} catch (InterruptedException ignore) {
						}
					}

					// get first work object
					work = WorkQueue.this.mQueue.removeFirst();
					// put in running queue
					WorkQueue.this.mRunningQueue.add(work);
				}

				// and run
				try {
					// Only RuntimeExceptions are caught; an Error still ends this worker thread.
					work.run();
				} catch (RuntimeException e) {
					// a failing task must never break the run loop of this
					// thread
				}

				// and remove from the running queue
				synchronized (mQueue) {
					WorkQueue.this.mRunningQueue.remove(work);
				}
			}
		}
	}

	/**
	 * Creates a work queue
	 * 
	 * @param numWorkers
	 */
	public WorkQueue(int numWorkers) {

		// fire up workers
		mNumWorkers = numWorkers;
		// With zero workers, tasks are queued but never run. A negative count throws here.
		mWorkers = new PoolWorker[mNumWorkers];

		// Just use simple things for the queue(s)
		mQueue = new LinkedList<Task>();
		mRunningQueue = new LinkedList<Task>();

		// and run
		for (int i = 0; i < mNumWorkers; i++) {
			mWorkers[i] = new PoolWorker();
			mWorkers[i].start();
		}
	}

	/**
	 * Returns the number of tasks in the queue
	 * 
	 * @return
	 */
	public int getNumTasksInQueue() {
		synchronized (mQueue) {
			return (mQueue.size());
		}
	}

	/**
	 * Returns the number of tasks in the running queue
	 * 
	 * @return
	 */
	public int getNumTasksInRunningQueue() {
		synchronized (mQueue) {
			return (mRunningQueue.size());
		}
	}

	/**
	 * Adds a task to the front of the queue.
	 * 
	 * @param work
	 */
	public void addTaskToFront(Task work) {
		synchronized (mQueue) {
			mQueue.addFirst(work);
			// One notify wakes one worker per added task.
			mQueue.notify();
		}
	}

	/**
	 * Adds a task to last of queue
	 */
	public void addTaskToLast(Task work) {
		synchronized (mQueue) {
			mQueue.addLast(work);
			mQueue.notify();
		}
	}

	/**
	 * Returns whether a task with the given {@link Task#uid()} is already
	 * scheduled.
	 * 
	 * @param uidHashCode
	 * @return
	 */
	public boolean isTaskScheduled(String uidHashCode) {
		// Matching uses uid() only, looking first in pending and then in running tasks.
		return getTaskScheduled(uidHashCode) != null;
	}

	/**
	 * Returns the task if it has been scheduled.
	 * 
	 * @param uidHashCode
	 * @return
	 */
	public Task getTaskScheduled(String uidHashCode) {
		Task queued = null;

		synchronized (mQueue) {

		for (Task task : mQueue) {

			String uh = task.uid();

			// a null uid never matches
			if (uh != null) {
				if (uh.equals(uidHashCode)) {
					queued = task;
					break;
				}
			}
		}

		if (queued == null) {
			// search in list of currently processed tasks
			for (Task task : mRunningQueue) {

				String uh = task.uid();

				// a null uid never matches
				if (uh != null) {
					if (uh.equals(uidHashCode)) {
						queued = task;
						break;
					}
				}
			}
		}

		}

		return queued;
	}

	/**
	 * Used to check if a task is in running queue
	 */
	public boolean isTaskInRunningQueue(Task task) {
		boolean contained = false;

		synchronized (mQueue) {
			contained = mRunningQueue.contains(task);
		}

		return contained;
	}

	/**
	 * Clears the tasks that are not running from the queue
	 */
	public void clearQueue() {
		// Only pending tasks are dropped; running ones finish. A woken worker finds the queue
		// empty and waits again.
		synchronized (mQueue) {
			mQueue.clear();
			mQueue.notify();
		}
	}

}
