/*
 * Opens a LocationDatabase on the click's thread, runs clearAll, closes the database, then
 * confirms with a short toast.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.Toast;

final class WipeDatabaseClickListener implements View.OnClickListener {
	private ManageData data;
	
	WipeDatabaseClickListener(ManageData data) {
		this.data = data;
	}

	@Override
	public final void onClick(View v) {
		LocationDatabase db = new LocationDatabase(data);
		db.open();
		db.clearAll();
		db.close();
		Toast.makeText(data, "Database completely wiped.", Toast.LENGTH_SHORT).show();
	}

}
