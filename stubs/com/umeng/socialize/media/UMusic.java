// Stand-in for Umeng share's UMusic (com.umeng.socialize.media): a piece of music to share.
package com.umeng.socialize.media;

public class UMusic {
    private final String url;
    private String title;
    private UMImage thumb;
    private String description;
    private String targetUrl;

    public UMusic(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The page the shared music opens. */
    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return "UMusic{" + url + ", " + targetUrl + ", " + title + ", " + description + ", " + thumb + "}";
    }
}
