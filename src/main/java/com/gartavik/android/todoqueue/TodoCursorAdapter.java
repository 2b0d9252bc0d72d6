package com.gartavik.android.todoqueue;

import org.joda.time.Days;

import org.joda.time.DateTime;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.HashMap;

public final class TodoCursorAdapter extends SimpleCursorAdapter
{
    private ContentResolver resolver = null;
    private Context context;
    /**
     * Attached to each row's check box only after its checked state has been set from the cursor.
     */
    public CompoundButton.OnCheckedChangeListener checkListener;
    public boolean checkMode = false;
    public String iconMode = "location";
    public boolean showDateTime = false;
    /**
     * letterLabels[i] is shown in place of the stored code letterKeys[i], and letterColors uses
     * the same A-to-F order.
     */
    public String[] letterLabels = {"A", "B", "C", "D", "E", "F"};
    private String[] letterKeys = {"A", "B", "C", "D", "E", "F"};
    public int primaryTextStyle = android.R.style.TextAppearance_Medium;
    public int secondaryTextStyle = android.R.style.TextAppearance_Small;
    public int[] letterColors = {1, 2, 3, 4, 5, 6};
    public int primaryTextColor = Color.WHITE;
    public int secondaryTextColor = Color.LTGRAY;
    public boolean secondaryVisible = true;
    public boolean showDays = false;
    public boolean multiLine = false;
    public int iconSize = 60;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * Icon name to drawable resource id, filled on the first icon bind and reused for every later
     * row.
     */
    private HashMap<String, Integer> iconResIds;
    /**
     * -1 means the base flags are not captured yet. The first text view's flags become the base,
     * and strike-through is applied to that base on each bind, so recycled views do not keep a
     * strike from an earlier row.
     */
    private int primaryPaintFlags = -1;
    private int secondaryPaintFlags = -1;
    public TodoCursorAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to)
    {
        super(context, layout, c, from, to);
        iconResIds = null;
        resolver = context.getContentResolver();
        this.context = context;
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * Reads the contact id from the first row at the given uri and decodes that contact's photo.
     * It returns null when there is no row or no photo, and on any exception, which is logged.
     */
    private Bitmap loadContactPhoto(Uri uri)
    {
        Bitmap result = null;
        try
        {
            Cursor cursor = resolver.query(uri, new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.CONTACT_STATUS_TIMESTAMP }, null, null, null);

            int contactId = -1;
            try
            {
                if (cursor.moveToFirst())
                {
                    StringBuilder sb = new StringBuilder();
                    contactId = cursor.getInt(0);
                    sb.append(cursor.getString(1));
                    String status = cursor.getString(2);
                    if (status != null)
                    {
                        sb.append(" says ").append(status);
                    }
                    DateTime statusTime = new DateTime(cursor.getInt(3));
                    if (statusTime.getYear() > 1999)
                    {
                        sb.append("\nLast Contacted: ").append(statusTime.toString("MM/dd/yyyy hh:mm a"));
                    }
                }
            }
            finally
            {
                // The cursor is closed even if reading a column throws.
                cursor.close();
            }
            
            if (contactId == -1) return null;
            InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
            if (photoStream == null) return null;
            result = BitmapFactory.decodeStream(photoStream);
            photoStream.close();
        }
        catch (Exception ex)
        {
            ErrorLogger.logException(ex);
        }
        
        return result;
    }
    
    /**
     * Returns the icon column of the first LocationsContract row whose location equals the given
     * text. It returns null when nothing matches, and any exception is swallowed.
     */
    private String lookupIcon(String location)
    {
        String result = null;
        
        try {
            Cursor cursor = resolver.query(LocationsContract.CONTENT_URI, new String[] { "icon" }, "location = ?", new String[]{location}, null);
            if (cursor.moveToFirst())
            {
                result = cursor.getString(0);
            }
            
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception ex)
        {
        }
        
        return result;
    }
    
    @Override
    public final void setViewImage(ImageView v, String value) 
    {
        if (v.getId() == R.id.icon)
        {   
            v.setBackgroundColor(Color.BLACK);
            // iconSize is in dp and is converted to pixels for the current screen: 60 dp at
            // density 1.5 gives 90 px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, context.getResources().getDisplayMetrics());
            v.getLayoutParams().height = px;
            v.getLayoutParams().width = px;
            
            // In check mode the background takes the category's colour only when a category is set
            // and the subcategory is positive; otherwise it stays black.
            if (checkMode)
            {
                
                Cursor c = getCursor();
                if (c != null && !c.isClosed())
                {
                    String category = c.getString(4);
                    int subcategory = c.getInt(5);
                    if (category != null && subcategory > 0)
                    {
                        if (category.equals("A"))
                        {
                            v.setBackgroundColor(letterColors[0]);
                        }
                        else if (category.equals("B"))
                        {
                            v.setBackgroundColor(letterColors[1]);
                        }
                        else if (category.equals("C"))
                        {
                            v.setBackgroundColor(letterColors[2]);
                        }
                        else if (category.equals("D"))
                        {
                            v.setBackgroundColor(letterColors[3]);
                        }
                        else if (category.equals("E"))
                        {
                            v.setBackgroundColor(letterColors[4]);
                        }
                        else if (category.equals("F"))
                        {
                            v.setBackgroundColor(letterColors[5]);
                        }
                        else
                        {
                            v.setBackgroundColor(Color.BLACK);
                        }
                    }
                }
                
            }
            
            Cursor cursor = getCursor();
            String todoIcon = (cursor == null || cursor.isClosed()) ? null : cursor.getString(10);
            String photoUri = cursor.getString(6);
            Bitmap photo = null;
            // A blank or whitespace-only uri skips the contact query entirely.
            if (photoUri != null && photoUri.trim().length() > 0)
            {
                photo = loadContactPhoto(Uri.parse(photoUri)); 
            }
            
            if (iconResIds == null)
            {
                iconResIds = new HashMap<String, Integer>();
                // Each static field of Drawables maps its name to its value. A field that cannot
                // be read maps to null, which later falls back to "web".
                for (Field field : Drawables.class.getDeclaredFields())
                {
                    Integer resId = null;
                        
                    try {
                        resId = (Integer) field.get(null);
                    } catch (IllegalArgumentException e) {
                        ErrorLogger.logException(e);
                    } catch (IllegalAccessException e) {
                        ErrorLogger.logException(e);
                    }
                    
                    iconResIds.put(field.getName(), resId);
                }
            }
            
            String currentIcon;
            String locationIcon = lookupIcon(value);
            // falls back to location icons for this row only, the configured mode is kept
            String mode = iconMode;
                
            // A contact photo wins outright. Without one, this row is handled as in location mode.
            if ("contact".equals(mode))
            {
                if (photo != null)
                {
                    v.setImageBitmap(photo);
                    return;
                }
                else
                {
                    mode = "location";
                }
            }
            
            if ("location".equals(mode))
            {
                currentIcon = locationIcon; 
                if (currentIcon == null)
                {
                    if (todoIcon != null)
                        currentIcon = todoIcon;
                    else
                    {
                        if (photo != null)
                        {
                            v.setImageBitmap(photo);
                            return;
                        }
                        currentIcon = value;
                    }
                }
            }
            else if ("todo".equals(mode))
            {
                if (todoIcon != null)
                {
                    currentIcon = todoIcon;
                }
                else
                {
                    currentIcon = locationIcon; 
                    if (currentIcon == null)
                    {
                        if (photo != null)
                        {
                            v.setImageBitmap(photo);
                            return;
                        }
                        currentIcon = value;
                    }
                }
            }
            else
            {
                currentIcon = value;
            }
            
            // An empty or missing name is drawn with the "web" icon.
            if (currentIcon == null || "".equals(currentIcon))
            {
                currentIcon = "web";
            }
            
            Integer resId;
            
            try {
                // A name with no matching Drawables field also falls back to the "web" resource
                // id.
                resId = iconResIds.get(currentIcon);
                if (resId == null)
                {
                    resId = iconResIds.get("web");
                }
            }
            catch (Throwable ex)
            {
                resId = iconResIds.get("web");
            }
            
            // SimpleCursorAdapter.setViewImage tries to parse the value as an int resource id and,
            // when that fails, loads it as an image uri. A value starting with "/" therefore goes
            // down the uri path, while other icons pass their resource id as decimal text.
            if (currentIcon.startsWith("/"))
            {
                super.setViewImage(v, currentIcon);    
            }
            else
            {
                super.setViewImage(v, String.valueOf(resId.intValue()));
            }
        }
        
        // Indicator views: column 14 decides which are shown. imageView1 shows for time alerts and
        // imageView2 for location alerts, and "TimeAndLocation" shows both. imageView3 shows for
        // "TimeBoundLocation". A null or unknown type hides all three.
        if (v.getId() == R.id.imageView1 || v.getId() == R.id.imageView2 || v.getId() == R.id.imageView3)
        {
            boolean timeIcon = false;
            boolean locationIcon = false;
            boolean boundIcon = false;
            Cursor cursor = getCursor();
            String alertType = (cursor == null || cursor.isClosed()) ? null : cursor.getString(14);
            if (alertType != null)
            {
                if ("Time".equals(alertType))
                {
                    timeIcon = true;
                }
                else if ("TimeAndLocation".equals(alertType))
                {
                    timeIcon = true;
                    locationIcon = true;
                }
                else if ("Location".equals(alertType))
                {
                    locationIcon = true;
                }
                else if ("TimeBoundLocation".equals(alertType))
                {
                    boundIcon = true;
                }
            }
            
            if (v.getId() == R.id.imageView1)
            {
                v.setVisibility(timeIcon ? View.VISIBLE : View.GONE);
            }
            
            if (v.getId() == R.id.imageView2)
            {
                v.setVisibility(locationIcon ? View.VISIBLE : View.GONE);
            }
            
            if (v.getId() == R.id.imageView3)
            {
                v.setVisibility(boundIcon ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public final void setViewText(TextView v, String text)
    {
        // When the cursor is missing or closed, the text is bound unchanged.
        Cursor cursor = getCursor();
        String newText = text;
        if (cursor != null && !cursor.isClosed())
        {
            String category = cursor.getString(4);
            int subcategory = cursor.getInt(5);
            long dueTime = cursor.getLong(7);
            String completed = cursor.getString(11);
            int allDay = 0;
            try
            {
                // An unparsable or null column 9 leaves allDay at 0, which adds the "!" marker
                // after dates.
                allDay = Integer.parseInt(cursor.getString(9));
            }
            catch (Exception ex)
            {
               //move on 
            }
            
            // Priority prefix: for category "B" with subcategory 3 and label "B", the text becomes
            // "B3  title". With label "High" it becomes "High - 3  title". A category matching no
            // key keeps its raw text.
            if (category != null && subcategory > 0 && checkMode && v.getId() == android.R.id.text1)
            {
                for (int i = 0; i < letterKeys.length; i++)
                {
                    if (category.equals(letterKeys[i]))
                    {
                        category = letterLabels[i];
                        break;
                    }
                }
                if (category.length() > 1)
                {
                    newText = category + " - " + subcategory + "  " + newText; 
                }
                else
                {
                    newText = category + subcategory + "  " + newText;
                }
            }
            
            if (v.getId() == android.R.id.text1)
            {
                // Whole days from now until the due time; the value is negative for overdue items,
                // and a due time 2.5 days ahead gives 2.
                int daysDiff = Days.daysBetween(new DateTime(System.currentTimeMillis()), new DateTime(dueTime)).getDays();
                // With the secondary line hidden, the date that would go on text2 is moved onto
                // text1.
                if (!secondaryVisible)
                {
                    if (showDateTime)
                    {
                        newText = dateFormat.format(dueTime) + " " + timeFormat.format(dueTime) + (allDay == 0 ? "!" : "") + "  " + newText;
                    }
                    else
                    {
                        newText = dateFormat.format(dueTime) + (allDay == 0 ? "!" : "") + "  " + newText;
                    }
                }
                
                // Prepended after the date, so the day count comes first: "2d  date!  B3  title".
                if (showDays)
                {
                    newText = daysDiff + "d  " + newText;
                }
                
                if (primaryPaintFlags == -1)
                {
                    primaryPaintFlags = v.getPaintFlags();
                }
 
                // The colour is set after the appearance because the style can carry its own text
                // colour.
                v.setTextAppearance(context, primaryTextStyle);
                v.setTextColor(primaryTextColor);
                // A non-null column 11 marks a completed item; it gets strike-through here, and
                // its check box is checked below.
                if (completed != null)
                {
                    v.setPaintFlags(primaryPaintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else
                {
                    v.setPaintFlags(primaryPaintFlags);
                }
            }
            else if(v.getId() == android.R.id.text2)
            {
                if (secondaryPaintFlags == -1)
                {
                    secondaryPaintFlags = v.getPaintFlags();
                }
                if (completed != null)
                {
                    v.setPaintFlags(secondaryPaintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else
                {
                    v.setPaintFlags(secondaryPaintFlags);
                }
                v.setTextAppearance(context, secondaryTextStyle);
                v.setTextColor(secondaryTextColor);
                if (!secondaryVisible)
                {
                    v.setVisibility(View.GONE);
                }
                else
                {
                    v.setVisibility(View.VISIBLE);
                }
                
                // When multiLine is false, the secondary line is kept to a single line.
                v.setSingleLine(!multiLine);
                
            }
            
            // text2 always gets the date prefix, with the time added when showDateTime is set.
            if (v.getId() == android.R.id.text2)
            {
                if (showDateTime)
                {
                    newText = dateFormat.format(dueTime) + " " + timeFormat.format(dueTime) + (allDay == 0 ? "!" : "") + "  " + newText;
                }
                else
                {
                    newText = dateFormat.format(dueTime) + (allDay == 0 ? "!" : "") + "  " + newText;
                }
            }
            
            // The check box is bound through the text path. Its text is cleared below, so only the
            // box and its category colour show.
            if (v.getId() == R.id.check1)
            {
                v.setBackgroundColor(Color.BLACK);
                Cursor c = getCursor();
                if (c != null && !c.isClosed())
                {
                    if (category != null && subcategory > 0)
                    {
                        if (category.equals("A"))
                        {
                            v.setBackgroundColor(letterColors[0]);
                        }
                        else if (category.equals("B"))
                        {
                            v.setBackgroundColor(letterColors[1]);
                        }
                        else if (category.equals("C"))
                        {
                            v.setBackgroundColor(letterColors[2]);
                        }
                        else if (category.equals("D"))
                        {
                            v.setBackgroundColor(letterColors[3]);
                        }
                        else if (category.equals("E"))
                        {
                            v.setBackgroundColor(letterColors[4]);
                        }
                        else if (category.equals("F"))
                        {
                            v.setBackgroundColor(letterColors[5]);
                        }
                        else
                        {
                            v.setBackgroundColor(Color.BLACK);
                        }
                    }
                }
                
                CheckBox cb = (CheckBox) v;
                cb.setTag(c.getLong(0));
                // The listener is detached while the bound state is applied, so setChecked is not
                // reported as a user toggle.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(completed != null);
                if (checkListener != null)
                {
                    cb.setOnCheckedChangeListener(checkListener);
                }
                newText = "";
            }
        }
        
        super.setViewText(v, newText);        
    }
}
