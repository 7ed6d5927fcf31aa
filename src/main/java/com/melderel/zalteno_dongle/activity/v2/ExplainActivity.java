package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;

import com.melderel.zalteno_dongle.R;

import m.k.f.e.a_2;
import m.k.f.e.c_2;

/**
 * Explain Activity
 *
 */
@a_2(R.layout.activity_explain)
public class ExplainActivity extends Base2Activity {
    @c_2(R.id.toolbar)
    public Toolbar toolbar3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar3.setNavigationIcon(R.mipmap.icon_back);
        // The back arrow leaves through ActivityNavigator.goBack rather than finish(), so it takes
        // the same route as the rest of the app.
        toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.goBack(ExplainActivity.this);
            }
        });
    }
}
