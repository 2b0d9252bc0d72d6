/*
 * Closes the given dialog on any click; the editor argument is accepted but not stored.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	
	private final Dialog dialog;
	
	DismissClickListener(ToDoQEditor toDoQEditor, Dialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}

}
