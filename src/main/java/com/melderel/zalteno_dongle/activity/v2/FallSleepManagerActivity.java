/*
 * Shows the activity_fall_sleep_manager layout through the ContentView annotation. onCreate and
 * initLayout add nothing beyond the base class.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_fall_sleep_manager)
public class FallSleepManagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {

    }

}
