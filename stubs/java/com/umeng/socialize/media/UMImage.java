// Stand-in for the Umeng share SDK's image (not served by any registry): remembers its drawable id only.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
