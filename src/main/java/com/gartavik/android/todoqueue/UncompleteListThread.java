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
    	// Sets the action to Uncomplete, then calls gotAccount2(false) on this Looper thread.
    	list.action = "Uncomplete";
    	list.gotAccount2(false);
    	Looper.loop();
     }
}
