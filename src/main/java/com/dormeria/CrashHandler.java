/*
 * Writes each uncaught exception's stack trace to a .stacktrace file in TraceInfo.filesPath, then
 * passes the crash to the handler it replaced. The file holds TraceInfo.headerLine and
 * TraceInfo.detailLine, each on its own line, followed by the trace. A failure while writing goes
 * to ErrorLogger, and the trace is also sent to the debug log.
 */
package com.dormeria;

import com.gartavik.android.todoqueue.ErrorLogger;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  private Thread.UncaughtExceptionHandler defaultHandler;

  public CrashHandler(Thread.UncaughtExceptionHandler previousHandler)
  {
    defaultHandler = previousHandler;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    StringWriter stackTrace = new StringWriter();
    // Rendering the trace first lets the file and the log use the same text, even when the file
    // cannot be opened.
    throwable.printStackTrace(new PrintWriter(stackTrace));
    try
    {
      // nextInt(99999) gives a suffix from 0 to 99998, so a name looks like the prefix followed by
      // -4711.stacktrace.
      String fileName = TraceInfo.fileNamePrefix + "-" + Integer.toString(new Random().nextInt(99999));
      Log.d("UNHANDLED_EXCEPTION", "Writing unhandled exception to: " + TraceInfo.filesPath + "/" + fileName + ".stacktrace");
      BufferedWriter writer = new BufferedWriter(new FileWriter(TraceInfo.filesPath + "/" + fileName + ".stacktrace"));
      try
      {
        writer.write(TraceInfo.headerLine + "\n");
        writer.write(TraceInfo.detailLine + "\n");
        writer.write(stackTrace.toString());
        writer.flush();
      }
      finally
      {
        writer.close();
      }
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
    Log.d("UNHANDLED_EXCEPTION", stackTrace.toString());
    // This runs even when writing the file fails, so the previous handler, if there was one, still
    // receives the crash.
    if (defaultHandler != null)
    {
      defaultHandler.uncaughtException(thread, throwable);
    }
  }
}
