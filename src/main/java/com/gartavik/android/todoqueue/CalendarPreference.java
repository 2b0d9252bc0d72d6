/*
 * A list preference stored under which_calendar whose choices are the device's calendars, shown by
 * name and saved as their _id, sorted by name ascending.
 */
package com.gartavik.android.todoqueue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.widget.Toast;

public class CalendarPreference extends ListPreference
{

  /**
   * Built once when the class loads, from whatever authority CalendarAlerts reports.
   */
  private static Uri calendarsUri = Uri.parse(CalendarAlerts.getCalendarAuthority()
      + "/calendars");

  public CalendarPreference(Context context)
  {
    super(context);
    loadCalendarEntries();
    setTitle(R.string.which_calendar);
    setSummary(R.string.which_calendar_summary);
    setKey("which_calendar");
    setDialogTitle(R.string.which_calendar);
  }

  private void loadCalendarEntries()
  {
    try
    {
      Cursor cur = getContext().getContentResolver().query(calendarsUri,
          new String[]
          { "_id", CalendarAlerts.getCalendarNameKey() }, null, null, CalendarAlerts.getCalendarNameKey() + " ASC");
      int numCalendars = cur.getCount();

      CharSequence[] cal_entries = new CharSequence[numCalendars];
      CharSequence[] cal_entries_ids = new CharSequence[numCalendars];
      cur.moveToFirst();
      // Column 1 is the name and column 0 the _id, matching the projection order.
      for (int i = 0; i < numCalendars; i++)
      {
        String cal_name = cur.getString(1);
        String cal_id_str = cur.getString(0);
        cal_entries[i] = cal_name;
        cal_entries_ids[i] = cal_id_str;
        cur.moveToNext();
      }
      cur.close();
      setEntries(cal_entries);
      setEntryValues(cal_entries_ids);
      // The first calendar becomes the default. With no calendars, index 0 throws, and that
      // failure, like a null cursor, ends up in the toast below.
      setDefaultValue(cal_entries_ids[0]);
    } catch (Exception e)
    {
      Toast.makeText(getContext(), "error making entries:" + e.toString(),
          Toast.LENGTH_LONG).show();
    }
  }

}
