/*
 * Shows the cupboard detail layout with no behaviour of its own: onCreate only delegates to
 * Base2Activity.
 */
package com.melderel.zalteno_dongle.activity.v2.cupboard;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_cupboard_detail)
@SuppressLint("NonConstantResourceId")
public class CupboardDetailActivity extends Base2Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
