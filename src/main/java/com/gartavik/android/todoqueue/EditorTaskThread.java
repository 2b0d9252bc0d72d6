/*
 * Runs the editor's taskUpdateThread for one row id on a new background thread that prepares and
 * then runs its own Looper.
 */
package com.gartavik.android.todoqueue;

import android.os.Looper;

final class EditorTaskThread extends Thread
{
	private ToDoQEditor editor;
	private final int rowId;
	EditorTaskThread(ToDoQEditor e, int id)
	{
		super();
		editor = e;
		rowId = id;
	}
	public void run() {
    	Looper.prepare();
    	editor.taskUpdateThread(rowId);
    	Looper.loop();
     }
}
