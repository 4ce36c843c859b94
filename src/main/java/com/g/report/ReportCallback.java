package com.g.report;

/**
 * Receives an error code and message from a reporting request.
 */
public abstract interface ReportCallback
{
  public abstract void onError(int paramInt, String paramString);
}
