/*
 * Lists past app versions and opens the details of a tapped one. onCreate attaches a vertical list
 * with an empty VersionAdapter that reports taps back to this class. Each onResume requests the
 * app config, and a 174 success parses the data as a JSON array and puts it into the adapter.
 * Tapping an item sends that item's JSON, as a string, to the version detail screen.
 */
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
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.VersionAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_version_list)
public class VersionListActivity extends Base2Activity implements VersionCallback {

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBarView2;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle2;

    @ViewInject(R.id.rv_version)
    public RecyclerView rvVersion;
    /**
     * Created empty in onCreate and refilled on each successful 174 response.
     */
    public VersionAdapter adapter;

    public JSONArray jsonArray = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle2.setText("历史版本介绍");
        ImmersionBar.setStatusBarView(this, fakeStatusBarView2);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvVersion.setLayoutManager(layoutManager);
        // this is passed as the VersionCallback, so onItemClicked below receives the taps.
        adapter = new VersionAdapter(this, new JSONArray(), this);
        rvVersion.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list each time the page comes back to the
        // foreground.
        SleepRequests.getAppConfig(this);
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
                    // A count of 0 means the data is a JSON array string; otherwise it is a
                    // message.
                    if (holder.getCount() == 0) {
                        jsonArray = new JSONArray((String) holder.getData());
                        refreshList(jsonArray);
                    } else {
                        showToast((String) holder.getData());
                    }
                    break;
            }
        } catch (JSONException e) {
            // A malformed array leaves the list currently shown in place.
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
        // The change notice goes through runOnUiThread so the RecyclerView is updated on the main
        // thread; if the call is already on that thread it runs at once.
        runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
        });
    }


    @Event({R.id.ivBack})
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
        // The tapped item is turned back into a string for the navigation call.
        ActivityNavigator.openVersionDetail(this, jsonObject.toString());
    }
}
