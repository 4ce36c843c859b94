package com.torvizo.http;

import android.util.Log;

/**
 * 一个简单的日志类
 */
public final class Logger {

    /**
     * Message first, then the stack trace on the next line.
     */
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    private Logger() {
    }

    /**
     * 日志开关
     */
    private static volatile boolean enabled = false;

    /**
     * 设置日志是否允许打印
     *
     * @param enabled 是否允许打印
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param msg A string or format string (see {@link String#format(String, Object...)})
     * @param args Arguments for the format string when provided
     */
    public static void debug(String msg, Object... args) {
        print(Log.DEBUG, null, msg, args);
    }

    /**
     * Send a {@link Log#INFO} log message.
     *
     * @param msg A string or format string (see {@link String#format(String, Object...)})
     * @param args Arguments for the format string when provided
     */
    public static void info(String msg, Object... args) {
        print(Log.INFO, null, msg, args);
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param msg A string or format string (see {@link String#format(String, Object...)})
     * @param args Arguments for the format string when provided
     */
    public static void warn(String msg, Object... args) {
        print(Log.WARN, null, msg, args);
    }

    /**
     * 打印日志
     *
     * @param level 日志级别
     * @param throwable 异常信息
     * @param msg 消息内容
     * @param args 参数
     */
    private static void print(int level, Throwable throwable, String msg, Object... args) {
        if (enabled) {
            // Formatting happens only when args are given, so a message containing '%' with no
            // args is printed as is.
            if (args.length > 0) {
                msg = String.format(msg, args);
            }
            if (throwable != null) {
                // 打印异常栈信息
                if (msg == null) {
                    msg = throwable.getMessage();
                }
                msg = String.format(LOG_FORMAT, msg, Log.getStackTraceString(throwable));
            }
            // Every message shares the client's tag, whatever the level.
            String tag = WKHttpClient.TAG;
            Log.println(level, tag, msg);
        }
    }

    /**
     * Send a {@link Log#ERROR} log message.
     * @param t Throwable of print stack.
     */
    public static void error(Throwable t) {
        print(Log.ERROR, t, null);
    }

    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param msg A string or format string (see {@link String#format(String, Object...)})
     * @param args Arguments for the format string when provided
     */
    public static void errorMessage(String msg, Object... args) {
        print(Log.ERROR, null, msg, args);
    }

    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param t Throwable of print stack.
     * @param msg A string or format string (see {@link String#format(String, Object...)})
     * @param args Arguments for the format string when provided
     */
    public static void errorWithThrowable(Throwable t, String msg, Object... args) {
        print(Log.ERROR, t, msg, args);
    }
}
