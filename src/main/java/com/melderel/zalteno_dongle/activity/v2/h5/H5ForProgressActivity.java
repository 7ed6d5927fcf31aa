package com.melderel.zalteno_dongle.activity.v2.h5;

/**
 * A smart-speaker tutorial: the page in the "url" extra, or the store tutorial picked by "status"
 * (0 Tmall, 1 JD) from the store selection screen, shipped in the app's assets.
 */
public class H5ForProgressActivity extends H5Activity {

    @Override
    public String getPageTitle() {
        if (getIntent().hasExtra("status")) {
            return getIntent().getIntExtra("status", 0) == 1 ? "京东" : "天猫";
        }
        return super.getPageTitle();
    }

    @Override
    public String getPageUrl() {
        if (getIntent().hasExtra("status")) {
            return getIntent().getIntExtra("status", 0) == 1 ? "file:///android_asset/progress_jd.html" : "file:///android_asset/progress_tmall.html";
        }
        return super.getPageUrl();
    }
}
