/*
 * Abandons a pending deletion by clearing the list's deleteUri, then cancels the dialog.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class ListCancelListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	
	ListCancelListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		list.deleteUri = null;
		dialog.cancel();
	}

}
