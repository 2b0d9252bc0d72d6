/*
 * On click, dismisses its dialog and does nothing else. It leaves the list it holds exactly as it
 * was.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class DismissListDialogClickListener2 implements View.OnClickListener {
	private final Dialog dialog;
	private ToDoQList list;

	DismissListDialogClickListener2(ToDoQList list, Dialog dialog) {
		this.list = list;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
