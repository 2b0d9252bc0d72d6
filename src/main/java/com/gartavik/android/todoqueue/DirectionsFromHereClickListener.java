package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DirectionsFromHereClickListener implements View.OnClickListener {
	private LocationEditor editor;
	
	DirectionsFromHereClickListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		// Always starts from the intent coordinates, even when zero, and routes to locationName
		// rather than the edited text.
		String from = editor.intentLat + "," + editor.intentLng;
		String to = editor.locationName;
		editor.startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?f=d&saddr=" + from + "&daddr=" + to + "&hl=en")));
	}

}
