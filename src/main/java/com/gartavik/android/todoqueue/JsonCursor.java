/*
 * Presents a JSONObject whose values are JSON objects as an Android Cursor. Each key of the object
 * is one row, in the order returned by names(), and each cursor column name is read as a field of
 * that row's object. The constructor stamps every row with "checked" = 1 and "_id" = its index,
 * and toggleChecked flips that stamp by row index. The move methods set position and then call
 * loadRow, which fetches currentRow. The typed getters read currentRow and fall back to 0 or ""
 * when a field is missing or cannot be converted. Observer registration, close and requery do
 * nothing.
 */
package com.gartavik.android.todoqueue;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonCursor implements Cursor
{
    private String[] columnNames;
    private JSONObject data;
    /**
     * Snapshot of the keys taken once in the constructor; the key at index i is row i. It is null
     * when the source object is null or has no keys.
     */
    private JSONArray keyNames;
    private int position = -1;
    private Bundle extras;
    /**
     * Stays null until a move succeeds, so callers must position the cursor before calling any
     * getter.
     */
    public JSONObject currentRow = null;
    private int columnCount = 0;
    private int rowCount = 0;
    
    public JsonCursor(JSONObject jsonObject, String[] columns)
    {
        data = jsonObject;
        columnNames = columns;
        columnCount = columns.length;
        // Counts every key, including keys whose value is not an object; such rows exist in the
        // count but fail in loadRow.
        rowCount = jsonObject == null ? 0 : jsonObject.length();
        extras = new Bundle();
        keyNames = jsonObject == null ? null : jsonObject.names();
        if (keyNames != null)
        {
            for (int i = 0; i < keyNames.length(); i++)
            {
                // A value that is not a JSONObject throws here and is skipped, so that row gets no
                // "checked" or "_id". Existing fields with those names are overwritten.
                try {
                    JSONObject item = jsonObject.getJSONObject(keyNames.getString(i));
                    item.put("checked", 1);
                    item.put("_id", i);
                } catch (JSONException e) {
                    
                }
            }
        }
    }

    /**
     * Any failure, such as a position out of range, null keyNames or a non-object value, returns
     * false and leaves currentRow on the previously loaded row. The position is not rolled back.
     */
    private boolean loadRow()
    {
        boolean result = false;
        try {
            currentRow = data.getJSONObject(keyNames.getString(position));
            result = true;
        } catch (Exception e) {

        }
        
        return result;
    }
    
    /**
     * Works on a row index independent of the cursor position and returns the new checked state.
     * For example, a row stamped 1 becomes 0 and the method returns false. It also returns false
     * when the index is invalid or "checked" is not an int.
     */
    public final boolean toggleChecked(int ix)
    {
        boolean result = false;
        
        try {
            JSONObject item = data.getJSONObject(keyNames.getString(ix));
            int newValue = item.getInt("checked") == 0 ? 1 : 0;
            item.put("checked", newValue);
            result = newValue == 1;
        } catch (JSONException e) {
            
        }
        
        return result;
    }
    @Override
    public final void close() {


    }

    @Override
    public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        // A string longer than the buffer replaces the buffer's array outright. A shorter one is
        // copied into the existing array, and sizeCopied marks how much of it is valid: "abc" into
        // a 10-char buffer copies 3 chars and sets sizeCopied to 3.
        int length = buffer.data.length;
        char[] chars = getString(columnIndex).toCharArray();
        if (chars.length > length)
        {
            buffer.data = chars;
        }
        else
        {
            for (int i = 0; i < chars.length; i++)
            {
                buffer.data[i] = chars[i];
            }
        }
        buffer.sizeCopied = chars.length;
    }

    @Override
    public final void deactivate() {


    }

    @Override
    public final byte[] getBlob(int columnIndex) {

        return null;
    }

    @Override
    public final int getColumnCount() {

        return columnCount;
    }

    @Override
    public final int getColumnIndex(String columnName) {
        // Linear search by exact name; the first match wins and -1 means the name is absent.
        int result = -1;
        for (int i = 0; i < columnNames.length; i++)
        {
            if (columnNames[i].equals(columnName))
            {
                result = i;
                break;
            }
        }
        
        return result;
    }

    @Override
    public final int getColumnIndexOrThrow(String columnName) {

        // Delegates to getColumnIndex, so an unknown name yields -1 here as well.
        return getColumnIndex(columnName);
    }

    @Override
    public final String getColumnName(int columnIndex) {

        return columnNames[columnIndex];
    }

    @Override
    public final String[] getColumnNames() {

        return columnNames;
    }

    @Override
    public final int getCount() {

        return rowCount;
    }

    @Override
    public final double getDouble(int columnIndex) {
        double result = 0.0;
        try {
            // The column index is mapped to a field name through columnNames. org.json coerces
            // numeric strings, so "3.5" reads as 3.5.
            result = currentRow.getDouble(columnNames[columnIndex]);
        } catch (JSONException e) {
            
        }
        return result;
    }

    @Override
    public final Bundle getExtras() {

        return extras;
    }

    @Override
    public final float getFloat(int columnIndex) {
        float result = 0.0f;
        try {
            result =  (float) currentRow.getDouble(columnNames[columnIndex]);
        } catch (JSONException e) {

        }
        return result;
    }

    @Override
    public final int getInt(int columnIndex) {
        int result = 0;
        try {
            result = currentRow.getInt(columnNames[columnIndex]);
        } catch (JSONException e) {
            
        }
        return result;
    }

    @Override
    public final long getLong(int columnIndex) {
        long result = 0;
        try {
            result = currentRow.getLong(columnNames[columnIndex]);
        } catch (JSONException e) {

        }
        return result;
    }

    @Override
    public final int getPosition() {
        
        return position;
    }


    @Override
    public final short getShort(int columnIndex) {
        short result = 0;
        try {
            // The narrowing cast wraps large values: 70000 reads as 4464.
            result = (short) currentRow.getInt(columnNames[columnIndex]);
        } catch (JSONException e) {
            
        }
        return result;
    }

    @Override
    public final String getString(int columnIndex) {
        String result = "";
        try {
            // org.json turns non-string values into text, so a stored 5 reads as "5". A missing
            // field gives "".
            result = currentRow.getString(columnNames[columnIndex]);
        } catch (JSONException e) {

        }
        return result;
    }

    @Override
    public final int getType(int columnIndex) {
        // The type comes from the boxed JSON value: the stamped "checked" and "_id" are Integers,
        // so they report INTEGER. Booleans, nested objects and arrays all report STRING.
        Object value = currentRow.opt(columnNames[columnIndex]);
        if (value == null || value == JSONObject.NULL)
            return FIELD_TYPE_NULL;
        if (value instanceof Integer || value instanceof Long)
            return FIELD_TYPE_INTEGER;
        if (value instanceof Number)
            return FIELD_TYPE_FLOAT;
        return FIELD_TYPE_STRING;
    }

    @Override
    public final boolean getWantsAllOnMoveCalls() {

        return false;
    }

    @Override
    public final boolean isAfterLast() {

        return false;
    }

    @Override
    public final boolean isBeforeFirst() {

        return position < 0;
    }

    @Override
    public final boolean isClosed() {

        return false;
    }

    @Override
    public final boolean isFirst() {

        return this.position == 0;
    }

    @Override
    public final boolean isLast() {

        // With rowCount 3, position 2 is last. With rowCount 0, the before-first position -1 does
        // not count as last.
        return position + 1 == rowCount;
    }

    @Override
    public final boolean isNull(int columnIndex) {

        return currentRow.isNull(columnNames[columnIndex]);
    }

    @Override
    public final boolean move(int offset) {
        
        // There is no bounds check: position changes even when loadRow fails, so afterwards
        // position and currentRow can disagree.
        position += offset;
        return loadRow();
    }

    @Override
    public final boolean moveToFirst() {
        
        position = 0;
        return loadRow();
    }

    @Override
    public final boolean moveToLast() {

        position = rowCount - 1;
        return loadRow();
    }

    @Override
    public final boolean moveToNext() {
        
        boolean result = false;
        // At the last row the method returns false without moving. An empty cursor (position -1,
        // rowCount 0) returns false on the first call.
        if (position + 1 == rowCount)
            result = false;
        else
        {
            position += 1;
            result = loadRow();
        }
        
        return result;
    }

    @Override
    public final boolean moveToPosition(int newPosition) {
        
        boolean result = false;
        // Only the upper bound is checked here. A negative position is stored and then fails
        // inside loadRow.
        if (newPosition >= rowCount)
            result = false;
        else
        {
            position = newPosition;
            result = loadRow();
        }
        
        return result;
    }

    @Override
    public final boolean moveToPrevious() {
        boolean result = false;
        // From position 0 or before-first it returns false and does not move.
        if (position <= 0)
            result = false;
        else
        {
            position -= 1;
            result = loadRow();
        }
        
        return result;
    }

    @Override
    public final void registerContentObserver(ContentObserver observer) {


    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {


    }

    @Override
    public final boolean requery() {

        return false;
    }

    @Override
    public final Bundle respond(Bundle extra)
    {
        // Merges the request into the cursor's own extras bundle and returns that same bundle, so
        // the values persist for later getExtras calls.
        extras.putAll(extra);
        return extras;
    }
    
    @Override
    public final Uri getNotificationUri() {
        // setNotificationUri keeps no uri, so there is none to give.
        return null;
    }

    @Override
    public final void setExtras(Bundle extras) {
        // Replaces the bundle outright; later respond calls merge into the new one.
        this.extras = extras;
    }

    @Override
    public final void setNotificationUri(ContentResolver cr, Uri uri) {


    }

    @Override
    public final void unregisterContentObserver(ContentObserver observer) {


    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {


    }

}
