package com.gartavik.android.todoqueue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class LocationDatabase {

	// Database fields

	private ToDoDatabaseHelper dbHelper;
	private Context context;
	private SQLiteDatabase db;

	/**
	 * Table used by insertLocation, findLocation and queryAll; clearAll names its tables itself.
	 */
	private String table = "locations";

	public LocationDatabase( Context ctx ) {
	this.context = ctx;
	dbHelper = new ToDoDatabaseHelper( this.context );
	}


    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails; latitude
     * and longitude are stored as whole integers.
     */
    public final long insertLocation( String location, String description, String icon, int latitude, int longitude )
    {
        ContentValues initalValues = new ContentValues();
        initalValues.put( "location", location );
        initalValues.put( "description", description );
        initalValues.put( "icon", icon );
        initalValues.put( "latitude", Integer.valueOf( latitude ) );
        initalValues.put( "longitude", Integer.valueOf( longitude ) );

        return db.insert( table, null, initalValues );
    }

    public final Cursor findLocation( String theLocation )
    {
        // The name is bound as a "?" argument, so only rows whose location equals it exactly are
        // returned.
        Cursor mCursor =
        db.rawQuery( "SELECT * FROM " + table + " WHERE location= ?", new String[] { theLocation } );
        if( mCursor != null )
        {
            // Leaves the cursor on the first row so callers can read it at once; on an empty
            // result moveToFirst returns false and there is no current row.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public final LocationDatabase open()
    {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public final void close()
    {
        dbHelper.close();
    }

    public final void clearAll()
    {
        db.execSQL( "delete from todos;" );
        db.execSQL( "delete from alarms;" );
        db.execSQL( "delete from locations;" );
    }

    public final Cursor queryAll()
    {
        // Returns every location row, sorted by name.
        return db.query( table,
                            new String[]
        { "_id", "location", "description", "icon", "latitude", "longitude" }, null,
                            null, null, null, "location ASC" );
    }
}
