package com.melderel.zalteno_dongle.model;

/**
 * What a web page asks to share, parsed from the JSON it passes to the script bridge:
 * {"title", "webUrl", "imageUrl", "shareType"} ("WechatTimeLine" for the WeChat timeline).
 */
public class ShareBean {

    public String title;
    public String webUrl;
    public String imageUrl;
    public String shareType;

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareType() {
        return shareType;
    }
}
