package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.os.Looper;

final class SyncListThread extends Thread
{
	private ToDoQList list;
	SyncListThread(ToDoQList l)
	{
		super();
		list = l;
	}
	public void run() {
    	Looper.prepare();
    	list.action = Intent.ACTION_SYNC;
    	// This is the only list action thread that passes true to syncTasks.
    	list.syncTasks(true);
    	Looper.loop();
     }
}
