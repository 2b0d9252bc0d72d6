/*
 * On click, calls the list's openMap and does nothing else to the task list.
 */
package com.gartavik.android.todoqueue;

import android.view.View;

final class RefreshListClickListener implements View.OnClickListener {
	private ToDoQList list;

	RefreshListClickListener(ToDoQList list) {
		this.list = list;
	}

	public final void onClick(View v) {
		list.openMap();
	}
}
