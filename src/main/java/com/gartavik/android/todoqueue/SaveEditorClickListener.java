package com.gartavik.android.todoqueue;

import android.view.View;

final class SaveEditorClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	SaveEditorClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		// Sets saved to true before finishing; the cancel listener sets false.
		editor.saved = true;
		editor.finish();
	}
}
