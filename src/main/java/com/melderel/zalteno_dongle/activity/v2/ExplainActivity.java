package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;

import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Explain Activity
 *
 */
@ContentView(R.layout.activity_explain)
public class ExplainActivity extends Base2Activity {
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar3.setNavigationIcon(R.mipmap.icon_back);
        // The back arrow leaves through ActivityNavigator.finishActivity rather than finish(), so it takes
        // the same route as the rest of the app.
        toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(ExplainActivity.this);
            }
        });
    }
}
