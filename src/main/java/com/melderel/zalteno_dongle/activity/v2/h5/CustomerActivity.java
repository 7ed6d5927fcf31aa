package com.melderel.zalteno_dongle.activity.v2.h5;

/**
 * The customer service page, shipped in the app's assets.
 */
public class CustomerActivity extends H5Activity {

    @Override
    public String getPageTitle() {
        return "客服";
    }

    @Override
    public String getPageUrl() {
        return "file:///android_asset/customer.html";
    }
}
