package com.melderel.zalteno_dongle.activity.v2.h5;

/**
 * The registration agreements: "status" 0 is the user agreement and 1 the privacy policy (the
 * two links of the registration text). Each is a page shipped in the app's assets.
 */
public class H5ForProtocolActivity extends H5Activity {

    @Override
    public String getPageTitle() {
        return getIntent().getIntExtra("status", 0) == 1 ? "隐私政策" : "用户协议";
    }

    @Override
    public String getPageUrl() {
        return getIntent().getIntExtra("status", 0) == 1 ? "file:///android_asset/privacy_policy.html" : "file:///android_asset/user_agreement.html";
    }
}
