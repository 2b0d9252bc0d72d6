package com.dormeria;

/**
 * What the crash reporter knows of this app and phone; TraceReporter.register fills it in.
 */
final class TraceInfo
{
  static String filesPath;
  static String fileNamePrefix;
  static String headerLine;
  static String detailLine;
  static String url;
}
