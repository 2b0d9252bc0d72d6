/*
 * Starts EditPreference with one calendar registered under com.android.calendar and a taskLists
 * preference holding one JSON list. It then checks that the calendar and task-list ListPreferences
 * are filled from them and that the icon and completed-task preferences exist. The second test
 * opens HelpAboutActivity and checks that its WebView loads the help.html asset, and that the
 * asset's text names the app.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The settings screen with the preferences it builds in code, and the help screen.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsBuildCalendarTaskListAndIconPreferences() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(standins.CalendarProvider.class, "com.android.calendar");
		// The first inserted calendar gets id 1, and that id becomes its entry value while the
		// display name becomes its entry.
		TestSupport.insert(Uri.parse("content://com.android.calendar/calendars"), "calendar_displayName", "Work");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("taskLists", "[{\"id\":\"L7\",\"title\":\"Groceries\"}]").commit();

		EditPreference settings = Robolectric.buildActivity(EditPreference.class).setup().get();
		ListPreference calendar = (ListPreference) settings.findPreference("which_calendar");
		assertEquals("Work", calendar.getEntries()[0]);
		assertEquals("1", calendar.getEntryValues()[0]);
		ListPreference taskList = (ListPreference) settings.findPreference("which_task_list");
		assertEquals("Groceries", taskList.getEntries()[0]);
		assertEquals("L7", taskList.getEntryValues()[0]);
		assertTrue(settings.findPreference("defaultIcon") instanceof IconPreference);
		assertTrue(settings.findPreference("showCompletedTasks") != null);
	}

	@Test
	public void helpShowsTheHelpAsset() throws Exception {
		HelpAboutActivity help = Robolectric.buildActivity(HelpAboutActivity.class).setup().get();
		// The WebView is the only view set as the activity's content, so it is child 0 of
		// android.R.id.content.
		WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help.html", Shadows.shadowOf(page).getLastLoadedUrl());
		// readStream reads the asset into a String, so its text can be searched.
		assertTrue(ToDoQList.readStream(help.getAssets().open("help.html")).contains("ToDo Queue"));
	}
}
