/*
 * Opens map directions from the editor's intent coordinates to the result of getLatLngString. A
 * zero in either intent coordinate counts as unset, so the route then starts from the last known
 * position instead.
 */
package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DirectionsClickListener implements View.OnClickListener {
	private LocationEditor editor;
	
	DirectionsClickListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		String from = editor.intentLat + "," + editor.intentLng;
		if ((editor.intentLat == 0) || (editor.intentLng == 0)) {
			from = editor.lastLat + "," + editor.lastLng;
		}
		String to = LocationEditor.getLatLngString(editor);
		editor.startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?f=d&saddr=" + from + "&daddr=" + to + "&hl=en")));
	}

}
