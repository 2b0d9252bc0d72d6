/*
 * Calls updateSyncedAPIItems on a background thread that prepares and then runs its own Looper.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class ListUpdateThread extends Thread
{
	private ToDoQList list;
	ListUpdateThread(ToDoQList l)
	{
		super();
		list = l;
	}
	public void run() {
		 Looper.prepare();
		 list.updateSyncedAPIItems();
		 Looper.loop();
	}
}
