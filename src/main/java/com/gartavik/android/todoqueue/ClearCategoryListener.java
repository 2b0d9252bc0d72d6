package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;

/**
 * Clears the category of the selected to-do.
 */
final class ClearCategoryListener implements View.OnClickListener {
	private final Dialog dialog;
	private ToDoQList list;

	ClearCategoryListener(ToDoQList list, Dialog dialog) {
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The in-memory fields are reset as well as the stored row, so later code reading
		// list.category sees the cleared value.
		list.category = "";
		list.subcategory = 0;
		ContentValues values = new ContentValues();
		values.put("category", "");
		values.put("subcategory", 0);
		list.getContentResolver().update(list.selectedUri, values, null, null);
		dialog.dismiss();
	}
}
