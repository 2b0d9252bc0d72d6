/*
 * Resets the editor's category to an empty string and its subcategory to 0. It then restores the
 * rank button's category label and dismisses the dialog.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class ClearCategoryClickListener implements View.OnClickListener {
	private ToDoQEditor editor;
	private final Dialog dialog;

	ClearCategoryClickListener(ToDoQEditor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		editor.category = "";
		editor.subcategory = 0;
		editor.rankButton.setText(R.string.category_label);
		dialog.dismiss();
	}
}
