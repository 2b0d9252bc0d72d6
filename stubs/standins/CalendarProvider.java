/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar): its calendars,
 * events and calendar_alerts tables with the columns that the app reads and writes.
 */
package standins;

public class CalendarProvider extends TableProvider {

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
				+ " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER)",
			"CREATE TABLE calendar_alerts (_id INTEGER PRIMARY KEY, event_id INTEGER, begin INTEGER, end INTEGER,"
				+ " alarmTime INTEGER, state INTEGER, minutes INTEGER)" };
	}
}
