// Stand-in for the Umeng share SDK's share service (not served by any registry): openShare hands the text
// that was set, and the target link of a share content if one was set, to Android's share sheet
// (ACTION_SEND, text/plain). No sign-in, no network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private final List<BaseShareContent> contents = new ArrayList<BaseShareContent>();
    private String shareContent;
    private UMImage shareImage;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String text) {
        shareContent = text;
    }

    /** Takes a UMImage, or a platform share content (WeiXinShareContent, CircleShareContent); one of each class is kept. */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof UMImage) {
            shareImage = (UMImage) media;
        } else if (media instanceof BaseShareContent) {
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).getClass() == media.getClass()) {
                    contents.set(i, (BaseShareContent) media);
                    return;
                }
            }
            contents.add((BaseShareContent) media);
        }
    }

    /** Opens Android's share sheet with the text set (and the first target link set on a share content). */
    public void openShare(Activity activity, boolean forceLogin) {
        // forceLogin is ignored, and Android's chooser opens where the Umeng SDK shows its own
        // share board. Neither shareImage nor any content's image is sent.
        if (activity == null) {
            return;
        }
        String text = shareContent;
        String link = null;
        String title = null;
        for (BaseShareContent c : contents) {
            if (text == null) {
                text = c.getShareContent();
            }
            if (title == null) {
                title = c.getTitle();
            }
            if (link == null && c.getTargetUrl() != null && c.getTargetUrl().length() > 0) {
                link = c.getTargetUrl();
            }
        }
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (link != null) {
            body.append(body.length() > 0 ? "\n" : "").append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Log.d("UMSocialService", descriptor + " openShare: " + body);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
