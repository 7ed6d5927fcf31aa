/*
 * Base for the v2 screens. It pins the font scale to 1 and binds annotated views. On each resume
 * it registers the activity with EventBus if it is not already registered, because EventBus
 * rejects a second registration. Its requestData handler reacts to code 180 by saving splash tip
 * texts and the date to shared preferences.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityStatusBar;
import app.badge.SharedPrefs;
import app.api.ValueHolder;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.BaseToSmallScreen;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public abstract class Base2Activity extends BaseToSmallScreen {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;

    @ViewInject(R.id.ll_out)
    public View outerLayout;

    public Context activityContext;

    @Override
    public Resources getResources() {
        // Every resource lookup resets fontScale to 1, so text sizes ignore the system font
        // setting; the configuration is rewritten only when it differs.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {//非默认值
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // After the parent's onCreate, xUtils sets the @ContentView layout and binds @ViewInject
        // fields and @Event handlers; subclasses may use those fields only once super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        // inject the annotated views
        x.view().inject(this);

        try {
            // Layouts without a toolbar leave the field null; the exception is logged and onCreate
            // continues.
            toolbar.setTitle("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.activityContext = this;

        try {
            ActivityStatusBar.setup(this, 0, outerLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering only here keeps messages arriving while the screen is paused; registration
        // happens in onResume.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // subscribe to event messages once
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder obj) {
        switch (obj.getCode()) {
            case 180:
                handleTipResult(obj);
                break;
        }
    }

    private void handleTipResult(ValueHolder value) {
        try {
            // A count of zero marks success; the data must then be a JSON array string of objects
            // with content_num and content.
            if(value.getCount()==0){
                JSONArray array = new JSONArray((String) value.getData());
                int code_now = (int) SharedPrefs.get(this, "splash_tip_code_now", -1);
                // -1 means no tip has been chosen yet, so the first entry becomes the current one.
                if(-1 == code_now) {
                    SharedPrefs.put(this, "splash_tip_code_now",
                            array.getJSONObject(0).getInt("content_num"));
                    SharedPrefs.put(this, "splash_tip_msg_now",
                            array.getJSONObject(0).getString("content"));
                }
                // Entries matching the current code rewrite the current tip; every other entry
                // overwrites the next slot, so the last non-matching one wins. Example: stored -1
                // with codes 5, 7, 9 gives current 5 and next 9.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if ((int) object.getInt("content_num") == (int) SharedPrefs.get(this, "splash_tip_code_now", -1)) {
                        SharedPrefs.put(this, "splash_tip_code_now", object.getInt("content_num"));
                        SharedPrefs.put(this, "splash_tip_msg_now", object.getString("content"));
                    } else {
                        SharedPrefs.put(this, "splash_tip_code_next", object.getInt("content_num"));
                        SharedPrefs.put(this, "splash_tip_msg_next", object.getString("content"));
                    }
                }

                DateTime dateTime = DateTime.now();
                // Records today's date as yyyy-MM-dd, but only after a successful update.
                SharedPrefs.put(this, "splash_hello_date", dateTime.toString("yyyy-MM-dd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
