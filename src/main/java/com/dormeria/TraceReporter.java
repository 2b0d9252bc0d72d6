package com.dormeria;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the stack traces that CrashHandler stored to the report url, and starts the thread that
 * installs CrashHandler.
 */
public final class TraceReporter
{
  static final String TAG = "TraceReporter";

  public static void register(Context context, String url)
  {
    TraceInfo.filesPath = context.getFilesDir().getAbsolutePath();
    String version = "unknown";
    try
    {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (Exception e)
    {
      Log.e(TAG, "no package info", e);
    }
    TraceInfo.fileNamePrefix = version;
    TraceInfo.headerLine = "Package: " + context.getPackageName() + " Version: " + version;
    TraceInfo.detailLine = "Phone: " + Build.MODEL + " Android: " + Build.VERSION.RELEASE;
    TraceInfo.url = url;
    new HandlerInstaller().start();
  }

  /**
   * Posts each stored trace; a file is deleted only after a 2xx answer, so a failed post is tried
   * again at the next start.
   */
  static synchronized void processStoredTraces()
  {
    File[] traces = new File(TraceInfo.filesPath).listFiles(new StacktraceFilter());
    if (traces == null)
      return;
    for (File trace : traces)
    {
      try
      {
        byte[] body = new byte[(int) trace.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(trace));
        try
        {
          in.readFully(body);
        }
        finally
        {
          in.close();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TraceInfo.url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status >= 200 && status < 300)
          trace.delete();
        else
          Log.w(TAG, "report of " + trace.getName() + " answered " + status);
      }
      catch (IOException e)
      {
        Log.e(TAG, "could not send " + trace.getName(), e);
      }
    }
  }
}
