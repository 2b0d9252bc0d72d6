/*
 * Also calls setListSync(false), so this negative button turns list syncing off just as
 * ListSyncOffListener does.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class ListSyncOffNegativeListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	
	ListSyncOffNegativeListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		list.setListSync(false);
	}

}
