// Stand-in for the Umeng share SDK's SSO handler (not served by any registry): there is no sign-in.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

public class UMSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", "authorizeCallBack " + requestCode + " " + resultCode + ": no sign-in");
    }
}
