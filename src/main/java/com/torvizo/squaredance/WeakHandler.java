/*
 * A Handler that holds its owner only through a weak reference, so callers must check get() for
 * null.
 */
package com.torvizo.squaredance;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    public WeakReference<T> reference;

    public WeakHandler(T t) {
        reference = new WeakReference<T>(t);
    }

}
