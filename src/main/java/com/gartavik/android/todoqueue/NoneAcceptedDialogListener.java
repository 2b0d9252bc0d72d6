/*
 * Answers a dialog button by showing a long "None accepted." toast and then cancelling the dialog,
 * which also fires any cancel listener.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.widget.Toast;

final class NoneAcceptedDialogListener implements DialogInterface.OnClickListener {
	private ToDoQList list;

	NoneAcceptedDialogListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		Toast.makeText(list, "None accepted.",
				Toast.LENGTH_LONG).show();
		dialog.cancel();
	}
}
