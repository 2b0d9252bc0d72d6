/*
 * Appends timestamped error messages and stack traces to a log file on external storage, and
 * writes to the Android log when that file cannot be written.
 */
package com.gartavik.android.todoqueue;

import org.joda.time.DateTime;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class ErrorLogger {
	
	/**
	 * Uses the throwable's string form as the message.
	 */
	public static void logException(Throwable t) {
		logError(String.valueOf(t), t);
	}

	public static void logError(String message, Throwable t) {
		
		try {
			
			File sdCard = Environment.getExternalStorageDirectory();
			File logDirectory = new File(sdCard, "todoqdata"); //$NON-NLS-1$

			// Creates the directory and the file on first use; their boolean results are not
			// checked, so a failure shows up as an IOException when the stream is opened.
			if (!logDirectory.exists()) {
				logDirectory.mkdirs();
			}

			File loggingFile = new File(logDirectory, "todoq.log"); //$NON-NLS-1$
			if (!loggingFile.exists()) {
				loggingFile.createNewFile();
			}
			
			String timeStamp = new DateTime().toString();
			
			String logMessage = timeStamp + ":" + message + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
			// With a throwable, appends its message (the text "null" when it has none) and then
			// one line per stack frame.
			if (t != null) {
				StringBuilder traceBuilder = new StringBuilder(String.valueOf(t.getMessage()))
					.append("\n"); //$NON-NLS-1$

				for (StackTraceElement element : t.getStackTrace()) {
					traceBuilder.append(element.toString()).append("\n"); //$NON-NLS-1$
				}
				logMessage += traceBuilder;
			}
			
			ByteBuffer buffer = ByteBuffer.wrap(logMessage.getBytes());
			
			FileChannel fileChannel = new FileOutputStream(loggingFile, true).getChannel();
			
			// The stream is already in append mode, and moving to the current size places the new
			// entry after any existing content.
			fileChannel.position(fileChannel.size());
			
			try {
				fileChannel.write(buffer);
			} finally {
				if (fileChannel != null) {
					fileChannel.close();
				}
			}
			
			
		} catch (FileNotFoundException e) {
			Log.e("ToDoQ", e.getMessage(), e);
		} catch (IOException ioe) {
			Log.e("ToDoQ", ioe.getMessage(), ioe);
		}
		
	}
	
}
