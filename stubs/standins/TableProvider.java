/*
 * Base of the stand-ins for the phone's own content providers (calendar, contacts), which the
 * app reads but does not ship: a ContentProvider over an in-memory SQLite database that answers
 * content://<authority>/<table> and content://<authority>/<table>/<id>. Tests and runs register
 * the subclasses with Robolectric; the app's manifest does not name them.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public abstract class TableProvider extends ContentProvider {
	private SQLiteDatabase db;

	/** The CREATE TABLE statements of this provider's tables. */
	protected abstract String[] schema();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema()) {
			db.execSQL(sql);
		}
		return true;
	}

	/** The table a uri names: its first path segment. */
	protected String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/** The row id that a uri ends in, or null when it names a whole table. */
	private String rowId(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return segments.size() < 2 || !TextUtils.isDigitsOnly(segments.get(1)) ? null : segments.get(1);
	}

	private String where(Uri uri, String selection) {
		return rowId(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		return rowId(uri) == null ? selectionArgs
				: DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { rowId(uri) });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri, where the phone's calendar and contacts providers give a MIME
		// type.
		return null;
	}
}
