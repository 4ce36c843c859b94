/*
 * Static helpers that pass a url, a data string and the app key from getAppKey, plus an optional
 * ReportCallback, to com.f.a.a.a.a(context).
 */
package com.g.report;

import android.content.Context;

public class Reporter
{
  public static String getAppKey(Context context)
  {
    return com.f.a.d.c.a(context);
  }
  
  public static String request(String url, String data, Context context)
  {
    return com.f.a.a.a.a(context).a(url, data, getAppKey(context));
  }
  
  public static void request(String url, String data, Context context, ReportCallback callback)
  {
    com.f.a.a.a.a(context).a(url, data, getAppKey(context), callback);
  }
}
