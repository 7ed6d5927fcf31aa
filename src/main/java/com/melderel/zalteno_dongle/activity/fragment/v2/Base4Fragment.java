/*
 * Has the same setup as BaseFragment: xUtils builds and injects the view, and the fragment is
 * registered on the default EventBus from onCreate until onDestroy. onViewCreated injects into the
 * existing view only when onCreateView did not run here, which viewInflated records.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.ValueHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class Base4Fragment extends Fragment {
    public boolean viewInflated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration needs at least one @Subscribe method on the class, which requestData
        // provides. It is paired with the unregister in onDestroy; without that, the bus would
        // keep a reference to the destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInflated = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInflated) {
            x.view().inject(this, getView());
        }
    }

    //事件领受--------------------------------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder params) {

    }
}
