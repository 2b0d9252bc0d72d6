/*
 * On click, only dismisses the dialog it was built with and leaves all editor state unchanged.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {
	private ToDoQEditor editor;
	private final Dialog dialog;

	CloseDialogClickListener(ToDoQEditor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
