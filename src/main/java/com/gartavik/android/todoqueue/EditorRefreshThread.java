/*
 * Runs the editor's syncTasks(false) on a background thread that prepares and then runs its own
 * Looper.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class EditorRefreshThread extends Thread
{
	private ToDoQEditor editor;
	EditorRefreshThread(ToDoQEditor e)
	{
		super();
		editor = e;
	}
	public void run() {
     	Looper.prepare();
    	editor.syncTasks(false);
    	Looper.loop();
     }
}
