package com.g.report;

import android.content.Context;

public class Reporter
{
  public static String getAppKey(Context paramContext)
  {
    return com.f.a.d.c.a(paramContext);
  }
  
  /**
   * Blocking form that returns the response as a string, using the app key from the context.
   */
  public static String request(String paramString1, String paramString2, Context paramContext)
  {
    return com.f.a.a.a.a(paramContext).a(paramString1, paramString2, getAppKey(paramContext));
  }
  
  /**
   * Asynchronous form; failures reach the callback through onError.
   */
  public static void request(String paramString1, String paramString2, Context paramContext, ReportCallback paramReportCallback)
  {
    com.f.a.a.a.a(paramContext).a(paramString1, paramString2, getAppKey(paramContext), paramReportCallback);
  }
}
