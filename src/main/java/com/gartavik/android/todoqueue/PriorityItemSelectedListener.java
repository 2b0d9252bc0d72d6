/*
 * Sets the editor's category from categoryKeys at the selected spinner position and reports it
 * through markChanged.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.AdapterView;

final class PriorityItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private ToDoQEditor editor;

	PriorityItemSelectedListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes categoryKeys directly, so position 2 takes categoryKeys[2].
		editor.category = editor.categoryKeys[position];
		editor
				.markChanged(editor.category,
						editor.subcategory);
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
