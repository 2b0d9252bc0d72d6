package com.gartavik.android.todoqueue;

import android.os.Looper;

final class CompleteListThread extends Thread
{
	 private ToDoQList list;
	 CompleteListThread(ToDoQList l)
	 {
		super();
		list = l;
	 }

	public void run() {
    	Looper.prepare();
        // Sets the action to Complete, then calls syncTasks(false) on this Looper thread.
        list.action = "Complete";
        list.syncTasks(false);
    	Looper.loop();
     }
}
