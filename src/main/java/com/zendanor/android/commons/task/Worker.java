/*
 * A daemon thread that names and starts itself on construction, storing a sleeptime (120000 by
 * default).
 */
package com.zendanor.android.commons.task;

public final class Worker extends Thread {

	private Runnable workload;
	private int sleeptime;
	private static int workerCount;

	public Worker() {
		this(120000);
	}

	public Worker(int sleeptime) {
		this.sleeptime = sleeptime;
		setDaemon(true);
		// The static counter is pre-incremented, so the first Worker is named Worker-1.
		setName("Worker-" + ++workerCount);
		start();
	}

	public void status(int status) {
	}
}
