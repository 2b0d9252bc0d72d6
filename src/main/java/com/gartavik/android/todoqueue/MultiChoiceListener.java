/*
 * Stores, for each tapped index, the state returned by itemsCursor.toggleChecked rather than the
 * dialog's isChecked flag.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private ToDoQList list;

	MultiChoiceListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item, boolean isChecked) {
		list.checkedItems[item] = list.itemsCursor.toggleChecked(item);
	}
}
