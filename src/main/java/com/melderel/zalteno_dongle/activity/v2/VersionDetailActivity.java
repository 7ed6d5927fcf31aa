/*
 * Shows one app version's number and feature notes. onCreate parses the JSON string from the
 * "version" intent extra. onResume then fills the title and description from its "version" and
 * "features" fields.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;

import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_version_detail)
public class VersionDetailActivity extends Base2Activity {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;
    @ViewInject(R.id.tv_version)
    public TextView tvVersion;
    @ViewInject(R.id.tv_detail)
    public TextView tvDesc;

    /**
     * Starts empty so init still runs if the extra can't be parsed; in that case both getString
     * calls throw and the views keep their layout text.
     */
    public JSONObject jsonObject = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(VersionDetailActivity.this);
            }
        });
        // Any exception during parsing is caught and leaves the empty object in place.
        try{
            jsonObject = new JSONObject(getIntent().getStringExtra("version"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    private void init() {
        try {
            // version_title is a format string that the version value is placed into.
            tvVersion.setText(String.format(getResources().getString(R.string.version_title), jsonObject.getString("version")));
            tvDesc.setText(jsonObject.getString("features"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
