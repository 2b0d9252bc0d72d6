/*
 * Closes the given dialog on click and does nothing else.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	private ToDoQList list;
	private final Dialog dialog;
	
	DialogDismissListener(ToDoQList list, Dialog dialog) {
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}	
	
}
