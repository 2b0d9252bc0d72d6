package com.gartavik.android.todoqueue;

import com.a.a.a.a.a.a.a.c;

final class ToDoQEditorTask extends c {
	
	private ToDoQEditor editor;
	
	ToDoQEditorTask(ToDoQEditor e, String action) {
		super(action);
		editor = e;
	}

	/**
	 * Calls syncTasks with true, while EditorRefreshThread passes false.
	 */
	protected void a() {
		editor.syncTasks(true);
	}
}
