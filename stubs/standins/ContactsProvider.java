/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts): contacts with the
 * columns the task list reads for a task's contact, and their postal addresses as the data rows
 * that ContactsContract's data/postals uri reads (contact_id, data1 formatted address, data2 type,
 * data3 label). No contact has a photo.
 */
package standins;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ContactsProvider extends TableProvider {

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, contact_status TEXT,"
				+ " contact_status_ts INTEGER)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, data3 TEXT)" };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// contacts/<id>/photo: no photos.
		if (uri.getPathSegments().size() > 2) {
			return new MatrixCursor(projection);
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}
}
