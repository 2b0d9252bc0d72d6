/*
 * Keeps the editor's subcategory in step with a spinner and reports each change through
 * markChanged.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.AdapterView;

final class CategorySpinnerListener implements AdapterView.OnItemSelectedListener {
	private ToDoQEditor editor;

	CategorySpinnerListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onItemSelected(AdapterView<?> parent, View view,
			int pos, long id) {
		// Spinner items must be numeric strings, so "3" gives 3. Any other item throws
		// NumberFormatException.
		editor.subcategory = Integer.parseInt((String) parent
				.getItemAtPosition(pos));

		editor.markChanged(editor.category, editor.subcategory);
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
