package com.gartavik.android.todoqueue;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the Google task lists that ToDoQList.updateLists saved under "taskLists". The chosen
 * list's id is stored under "which_task_list".
 */
public class TaskListPreference extends ListPreference
{
  public TaskListPreference(Context context)
  {
    super(context);
    loadTaskListEntries();
    setTitle(R.string.which_task_list);
    setSummary(R.string.which_task_list_summary);
    setKey("which_task_list");
    setDialogTitle(R.string.which_task_list);
  }

  private void loadTaskListEntries()
  {
    try
    {
      JSONArray lists = new JSONArray(PreferenceManager.getDefaultSharedPreferences(getContext())
          .getString("taskLists", "[]"));
      // Parallel arrays, as in CalendarPreference: the title at index i is shown and the id at
      // the same index is stored.
      CharSequence[] titles = new CharSequence[lists.length()];
      CharSequence[] ids = new CharSequence[lists.length()];
      for (int i = 0; i < lists.length(); i++)
      {
        JSONObject list = lists.getJSONObject(i);
        titles[i] = list.optString("title");
        ids[i] = list.optString("id");
      }
      setEntries(titles);
      setEntryValues(ids);
    } catch (Exception e)
    {
      Toast.makeText(getContext(), "error making entries:" + e.toString(),
          Toast.LENGTH_LONG).show();
    }
  }
}
