/*
 * Callback interface receiving an int error code and a message.
 */
package com.g.report;

public interface ReportCallback
{
  void onError(int code, String message);
}
