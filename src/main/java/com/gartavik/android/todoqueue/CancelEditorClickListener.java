package com.gartavik.android.todoqueue;

import android.view.View;

final class CancelEditorClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	CancelEditorClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		// Sets saved to false before finishing; the save listener sets true.
		editor.saved = false;
		editor.finish();
	}
}
