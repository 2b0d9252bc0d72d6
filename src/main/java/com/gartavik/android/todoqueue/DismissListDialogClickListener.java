/*
 * On click, only dismisses the dialog it was built with. The stored list reference is not touched
 * by this handler.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class DismissListDialogClickListener implements View.OnClickListener {
	private final Dialog dialog;
	private ToDoQList list;

	DismissListDialogClickListener(ToDoQList list, Dialog dialog) {
		this.list = list;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
