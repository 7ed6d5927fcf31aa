package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.common.callback.VersionCallback;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.SleepRequests;
import app.api.ValueHolder;
import c.m.a.h_2;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.VersionAdapter;

import m.k.f.e.a_2;
import m.k.f.e.b_2;
import m.k.f.e.c_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists versions from the platform config response. Tapping an entry opens its detail screen.
 */
@a_2(R.layout.activity_version_list)
public class VersionListActivity extends Base2Activity implements VersionCallback {

    @c_2(R.id.fakeStatusBar)
    public View fakeStatusBarView2;

    @c_2(R.id.tvTitle)
    public TextView tvTitle2;

    @c_2(R.id.rv_version)
    public RecyclerView rvVersion;
    public VersionAdapter adapter;

    public JSONArray jsonArray = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle2.setText("历史版本介绍");
        h_2.a(this, fakeStatusBarView2);
        h_2.j(this)
                .p(true)
                .h(R.color.white)
                .l();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvVersion.setLayoutManager(layoutManager);
        // The list starts empty and is filled when the response arrives.
        adapter = new VersionAdapter(this, new JSONArray(), this);
        rvVersion.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, so coming back from a detail screen reloads the list.
        SleepRequests.requestPlatformConfig(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void requestData(ValueHolder holder) {
        super.requestData(holder);
        try {
            switch (holder.getCode()) {
                case 174:
                    if (holder.getCount() == 0) {
                        // The whole list is replaced, not appended. Data that is not a JSON array
                        // throws here and keeps the previous list.
                        jsonArray = new JSONArray((String) holder.getData());
                        refreshList(jsonArray);
                    } else {
                        showToast((String) holder.getData());
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新recyclerView
     *
     * @param arrayList
     */
    private void refreshList(JSONArray arrayList) {
        adapter.setItems(arrayList);
        // Only the notify is posted to the UI thread; setItems runs on the calling thread.
        runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
        });
    }


    @b_2({R.id.ivBack})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }

    @Override
    public void onItemClicked(JSONObject jsonObject) {
        // The entry is passed on as a JSON string, which VersionDetailActivity parses back into an
        // object.
        ActivityNavigator.openVersionDetail(this, jsonObject.toString());
    }
}
