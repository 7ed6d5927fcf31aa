package com.melderel.zalteno_dongle.activity.v2.h5;

/**
 * A sleep-help article or yoga detail: the "url" extra under the "title" extra.
 */
public class H5ForHelpSleepDetailActivity extends H5Activity {
}
