/*
 * Runs on its own thread. It first has TraceReporter process stored traces, then makes a
 * CrashHandler the default uncaught-exception handler, wrapping whatever handler was set before.
 */
package com.dormeria;

import android.util.Log;

final class HandlerInstaller extends Thread
{
  @Override
  public final void run()
  {
    TraceReporter.processStoredTraces();
    Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
    if (currentHandler != null)
    {
      Log.d(TraceReporter.TAG, "current handler class=" + currentHandler.getClass().getName());
    }
    // install the crash handler only once, chaining to the previous handler
    if (!(currentHandler instanceof CrashHandler))
    {
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(currentHandler));
    }
  }
}
