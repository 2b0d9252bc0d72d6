package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;

/**
 * Saves the chosen category of the selected to-do.
 */
final class SaveCategoryListener implements View.OnClickListener {
	private final Dialog dialog;
	private ToDoQList list;

	SaveCategoryListener(ToDoQList list, Dialog dialog) {
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		ContentValues values = new ContentValues();
		// Values come from list's fields, not from the dialog, so whatever sets them must run
		// before this click.
		values.put("category", list.category);
		values.put("subcategory", list.subcategory);
		list.getContentResolver().update(list.selectedUri, values, null, null);
		dialog.dismiss();
	}
}
