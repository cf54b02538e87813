package com.zendanor.ioffline.commons.task;

/**
 * A named daemon thread that is started on construction.
 */
public final class Worker extends Thread {

	/**
	 * This counter is unsynchronised; Workers built at the same time on different threads can
	 * receive the same name.
	 */
	private static int workerCount;

	public Worker() {
		this(120000);
	}

	/**
	 * Starts the thread as a daemon; the timeout is not used.
	 */
	public Worker(final int timeout) {
		this.setDaemon(true);
		setName("Worker-" + ++workerCount);
		// The thread starts inside the constructor, so a subclass could not finish setting up
		// before run().
		start();
	}

	/**
	 * This method does nothing.
	 */
	public void status(final int percentage) {

	}

}
