package com.gartavik.android.todoqueue;

import android.view.View;

/**
 * A click opens the task list's where dialog (DIALOG_WHERE).
 */
final class ShowDialog9ClickListener implements View.OnClickListener {
	private ToDoQList list;
	ShowDialog9ClickListener(ToDoQList list) {
		this.list = list;
	}
	public final void onClick(View v) {
		list.showDialog(ToDoQList.DIALOG_WHERE);
	}
}
