package com.gartavik.android.todoqueue;

final class AuthRetryTask extends com.app.lib.util.task.base.core.work.NamedTask {
	private ToDoQList list;

	AuthRetryTask(ToDoQList list, String token) {
		super(token);
		this.list = list;
	}

	/**
	 * Override of runTask(); it calls syncTasks on the list with true.
	 */
	protected final void runTask() {
		list.syncTasks(true);
	}
}
