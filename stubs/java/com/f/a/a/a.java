// Stand-in for the report SDK's HTTP client behind com.g.report.Reporter (our own small code, written from
// the callers): POSTs the two strings and the app key as a form (data=<body>&appkey=<key>) to the URL
// with java.net.HttpURLConnection and returns the answer's body.
package com.f.a.a;

import android.content.Context;
import android.util.Log;

import com.g.report.ReportCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class a {
    private static final String TAG = "Report";
    private static final int TIMEOUT_MS = 15000;
    private static a instance;

    private a() {
    }

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Blocking POST; the answer's body, or null on any failure (including a non-2xx status). */
    public String a(String url, String body, String appKey) {
        try {
            return post(url, body, appKey);
        } catch (Exception e) {
            Log.w(TAG, "request to " + url + " failed: " + e);
            return null;
        }
    }

    /** The same POST on a new thread; a failure goes to cb.onError(HTTP status or -1, message). */
    public void a(final String url, final String body, final String appKey, final ReportCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(url, body, appKey);
                } catch (HttpError e) {
                    if (cb != null) cb.onError(e.code, e.getMessage());
                } catch (Exception e) {
                    if (cb != null) cb.onError(-1, String.valueOf(e.getMessage()));
                }
            }
        }, "report").start();
    }

    private static String post(String url, String body, String appKey) throws IOException {
        byte[] form = ("data=" + URLEncoder.encode(body == null ? "" : body, "UTF-8")
                + "&appkey=" + URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8")).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(form.length);
            OutputStream out = conn.getOutputStream();
            out.write(form);
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpError(code, "HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
