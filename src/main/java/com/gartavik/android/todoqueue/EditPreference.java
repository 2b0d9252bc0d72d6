/*
 * Builds the settings screen from the preferences XML, then adds preferences made in code: the
 * calendar and task list choosers go to the global_preferences group and the icon chooser to
 * icon_preferences.
 */
package com.gartavik.android.todoqueue;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.Toast;

public class EditPreference extends PreferenceActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    TraceStarter.startTracing(getApplicationContext());
    try
    {
      addPreferencesFromResource(R.xml.preferences);
      // If either group key is missing from the XML, the cast yields null and addPreference
      // throws, which the catch turns into a toast.
      PreferenceGroup parent = (PreferenceGroup) getPreferenceScreen()
          .findPreference("global_preferences");
      parent.addPreference(new CalendarPreference(this));
      parent.addPreference(new TaskListPreference(this));
      parent = (PreferenceGroup) getPreferenceScreen().findPreference(
          "icon_preferences");
      parent.addPreference(new IconPreference(this));
    } catch (Exception e)
    {
      Toast.makeText(getApplicationContext(),
          "error in onCreate:" + e.toString(), Toast.LENGTH_LONG).show();
    }
  }
}
