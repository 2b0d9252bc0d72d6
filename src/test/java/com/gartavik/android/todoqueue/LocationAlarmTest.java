/*
 * Tests location alarms with Robolectric's LocationManager shadow replaced by ProximityShadow, so
 * that added proximity alerts can be counted. Each test starts from an Office location row, a task
 * with a Location alarm there, and a created LocationService that command drives through its
 * command and task id extras. Fixes reach the registered listener either through simulateLocation
 * or by calling that LocationAlarmChecker directly. The checker records accepted fixes in the
 * service's lastLocation and adds or removes the task's proximity alert by distance.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Location alarms through LocationService, LocationAlarmChecker and LocationAlarmReceiver;
 * and the rules of LocationAlarmChecker.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = LocationAlarmTest.ProximityShadow.class)
public class LocationAlarmTest {

	/** Robolectric's LocationManager keeps no proximity alerts: this one lists them. */
	@Implements(LocationManager.class)
	public static class ProximityShadow extends ShadowLocationManager {
		static final List<PendingIntent> alerts = new ArrayList<PendingIntent>();

		@Implementation
		protected void addProximityAlert(double latitude, double longitude, float radius, long expiration,
				PendingIntent intent) {
			// Removing first keeps a single entry when an equal PendingIntent is added again.
			alerts.remove(intent);
			alerts.add(intent);
		}

		@Implementation
		protected void removeProximityAlert(PendingIntent intent) {
			alerts.remove(intent);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager locations = shadowOf((LocationManager) app
			.getSystemService(Context.LOCATION_SERVICE));
	private final List<PendingIntent> alerts = ProximityShadow.alerts;
	private final long now = System.currentTimeMillis();
	private ServiceController<LocationService> service;
	private int id;

	@Before
	public void officeTask() {
		alerts.clear();
		// The stored coordinates, 40000000 and -75000000, correspond to the 40.0 and -75.0 that
		// fix builds on. That is why a fix 0.001 degree north is in range.
		TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Office", "latitude", 40000000,
				"longitude", -75000000);
		Uri task = TestSupport.insert(ToDoColumns.contentUri, "title", "Buy stamps", "location", "Office",
				"alarm", "Location");
		// The task's row id, sent as an extra. Its request and notification ids are this value
		// plus 1000.
		id = Integer.parseInt(task.getLastPathSegment());
		service = Robolectric.buildService(LocationService.class).create();
	}

	private void command(int command) {
		// Every command uses start id 1 and carries the task id in the extra.
		service.withIntent(new Intent().putExtra(LocationService.EXTRA_COMMAND, command)
				.putExtra("com.example.todoqueue.todo.id", id)).startCommand(0, 1);
	}

	/** A fix the given degrees north of the office. */
	private Location fix(String provider, double north, float accuracy, long time) {
		// Longitude matches the office. 0.001 degree of latitude is about 111 m, while 1.0 degree
		// is far outside any range.
		Location fix = new Location(provider);
		fix.setLatitude(40.0 + north);
		fix.setLongitude(-75.0);
		fix.setAccuracy(accuracy);
		fix.setTime(time);
		return fix;
	}

	private LocationAlarmChecker checker() {
		// The only listener the service registered is the checker. Tests call it directly to
		// control the fix times.
		return (LocationAlarmChecker) locations.getLocationUpdateListeners().get(0);
	}

	@Test
	public void locationAlarmAddsFiresAndClearsProximityAlerts() throws Exception {
		// Both of Later's times lie ahead of now, outside its window, so it must get no alert.
		TestSupport.insert(ToDoColumns.contentUri, "title", "Later", "location", "Office",
				"alarm", "TimeBoundLocation", "startdate", now + 86400000L, "enddate", now + 90000000L);
		// With GPS and passive off and network not yet on, requesting updates registers no
		// listener.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		command(LocationService.CMD_REQUEST_UPDATES);
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		// CMD_START's repeating alarm goes to CheckLocationReceiver, which asks for updates.
		command(LocationService.CMD_START);
		ScheduledAlarm check = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Sending the alarm's operation and then starting the service the receiver launched
		// repeats by hand what the repeating alarm would do.
		assertEquals(720000L, check.interval);
		check.operation.send();
		TestSupport.settle();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(1, locations.getLocationUpdateListeners().size());

		// In range (111 m): one alert, request code id+1000; none for the task outside its window.
		locations.simulateLocation(fix("network", 0.001, 50, now));
		TestSupport.settle();
		assertEquals(1, alerts.size());
		assertEquals(id + 1000, shadowOf(alerts.get(0)).getRequestCode());
		// Out of range ten minutes after the alert was added: removed.
		checker().alertTimes.put(id, now - 600001L);
		checker().onLocationChanged(fix("network", 1.0, 50, now + 61000L));
		assertTrue(alerts.isEmpty());

		// Back in range; the alert fires: it is removed and "Location Alarm: <title>" is posted.
		checker().onLocationChanged(fix("network", 0.001, 50, now + 122000L));
		alerts.get(0).send();
		TestSupport.settle();
		assertTrue(alerts.isEmpty());
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals("Location Alarm: Buy stamps",
				shadowOf(notifications.getNotification(id + 1000)).getContentTitle().toString());

		// CMD_STOP_UPDATES and CMD_CLEAR_ALARM remove the alert and the listener.
		checker().alertTimes.put(id, now - 600001L);
		checker().onLocationChanged(fix("network", 0.001, 50, now + 183000L));
		assertEquals(1, alerts.size());
		command(LocationService.CMD_STOP_UPDATES);
		assertTrue(alerts.isEmpty() && locations.getLocationUpdateListeners().isEmpty());
		command(LocationService.CMD_REQUEST_UPDATES);
		checker().onLocationChanged(fix("network", 0.001, 50, now + 244000L));
		assertEquals(1, alerts.size());
		command(LocationService.CMD_CLEAR_ALARM);
		assertTrue(alerts.isEmpty() && locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void fixAcceptanceRules() {
		LocationService s = service.get();
		// Fixes go straight to onLocationChanged, and s.lastLocation shows which ones were
		// accepted.
		LocationAlarmChecker checker = new LocationAlarmChecker(s, s, 2);
		Location[] accepted = {
			fix("gps", 0, 100, now), // first
			fix("network", 0, 1000, now + 61000L), // much newer, though worse
			null, // much older, though more accurate
			fix("gps", 0, 500, now + 31000L), // more accurate, though older
			null, // newer, 100 m worse, other provider
			fix("gps", 0, 600, now + 41000L), // newer, 100 m worse, same provider
			null, // newer, 300 m worse, same provider
		};
		// offered copies accepted and fills the null slots with fixes that must be refused. For
		// example, slot 2 is gps at 10 m but 61 s older than slot 1, so lastLocation stays on slot
		// 1.
		Location[] offered = accepted.clone();
		offered[2] = fix("gps", 0, 10, now);
		offered[4] = fix("network", 0, 600, now + 41000L);
		offered[6] = fix("gps", 0, 900, now + 51000L);
		Location last = null;
		for (int i = 0; i < offered.length; i++) {
			checker.onLocationChanged(offered[i]);
			// last tracks the most recently accepted fix. assertSame checks identity, so a refused
			// fix must leave the previous object in place.
			last = accepted[i] == null ? last : accepted[i];
			assertSame("fix " + i, last, s.lastLocation);
		}
	}

	@Test
	public void powerProfileChangeDropsTheListener() throws Exception {
		command(LocationService.CMD_REQUEST_UPDATES);
		// Profile 4 is stored while the listener is active. The next fix makes the checker drop
		// its listener and add no alert, even though it is in range.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("powerProfile", "4").commit();
		locations.simulateLocation(fix("gps", 0.001, 50, now));
		TestSupport.settle();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		assertTrue(alerts.isEmpty());

		// A stored profile outside 1 to 5 takes the coarse defaults.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("powerProfile", "6").commit();
		command(LocationService.CMD_REQUEST_UPDATES);
		assertEquals(1, locations.getLocationUpdateListeners().size());
	}

	@Test
	public void rangeGrowsToTheFixAccuracy() {
		command(LocationService.CMD_REQUEST_UPDATES);
		// 0.0054 degree is about 600 m north. At 100 m accuracy that is out of range, and at 800 m
		// accuracy the range widens to include it. The second fix is 61 s newer, so it is accepted
		// even though it is less accurate.
		checker().onLocationChanged(fix("gps", 0.0054, 100, now));
		assertTrue(alerts.isEmpty());
		checker().onLocationChanged(fix("gps", 0.0054, 800, now + 61000L));
		assertEquals(1, alerts.size());
	}
}
