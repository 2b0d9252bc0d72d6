/*
 * Sends one task through updateSyncedAPIItem on a Looper thread, then posts refreshRunnable to the
 * list's handler so that the refresh runs there.
 */
package com.gartavik.android.todoqueue;

import com.google.api.services.tasks.model.Task;

import android.os.Looper;

final class ListItemUpdateThread extends Thread
{
	private final Task item;
	private ToDoQList list;
	ListItemUpdateThread(ToDoQList l, Task i)
	{
		super();
		list = l;
		item = i;
	}
	public void run() {
    	Looper.prepare();
    	list.updateSyncedAPIItem(item);
    	list.handler.post(list.refreshRunnable);
    	Looper.loop();
     }
}
