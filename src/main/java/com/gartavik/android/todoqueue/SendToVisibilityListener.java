/*
 * Hides the editor's start and end time buttons while the checkbox is checked, and shows them
 * again once it is cleared.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.CompoundButton;

final class SendToVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	private ToDoQEditor editor;

	SendToVisibilityListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Unlike INVISIBLE, GONE also frees the buttons' space in the layout.
			editor.startTimeButton.setVisibility(View.GONE);
			editor.endTimeButton.setVisibility(View.GONE);
		} else {
			editor.startTimeButton.setVisibility(View.VISIBLE);
			editor.endTimeButton.setVisibility(View.VISIBLE);
		}
	}
}
