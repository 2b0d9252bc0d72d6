/*
 * Runs syncTasks(false) on a new thread with pendingAction set to Complete; the thread prepares a
 * Looper first and keeps looping afterwards.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class MarkCompleteThread extends Thread {
	private ToDoQViewer viewer;
	
	MarkCompleteThread(ToDoQViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void run() {
		Looper.prepare();
		viewer.pendingAction = "Complete";
		viewer.syncTasks(false);
		Looper.loop();
	}
}
