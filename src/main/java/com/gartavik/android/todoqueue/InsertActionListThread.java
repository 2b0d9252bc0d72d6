package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.os.Looper;

final class InsertActionListThread extends Thread
{
	private ToDoQList list;
	InsertActionListThread(ToDoQList l)
	{
		super();
		list = l;
	}
	public void run() {
    	Looper.prepare();
    	// Sets the insert action, then calls syncTasks(false) on this Looper thread.
    	list.action = Intent.ACTION_INSERT;
        list.syncTasks(false);
    	Looper.loop();
     }
}
