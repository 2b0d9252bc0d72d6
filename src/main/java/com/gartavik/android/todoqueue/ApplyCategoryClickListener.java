/*
 * On click, records the editor's current category and subcategory through markChanged, then
 * dismisses the dialog it was built with.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class ApplyCategoryClickListener implements View.OnClickListener {
	private ToDoQEditor editor;
	private final Dialog dialog;

	ApplyCategoryClickListener(ToDoQEditor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		editor.markChanged(editor.category, editor.subcategory);
		dialog.dismiss();
	}
}
