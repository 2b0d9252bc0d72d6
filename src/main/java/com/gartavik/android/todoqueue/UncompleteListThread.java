package com.gartavik.android.todoqueue;

import android.os.Looper;

final class UncompleteListThread extends Thread
{
	 private ToDoQList list;
	 UncompleteListThread(ToDoQList l)
	 {
		super();
		list = l;
	 }

	public void run() {
    	Looper.prepare();
    	// Sets the action to Uncomplete, then calls syncTasks(false) on this Looper thread.
    	list.action = "Uncomplete";
    	list.syncTasks(false);
    	Looper.loop();
     }
}
