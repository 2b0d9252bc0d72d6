/*
 * Creates a list from the typed name and the current time, then redraws the task list. It stages a
 * Google Tasks Task with the same title in pendingTask before importGoogle runs and the dialog
 * closes.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.api.services.tasks.model.Task;

final class CreateListClickListener implements View.OnClickListener {
	private ToDoQList list;
	private final EditText listTitle;
	private final Dialog dialog;

	CreateListClickListener(ToDoQList list, EditText listTitle, Dialog dialog) {
		this.list = list;
		this.listTitle = listTitle;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		String name = listTitle.getText().toString();
		list.newList = list.createList(name, System.currentTimeMillis());
		list.refreshList();
		list.pendingTask = new Task();
		list.pendingTask.setTitle(name);
		list.importGoogle();
		dialog.dismiss();
	}
}
