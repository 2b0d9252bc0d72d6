/*
 * On any broadcast, starts LocationService with CMD_REQUEST_UPDATES and logs the current time;
 * AlarmReceiver's location path asks for CMD_REQUEST_UPDATES_NOW instead.
 */
package com.gartavik.android.todoqueue;

import org.joda.time.DateTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CheckLocationReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Intent i = new Intent(context, LocationService.class);
    Log.d("TodoQ","CheckLocationReceiver:REQUEST_UPDATES at "+new DateTime());
    i.putExtra(LocationService.EXTRA_COMMAND,
        LocationService.CMD_REQUEST_UPDATES);
    context.startService(i);
  }
}
