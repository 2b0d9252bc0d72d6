/*
 * On a new thread with its own looper, imports the calendar named by list.calendarId, then posts
 * refreshRunnable to the list's handler.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class ListRefreshThread2 extends Thread {
	private ToDoQList list;

	ListRefreshThread2(ToDoQList list) {
		this.list = list;
	}

	public final void run() {
		Looper.prepare();
		list.importCalendar(list.calendarId + "", true);
		list.handler.post(list.refreshRunnable);
		Looper.loop();
	}
}
