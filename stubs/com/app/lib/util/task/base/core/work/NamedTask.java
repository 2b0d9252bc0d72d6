/*
 * Stand-in for the outside task library's NamedTask: a worker thread named by its String that
 * prepares a Looper, runs its task, then loops, as the project's own worker threads do.
 */
package com.app.lib.util.task.base.core.work;

import android.os.Looper;

public abstract class NamedTask extends Thread {

	protected NamedTask(String name) {
		super(name);
	}

	protected abstract void runTask();

	@Override
	public void run() {
		Looper.prepare();
		runTask();
		Looper.loop();
	}
}
