package com.gartavik.android.todoqueue;

final class AuthRetryTask extends com.a.a.a.a.a.a.a.c {
	private ToDoQList list;

	AuthRetryTask(ToDoQList list, String token) {
		super(token);
		this.list = list;
	}

	/**
	 * Override of a(); it calls gotAccount2 on the list with true.
	 */
	protected final void a() {
		list.gotAccount2(true);
	}
}
