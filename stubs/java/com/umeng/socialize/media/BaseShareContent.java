// Stand-in for the Umeng share SDK's share-content base (not served by any registry): holds text, title,
// image and target link for one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    private String shareContent;
    private String title;
    private UMImage shareMedia;
    private String targetUrl;

    public void setShareContent(String text) {
        shareContent = text;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareMedia(UMImage image) {
        shareMedia = image;
    }

    public UMImage getShareMedia() {
        return shareMedia;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
