/*
 * Runs loadItems for the context task list and task on a new thread with its own looper.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class LoadItemsThread extends Thread {
	private ToDoQList list;

	LoadItemsThread(ToDoQList list) {
		this.list = list;
	}

	public final void run() {
		Looper.prepare();
		list.loadItems(list.contextTaskListId, list.contextTaskId);
		Looper.loop();
	}
}
