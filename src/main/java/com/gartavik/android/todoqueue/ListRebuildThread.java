/*
 * Rebuilds the list on a plain thread with no Looper, then posts refreshRunnable to the list's
 * handler.
 */
package com.gartavik.android.todoqueue;

final class ListRebuildThread extends Thread {

	private ToDoQList list;

	ListRebuildThread(ToDoQList l)
	{
		list = l;
	}
	public void run() {
    	list.rebuildList();
  		list.handler.post(list.refreshRunnable);
    }
}
