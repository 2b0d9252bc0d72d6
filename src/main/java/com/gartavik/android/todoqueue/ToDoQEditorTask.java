/*
 * Named task that calls the editor's syncTasks with true when it runs.
 */
package com.gartavik.android.todoqueue;

import com.app.lib.util.task.base.core.work.NamedTask;

final class ToDoQEditorTask extends NamedTask {
	
	private ToDoQEditor editor;
	
	ToDoQEditorTask(ToDoQEditor e, String action) {
		super(action);
		editor = e;
	}

	protected void runTask() {
		editor.syncTasks(true);
	}
}
