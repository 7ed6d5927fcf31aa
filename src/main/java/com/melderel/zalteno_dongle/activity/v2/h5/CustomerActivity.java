package com.melderel.zalteno_dongle.activity.v2.h5;

/**
 * The customer service page, loaded from the "url" extra.
 */
public class CustomerActivity extends H5Activity {

    @Override
    public String getPageTitle() {
        return "客服";
    }
}
