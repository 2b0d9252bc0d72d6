/*
 * Calls refreshSyncedItems on a background thread that prepares and then runs its own Looper.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class ListRefreshThread extends Thread
{
	private ToDoQList list;
	ListRefreshThread(ToDoQList l)
	{
		super();
		list = l;
	}
	public void run() {
		 Looper.prepare();
		 list.refreshSyncedItems();
		 Looper.loop();
	}
}
