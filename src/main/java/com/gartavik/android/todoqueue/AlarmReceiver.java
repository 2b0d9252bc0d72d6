package com.gartavik.android.todoqueue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      String titleStr = intent.getStringExtra("com.example.todoqueue.todo.title");
      // Without an id extra, 3141 is used, so all such alarms share a request code and
      // notification ids.
      int idNum = intent.getIntExtra("com.example.todoqueue.todo.id", 3141);
      String notificationType = intent.getStringExtra("com.example.todoqueue.todo.notification");
      if (notificationType == null)
      {
        // A missing notification type counts as vibrate-only.
        notificationType = "V";
      }
      String loc = intent.getStringExtra("com.example.todoqueue.todo.location");
      boolean snoozer = intent.getBooleanExtra("com.example.todoqueue.todo.snoozer", false);
      if (snoozer || loc == null)
      {
        boolean reminder = intent.getBooleanExtra("com.example.todoqueue.todo.reminder", false);

        SharedPreferences settings = PreferenceManager
            .getDefaultSharedPreferences(context);
        boolean openList = settings.getBoolean("openListOnNotification", false);

        Intent intentToFire;
        if (openList)
        {
          intentToFire = new Intent(context, ToDoQList.class);
        }
        else
        {
          intentToFire = new Intent(context, ToDoQViewer.class);
          intentToFire.setData(intent.getData());
          intentToFire.putExtra("com.example.todoqueue.todo.alarm", true);
          intentToFire.putExtra("com.example.todoqueue.todo.reminder", reminder);
          intentToFire.setAction(android.content.Intent.ACTION_VIEW);
          intentToFire.putExtra("com.example.todoqueue.todo.timeAlarm", true);
          intentToFire.putExtra("com.example.todoqueue.todo.locationAlarm", false);
          intentToFire.putExtra("com.example.todoqueue.todo.snoozer", snoozer);
          intentToFire.removeExtra("com.example.todoqueue.todo.location");
          Log.d("TodoQ","AlarmReceiver:set LOCATION_ALARM,false");
        }
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses a
        // viewer already on top instead of stacking another.
        intentToFire.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationManager mNotificationMgr = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification(R.drawable.todoicon, titleStr,
            System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(context,
            idNum, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
        String alType = "Alarm:";
        if (reminder)
        {
          alType = "Reminder:";
        }
        notif.setLatestEventInfo(context, alType + titleStr, titleStr,
            contentIntent);

        // Type R makes the sound repeat until the notification is handled and also gets every
        // default; V gets only vibration; any other type gets every default (sound, vibration,
        // lights).
        if ("R".equals(notificationType))
        {
          notif.flags |= Notification.FLAG_INSISTENT;
        }
        if ("V".equals(notificationType))
        {
          notif.defaults |= Notification.DEFAULT_VIBRATE;
        }
        else
        {
          notif.defaults |= Notification.DEFAULT_ALL;
        }
        notif.flags |= Notification.FLAG_SHOW_LIGHTS;
        notif.ledARGB = Color.GREEN;
        notif.ledOnMS = 300;
        notif.ledOffMS = 1000;
        notif.tickerText = alType + titleStr;
        int notifyId;
        if (reminder)
        {
          notifyId = idNum * 2 + 1;
        }
        else
        {
          notifyId = idNum * 2;
        }
        if (snoozer)
        {
          notifyId = idNum + 2000;
        }
        Log.d("TodoQ","AlarmReceiver:notify="+notifyId+" with snoozer="+snoozer);
        mNotificationMgr.notify(notifyId, notif);
      }
      else
      {
        // location-bound todo: let the location service take over
        Intent serviceIntent = new Intent(context, LocationService.class);
        serviceIntent.putExtra(LocationService.EXTRA_COMMAND,
            LocationService.CMD_REQUEST_UPDATES_NOW);
        context.startService(serviceIntent);
        Log.d("TodoQ","AlarmReceiver:requested location updates for id="+idNum);
      }

    } catch (Exception e)
    {
      // could not fire alarm
      ErrorLogger.logException(e);
    }

  }
}
