/*
 * Unchecks the list's current checkbox with its change listener detached, so the list gets no
 * callback, then clears completeUri and checkBox and cancels the dialog.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class CheckBoxResetListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	
	CheckBoxResetListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		list.checkBox.setOnCheckedChangeListener(null);
		list.checkBox.setChecked(false);
		list.checkBox.setOnCheckedChangeListener(list);
		list.completeUri = null;
		list.checkBox = null;
		dialog.cancel();
	}

}
