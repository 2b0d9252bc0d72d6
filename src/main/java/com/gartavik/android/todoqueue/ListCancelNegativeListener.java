/*
 * Clears the list's deleteUri so no deletion stays pending, then cancels the dialog as the
 * negative choice.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class ListCancelNegativeListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	
	ListCancelNegativeListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		list.deleteUri = null;
		dialog.cancel();
	}

}
