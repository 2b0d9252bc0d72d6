package com.gartavik.android.todoqueue;

final class ShowDialog1Runnable implements Runnable {
	private LocationEditor editor;

	ShowDialog1Runnable(LocationEditor editor) {
		this.editor = editor;
	}

	public final void run() {
		// The adapter is refreshed when present so the picker dialog shows current items.
		if (editor.pickerAdapter != null) {
			editor.pickerAdapter
					.notifyDataSetChanged();
		}
		editor.showDialog(LocationEditor.DIALOG_PICK_EXISTING_LOCATION);
	}
}
