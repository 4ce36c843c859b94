// Stand-in for the report SDK's app-key reader behind com.g.report.Reporter (our own small code, written
// from the callers): the manifest's <meta-data android:name="UMENG_APPKEY">, or null if absent.
package com.f.a.d;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class c {
    public static String a(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object key = info.metaData == null ? null : info.metaData.get("UMENG_APPKEY");
            return key == null ? null : String.valueOf(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
