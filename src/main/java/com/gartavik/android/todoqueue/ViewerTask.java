package com.gartavik.android.todoqueue;

import com.app.lib.util.task.base.core.work.NamedTask;

final class ViewerTask extends NamedTask {
	private ToDoQViewer viewer;

	ViewerTask(ToDoQViewer viewer, String name) {
		super(name);
		this.viewer = viewer;
	}

	@Override
	protected final void runTask() {
		viewer.syncTasks(true);
	}
}
