/*
 * Turns list syncing on by calling setListSync(true) whenever its dialog button is clicked.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class ListSyncOnListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	
	ListSyncOnListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		list.setListSync(true);
	}

}
