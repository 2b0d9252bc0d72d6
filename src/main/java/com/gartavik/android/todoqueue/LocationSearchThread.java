package com.gartavik.android.todoqueue;

import android.os.Looper;

final class LocationSearchThread extends Thread {
	
	private LocationEditor editor;
	private final int position;
	
	LocationSearchThread(LocationEditor locationEditor, int item) {
		this.editor = locationEditor;
		this.position = item;
	}
	
	public final void run() {
		// Prepares a looper so resolveLocationItem can run off the main thread; its result goes to
		// the editor's handler, so the looper is quit and loop returns, ending the thread.
		Looper.prepare();
		LocationEditor.resolveLocationItem(editor, position);
		Looper.myLooper().quit();
		Looper.loop();
	}

}
