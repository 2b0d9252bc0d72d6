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
		// Routes to locationName rather than the edited text; a zero intent coordinate counts as
		// unset, so the route starts from the last known position instead.
		String from = editor.intentLat + "," + editor.intentLng;
		if ((editor.intentLat == 0) || (editor.intentLng == 0)) {
			from = editor.lastLat + "," + editor.lastLng;
		}
		String to = editor.locationName;
		editor.startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?f=d&saddr=" + from + "&daddr=" + Uri.encode(to) + "&hl=en")));
	}

}
