/*
 * Calls updateLists on a Looper thread, then posts refreshRunnable to the list's handler to
 * refresh the view.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class ListReloadThread extends Thread
{
	private ToDoQList list;
	ListReloadThread(ToDoQList l) {
		super();
		list = l;
	}
	public void run() {
    	Looper.prepare();
    	list.updateLists();
  		list.handler.post(list.refreshRunnable);
    	Looper.loop();
     }
}
