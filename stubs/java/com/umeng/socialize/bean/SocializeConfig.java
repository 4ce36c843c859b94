// Stand-in for the Umeng share SDK's config (not served by any registry): remembers removed platforms,
// has no sign-in, so there is never an SSO handler.
package com.umeng.socialize.bean;

import android.util.Log;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class SocializeConfig {
    private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);

    /**
     * Only stored; the Umeng SDK leaves these off its share board.
     */
    public void removePlatform(SHARE_MEDIA... platforms) {
        removed.addAll(Arrays.asList(platforms));
        Log.d("SocializeConfig", "removePlatform " + Arrays.toString(platforms));
    }

    /** No sign-in here: always null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
