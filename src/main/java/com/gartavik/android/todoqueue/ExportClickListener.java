/*
 * Starts ExportDatabaseTask only when external storage reports mounted; otherwise it shows a short
 * toast and does not export.
 */
package com.gartavik.android.todoqueue;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

final class ExportClickListener implements View.OnClickListener {
	private ManageData data;
	
	ExportClickListener(ManageData data) {
		this.data = data;
	}

	@Override
	public final void onClick(View v) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new ExportDatabaseTask(data).execute();
		} else {
			Toast.makeText(data, "External storage is not available, unable to export data.", Toast.LENGTH_SHORT).show();
		}
	}

}
