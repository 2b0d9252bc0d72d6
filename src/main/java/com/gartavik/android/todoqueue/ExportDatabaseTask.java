package com.gartavik.android.todoqueue;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class ExportDatabaseTask extends AsyncTask {
	private final ProgressDialog dialog;
	private ManageData data;
	
	ExportDatabaseTask(ManageData data) {
		this.data = data;
		dialog = new ProgressDialog(data);
	}

	private Boolean exportDatabase() {
		File currentDB = data.getDatabasePath("todo_list.db");
		File exportDir = new File(Environment.getExternalStorageDirectory(), "todoqdata");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		// The copy keeps the source file name, so each export overwrites the previous one.
		File backupDB = new File(exportDir, currentDB.getName());
		try {
			backupDB.createNewFile();
			FileChannel src = new FileInputStream(currentDB).getChannel();
			FileChannel dst = new FileOutputStream(backupDB).getChannel();
			try {
				// Copies the whole file from offset zero; both channels are closed in finally even
				// when the copy throws.
				src.transferTo(0, src.size(), dst);
				return true;
			} finally {
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
			}
		} catch (IOException e) {
			// Any IO failure is logged and returned as false, which onPostExecute reports as a
			// failed export.
			Log.e("ToDoQ", e.getMessage(), e);
			return false;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return exportDatabase();
	}
	
	@Override
	protected final void onPostExecute(Object o) {
		Boolean success = (Boolean)o;
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (success) {
			Toast.makeText(data, "Export successful!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(data, "Export failed", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected final void onPreExecute() {
		dialog.setMessage("Exporting database...");
		dialog.show();
	}
}
