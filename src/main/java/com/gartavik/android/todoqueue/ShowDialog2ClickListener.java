/*
 * On click, shows the editor's managed dialog 2, which onCreateDialog builds on first use.
 */
package com.gartavik.android.todoqueue;

import android.view.View;

final class ShowDialog2ClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	ShowDialog2ClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		editor.showDialog(2);
	}
}
