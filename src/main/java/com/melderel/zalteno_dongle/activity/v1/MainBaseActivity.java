package com.melderel.zalteno_dongle.activity.v1;

/**
 * Base for the home page (three tabs): a v1 page, bound and subscribed the same way.
 */
public abstract class MainBaseActivity extends BaseActivity {
}
