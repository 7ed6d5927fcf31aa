/*
 * Adds a toolbar to BaseFragment. The field is filled by the injection that BaseFragment performs,
 * and the toolbar's title is cleared once the view exists.
 */
package com.melderel.zalteno_dongle.activity.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.melderel.zalteno_dongle.R;

import app.api.ValueHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

public class BaseFragmentForOld extends BaseFragment {
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so injection has already happened. If the layout has no
        // toolbar, the field is null, and the resulting exception is caught and printed instead of
        // stopping view creation.
        try {
            toolbar.setTitle("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //事件领受--------------------------------------------------------------------------------------------------------------------
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder params) {

    }
}
