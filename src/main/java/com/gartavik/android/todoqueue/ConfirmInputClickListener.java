/*
 * Takes the typed location text, closes the dialog and hands the text to the list's
 * locationEntered.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class ConfirmInputClickListener implements View.OnClickListener {
	private ToDoQList list;
	private final EditText editText;
	private final Dialog dialog;

	ConfirmInputClickListener(ToDoQList list, EditText editText, Dialog dialog) {
		this.list = list;
		this.editText = editText;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		// The text is captured before dismiss, so the string passed on is fixed at click time.
		final String locationText = editText.getText().toString();
		dialog.dismiss();
		list.locationEntered(locationText);
	}
}
