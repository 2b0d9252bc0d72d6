/*
 * Copies a message's location string into the editor's text field and its lat and lng into the
 * editor; absent doubles read as 0.0.
 */
package com.gartavik.android.todoqueue;

import android.os.Handler;
import android.os.Message;

final class LocationMessageHandler extends Handler {
	private LocationEditor editor;
	
	LocationMessageHandler(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void handleMessage(Message msg) {
		editor.locationText.setTextKeepState((String)msg.getData().get("location"));
		editor.lat = msg.getData().getDouble("lat");
		editor.lng = msg.getData().getDouble("lng");
	}
	
}
