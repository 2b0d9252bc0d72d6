package com.gartavik.android.todoqueue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class ToDoQueueProvider extends
ContentProvider
{
    /**
     * Created in onCreate; each call opens a database through it as needed.
     */
    private ToDoDatabaseHelper dbHelper;
    /**
     * match returns NO_MATCH (-1) for an unregistered URI, so such a URI reaches the default
     * branch of every switch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );

    /**
     * Each map lists the columns a query may ask for, each mapped to its own name. With a map set,
     * SQLiteQueryBuilder throws IllegalArgumentException for a requested column that is not in the
     * map. A null projection selects every mapped column.
     */
    private static HashMap<String, String> todosProjectionMap;
    private static HashMap<String, String> locationsProjectionMap;
    private static HashMap<String, String> alarmsProjectionMap;

    static
    {
        uriMatcher.addURI( "com.example.provider.ToDoQueue", "todos", 1 );
        uriMatcher.addURI( "com.example.provider.ToDoQueue", "todos/#", 2 );

        todosProjectionMap = new HashMap<String, String>();
        todosProjectionMap.put( "_id", "_id" );
        todosProjectionMap.put( "title", "title" );
        todosProjectionMap.put( "todo", "todo" );
        todosProjectionMap.put( "location", "location" );
        todosProjectionMap.put( "created", "created" );
        todosProjectionMap.put( "modified", "modified" );
        todosProjectionMap.put( "startdate", "startdate" );
        todosProjectionMap.put( "enddate", "enddate" );
        todosProjectionMap.put( "status", "status" );
        todosProjectionMap.put( "priority", "priority" );
        todosProjectionMap.put( "alarm", "alarm" );
        todosProjectionMap.put( "calendar_id", "calendar_id" );
        todosProjectionMap.put( "event_id", "event_id" );
        todosProjectionMap.put( "reminderdate", "reminderdate" );
        todosProjectionMap.put( "category", "category" );
        todosProjectionMap.put( "subcategory", "subcategory" );
        todosProjectionMap.put( "contact_uri", "contact_uri" );
        todosProjectionMap.put( "end_day_julian", "end_day_julian" );
        todosProjectionMap.put( "custom1", "custom1" );
        todosProjectionMap.put( "todo_icon", "todo_icon" );
        todosProjectionMap.put( "notification", "notification" );
        todosProjectionMap.put( "all_day", "all_day" );
        todosProjectionMap.put( "duration", "duration" );
        todosProjectionMap.put( "frequency", "frequency" );
        todosProjectionMap.put( "ical", "ical" );
        todosProjectionMap.put( "lifecycle", "lifecycle" );
        todosProjectionMap.put( "interval", "interval" );
        todosProjectionMap.put( "based_on", "based_on" );
        todosProjectionMap.put( "custom_frequency", "custom_frequency" );
        todosProjectionMap.put( "completed", "completed" );
        todosProjectionMap.put( "task_id", "task_id" );
        todosProjectionMap.put( "task_list_id", "task_list_id" );
        todosProjectionMap.put( "parent", "parent" );
        todosProjectionMap.put( "position", "position" );

        uriMatcher.addURI( "com.example.provider.ToDoQueue", "locations", 11 );
        uriMatcher.addURI( "com.example.provider.ToDoQueue", "locations/#", 12 );
        locationsProjectionMap = new HashMap<String, String>();
        locationsProjectionMap.put( "_id", "_id" );
        locationsProjectionMap.put( "location", "location" );
        locationsProjectionMap.put( "description", "description" );
        locationsProjectionMap.put( "icon", "icon" );
        locationsProjectionMap.put( "latitude", "latitude" );
        locationsProjectionMap.put( "longitude", "longitude" );

        uriMatcher.addURI( "com.example.provider.ToDoQueue", "alarms", 3 );
        uriMatcher.addURI( "com.example.provider.ToDoQueue", "alarms/#", 33 );
        alarmsProjectionMap = new HashMap<String, String>();
        alarmsProjectionMap.put( "_id", "_id" );
        alarmsProjectionMap.put( "todo_id", "todo_id" );
        alarmsProjectionMap.put( "location_alarmid",
                                 "location_alarmid" );
        alarmsProjectionMap.put( "time_alarmid", "time_alarmid" );
        alarmsProjectionMap.put( "reminder_alarm_id", "reminder_alarm_id" );
    }

    // Returns whether an open task has a location alarm that is active right now.
    public final boolean hasLocationAlarm()
    {
        // Locked on the provider instance, so concurrent callers run this check one at a time.
        synchronized( this )
        {
            boolean hasAlarm = false;
            final long now = System.currentTimeMillis();

            // The SQL keeps tasks with a null status, an alarm ending in "Location", a lifecycle
            // other than 'P' and a positive id. The Java test below then keeps only the three
            // exact alarm kinds. Indexes into the projection: 3 is startdate, 4 is alarm and 7 is
            // enddate.
            Cursor cursor = getContext().getContentResolver().query(
            ToDoColumns.contentUri,
            new String[]
            { "_id", "todo", "reminderdate", "startdate", "alarm",
             "location", "notification", "enddate" },
            "status is null and alarm like '%Location' and lifecycle <> 'P' and _id > 0", null, null );
            try
            {
                while( cursor.moveToNext() )
                {
                    long start = cursor.getLong( 3 );

                    String alarm = cursor.getString( 4 );
                    // A null alarm becomes "" so it matches none of the kinds below.
                    if( alarm == null )
                        alarm = "";
                    long end = cursor.getLong( 7 );

                    // Location and TimeAndLocation count at any time. TimeBoundLocation counts
                    // only inside its window: with start 1000 and end 2000, now 1500 passes, while
                    // now 2500 has end < now and is skipped. The first match ends the loop.
                    if( alarm != null
                    && ( alarm.equals( "Location" ) || alarm.equals( "TimeAndLocation" ) || alarm.equals( "TimeBoundLocation" ) )
                    && !( alarm.equals( "TimeBoundLocation" ) && ( start > now || end < now ) ) )
                    {
                        hasAlarm = true;
                        break;
                    }
                }
            }
            catch( Exception ex )
            {
            // An error is logged and the method returns what it found before the failure, false if
            // nothing.
            ErrorLogger.logException( ex );
            }
            finally
            {
                // Closed in finally so the cursor is released on success, early break or error.
                if( cursor != null )
                    cursor.close();
            }
            return hasAlarm;
        }
    }

    @Override
    public int delete( Uri uri, String where, String[] selArgs )
    {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch( uriMatcher.match( uri ) )
        {
            case 1:
                count = db.delete( "todos", where, selArgs );
            break;

            case 2:
                String recordId = uri.getPathSegments().get( 1 );
                // With where "status is null" the clause becomes "_id=7 AND (status is null)". The
                // parentheses stop an OR in the caller's clause from escaping the id condition. An
                // empty where leaves "_id=7".
                count = db.delete( "todos",
                             "_id=" + recordId
                                   + ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "" ),
                                    selArgs );
                break;

            case 3:
                count = db.delete( "alarms", where, selArgs );
                break;

            case 11:
                count = db.delete( "locations", where, selArgs );
                break;

            case 12:
                final String locationRecordId = uri.getPathSegments().get( 1 );
                count = db.delete( "locations",
                             "_id=" + locationRecordId
                                   + ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "" ),
                                    selArgs );
                break;

            case 33:
                final String alarmsRecordId = uri.getPathSegments().get( 1 );
                count = db.delete( "alarms",
                             "_id=" + alarmsRecordId
                                   + ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "" ),
                                    selArgs );
                break;

            default:
                throw new IllegalArgumentException( "Unknown URI " + uri );
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange( uri, null );
        return count;
    }

    @Override
    public String getType( Uri uri )
    {
        // Maps each URI code to a MIME string: "dir" types for codes 1, 3 and 11, "item" types for
        // 2, 12 and 33.
        String retVal = "";
        switch( uriMatcher.match( uri ) )
        {
            case 1:
                retVal = "vnd.android.cursor.dir/com.example.todo";
                break;

            case 2:
                retVal = "vnd.android.cursor.item/com.example.todo";
                break;

            case 3:
                retVal = "vnd.android.cursor.dir/com.example.location";
                break;

            case 11:
                retVal = "vnd.android.cursor.dir/com.example.location";
                break;

            case 12:
                retVal = "vnd.android.cursor.item/com.example.location";
                break;

            case 33:
                retVal = "vnd.android.cursor.item/com.example.location";
                break;

            default:
                throw new IllegalArgumentException( "Unknown URI " + uri );
        }
        return retVal;
    }

    @Override
    public Uri insert( Uri uri, ContentValues initValues )
    {
        Uri rowUri = null;

        if( uriMatcher.match( uri ) == 1 )
        {
            if( uriMatcher.match( uri ) != 1 )
                throw new IllegalArgumentException( "Unknown URI " + uri );

            ContentValues values;
            // Works on a copy so the caller's values are not changed; a null argument becomes an
            // empty set, and the defaults below fill it.
            if( initValues != null )
                values = new ContentValues( initValues );
            else
                values = new ContentValues();
            // One timestamp serves both fields, so a new row with neither field given has equal
            // created and modified values.
            Long now = Long.valueOf( System.currentTimeMillis() );

            if( values.containsKey( "created" ) == false )
                values.put( "created", now );
            if( values.containsKey( "modified" ) == false )
                values.put( "modified", now );
            if( values.containsKey( "title" ) == false )
            {
                // A missing title gets the platform's "untitled" string from system resources.
                values.put( "title", Resources.getSystem().getString( android.R.string.untitled ) );
            }
            if( values.containsKey( "todo" ) == false )
                values.put( "todo", "" );
            if( values.containsKey( "location" ) == false )
                values.put( "location", "Home" );
            if( values.containsKey( "priority" ) == false )
                values.put( "priority", "1" );
            if( values.containsKey( "lifecycle" ) == false )
                values.put( "lifecycle", "N" );

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert( "todos", "todo", values );
            // insert returns -1 on failure, which becomes an SQLException. On success this branch
            // returns at once, while the alarm and location branches fall through to the final
            // return.
            if( rowId > 0 )
            {
                rowUri = ContentUris.withAppendedId( ToDoColumns.contentUri, rowId );
                getContext().getContentResolver().notifyChange( rowUri, null );
                return rowUri;
            }
            else
                throw new SQLException( "Failed to insert row into " + uri );
        }
        else if( uriMatcher.match( uri ) == 11 )
        {
            if( uriMatcher.match( uri ) != 11 )
                throw new IllegalArgumentException( "Unknown URI " + uri );

            ContentValues values;
            if( initValues != null )
                values = new ContentValues( initValues );
            else
                values = new ContentValues();

            if( values.containsKey( "location" ) == false )
                values.put( "location", "" );
            if( values.containsKey( "description" ) == false )
                values.put( "description", "" );
            // A missing icon defaults to "web"; missing coordinates default to 0.
            if( values.containsKey( "icon" ) == false )
                values.put( "icon", "web" );
            if( values.containsKey( "latitude" ) == false )
                values.put( "latitude", 0 );
            if( values.containsKey( "longitude" ) == false )
                values.put( "longitude", 0 );

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert( "locations", "location", values );
            if( rowId > 0 )
            {
                rowUri = ContentUris.withAppendedId( LocationsContract.CONTENT_URI, rowId );
                getContext().getContentResolver().notifyChange( rowUri, null );
            }
            else
                throw new SQLException( "Failed to insert row into " + uri );
        }
        else if( uriMatcher.match( uri ) == 3 )
        {
            if( uriMatcher.match( uri ) != 3 )
                throw new IllegalArgumentException( "Unknown URI " + uri );

            ContentValues values;
            if( initValues != null )
                values = new ContentValues( initValues );
            else
                values = new ContentValues();

            // Every alarm id column defaults to 0 when the caller leaves it out.
            if( values.containsKey( "todo_id" ) == false )
                values.put( "todo_id", 0 );
            if( values.containsKey( "location_alarmid" ) == false )
                values.put( "location_alarmid", 0 );
            if( values.containsKey( "time_alarmid" ) == false )
                values.put( "time_alarmid", 0 );
            if( values.containsKey( "reminder_alarm_id" ) == false )
                values.put( "reminder_alarm_id", 0 );

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert( "alarms", "todo_id", values );
            if( rowId > 0 )
            {
                rowUri = ContentUris.withAppendedId( AlarmsContract.CONTENT_URI, rowId );
                getContext().getContentResolver().notifyChange( rowUri, null );
            }
            else
                throw new SQLException( "Failed to insert row into " + uri );
        }
        else
        {
            throw new IllegalArgumentException( "Unknown URI " + uri );
        }

        return rowUri;
    }

    @Override
    public boolean onCreate()
    {
        // Only builds the helper; the database is opened on first use by a later call, and true
        // reports that the provider loaded.
        dbHelper = new ToDoDatabaseHelper( getContext() );
        return true;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        String orderBy;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch( uriMatcher.match( uri ) )
        {
            case 1:
                qb.setTables( "todos" );
                qb.setProjectionMap( todosProjectionMap );
                if( TextUtils.isEmpty( sortOrder ) )
                    orderBy = "end_day_julian ASC, category ASC, subcategory ASC, priority ASC";
                else
                    orderBy = sortOrder;
                break;

            case 2:
                qb.setTables( "todos" );
                qb.setProjectionMap( todosProjectionMap );
                qb.appendWhere( "_id=" + uri.getPathSegments().get( 1 ) );
                if( TextUtils.isEmpty( sortOrder ) )
                    orderBy = "end_day_julian ASC, category ASC, subcategory ASC, priority ASC";
                else
                    orderBy = sortOrder;
                break;

            case 3:
                qb.setTables( "alarms" );
                qb.setProjectionMap( alarmsProjectionMap );
                if( TextUtils.isEmpty( sortOrder ) )
                    orderBy = "todo_id ASC";
                else
                    orderBy = sortOrder;
                break;

            case 11:
                qb.setTables( "locations" );
                qb.setProjectionMap( locationsProjectionMap );
                if( TextUtils.isEmpty( sortOrder ) )
                    orderBy = "location ASC";
                else
                    orderBy = sortOrder;
                break;

            case 12:
                qb.setTables( "locations" );
                qb.setProjectionMap( locationsProjectionMap );
                qb.appendWhere( "_id=" + uri.getPathSegments().get( 1 ) );
                if( TextUtils.isEmpty( sortOrder ) )
                    orderBy = "location ASC";
                else
                    orderBy = sortOrder;
                break;

            case 33:
                qb.setTables( "alarms" );
                qb.setProjectionMap( alarmsProjectionMap );
                qb.appendWhere( "_id=" + uri.getPathSegments().get( 1 ) );
                if( TextUtils.isEmpty( sortOrder ) )
                    orderBy = "location ASC";
                else
                    orderBy = sortOrder;
                break;

            default:
                throw new IllegalArgumentException( "Unknown URI " + uri );
        }

        // Reads use the readable database, while writes in insert, update and delete use the
        // writable one.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // No grouping or having clause; the caller's selection and arguments pass straight
        // through.
        Cursor c = qb.query( db, projection, selection, selectionArgs, null, null, orderBy );

        // Registers the cursor on the requested URI so notifyChange calls for it tell the cursor's
        // observers to requery.
        c.setNotificationUri( getContext().getContentResolver(), uri );
        return c;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selections, String[] selectionArgs )
    {
        int result = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String recordId;
        switch( uriMatcher.match( uri ) )
        {
            case 1:
                result = db.update( "todos", values, selections, selectionArgs );
            break;

            case 2:
                recordId = uri.getPathSegments().get( 1 );

                // Same _id prefix and parenthesised selection as in delete; result is the number
                // of rows changed.
                result = db.update(
                    "todos",
                    values,
                    "_id=" + recordId
                    + ( !TextUtils.isEmpty( selections ) ? " AND (" + selections + ')' : "" ),
                    selectionArgs );
                break;

            case 3:
                result = db.update( "alarms", values, selections, selectionArgs );
                break;

            case 11:
                result = db.update( "locations", values, selections, selectionArgs );
                break;

            case 12:
                recordId = uri.getPathSegments().get( 1 );

                result = db.update(
                    "locations",
                    values,
                    "_id=" + recordId
                    + ( !TextUtils.isEmpty( selections ) ? " AND (" + selections + ')' : "" ),
                    selectionArgs );
                break;

            case 33:
                recordId = uri.getPathSegments().get( 1 );

                result = db.update(
                    "alarms",
                    values,
                    "_id=" + recordId
                    + ( !TextUtils.isEmpty( selections ) ? " AND (" + selections + ')' : "" ),
                    selectionArgs );
                break;

            default:
                throw new IllegalArgumentException( "Unknown URI " + uri );
        }

        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange( uri, null );
        return result;
    }

}
