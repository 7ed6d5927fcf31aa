package com.melderel.zalteno_dongle.activity.v2.h5;

/**
 * The snore report page: the "url" extra (which carries the user id) under the "title" extra.
 */
public class H5ForSnoreReportActivity extends H5Activity {
}
