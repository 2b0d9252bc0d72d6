/*
 * Turns list syncing off by calling setListSync(false) whenever its dialog button is clicked.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class ListSyncOffListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	
	ListSyncOffListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		list.setListSync(false);
	}

}
