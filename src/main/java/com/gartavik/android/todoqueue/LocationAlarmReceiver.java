package com.gartavik.android.todoqueue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class LocationAlarmReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      String titleStr = intent.getStringExtra("com.example.todoqueue.todo.title");
      // Without an id extra, 3141 is used for every id derived below.
      int idNum = intent.getIntExtra("com.example.todoqueue.todo.id", 3141);
      // clear the alarm
      Intent alarmIntent = new Intent(context, LocationAlarmReceiver.class);
      alarmIntent.setData(ContentUris.withAppendedId(ToDoColumns.contentUri,
          idNum));
      PendingIntent sender = PendingIntent.getBroadcast(context, idNum + 1000,
          alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      LocationManager locationManager = (LocationManager) context
          .getSystemService(Context.LOCATION_SERVICE);
      locationManager.removeProximityAlert(sender);

      Log.d("TodoQ", "LocationAlarmReceiver:canceled location alarm for id="
          + idNum);
      Log.d("TodoQ", "LocationAlarmReceiver:alarm for id=" + idNum
          + " and title=" + titleStr);
      // now let's display a notification
      String notificationType = intent.getStringExtra("com.example.todoqueue.todo.notification");
      if (notificationType == null)
      {
        // A missing notification type counts as vibrate-only.
        notificationType = "V";
      }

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
        // Here the viewer is given the title explicitly.
        intentToFire.putExtra("com.example.todoqueue.todo.title", titleStr);
        intentToFire.putExtra("com.example.todoqueue.todo.alarm", true);
        intentToFire.setAction(android.content.Intent.ACTION_VIEW);
        intentToFire.putExtra("com.example.todoqueue.todo.timeAlarm", false);
        intentToFire.putExtra("com.example.todoqueue.todo.locationAlarm", true);
        intentToFire.removeExtra("com.example.todoqueue.todo.location");
      }
      intentToFire.addFlags(Intent.FLAG_FROM_BACKGROUND);
      intentToFire.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intentToFire.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

      NotificationManager mNotificationMgr = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);

      Notification notif = new Notification(R.drawable.todoicon, titleStr,
          System.currentTimeMillis());

      PendingIntent contentIntent = PendingIntent.getActivity(context, idNum,
          intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
      notif.setLatestEventInfo(context, "Location Alarm: " + titleStr,
          titleStr, contentIntent);
      // R repeats the sound until the notification is handled; V vibrates only; other types use
      // every default.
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
      notif.tickerText = "Location Alarm: " + titleStr;
      notif.flags |= Notification.FLAG_SHOW_LIGHTS;
      notif.ledARGB = Color.GREEN;
      notif.ledOnMS = 300;
      notif.ledOffMS = 1000;

      mNotificationMgr.notify(idNum + 1000, notif);
    } catch (Exception e)
    {
      // could not fire alarm
      ErrorLogger.logException(e);
    }

  }
}
