package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.os.Looper;

final class DeleteListThread extends Thread
{
	private ToDoQList list;
	DeleteListThread(ToDoQList l)
	{
		super();
		list = l;
	}
	public void run() {
    	Looper.prepare();
    	// Sets the delete action, then calls syncTasks(false) on this Looper thread.
    	list.action = Intent.ACTION_DELETE;
    	list.syncTasks(false);
    	Looper.loop();
     }
}
