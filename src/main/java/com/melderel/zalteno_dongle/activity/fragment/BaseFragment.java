/*
 * Builds the fragment's view with xUtils injection and subscribes the fragment to the default
 * EventBus from onCreate until onDestroy. onCreateView inflates and injects in one step.
 * onViewCreated injects into the existing view only when a subclass supplied its own view without
 * calling this onCreateView.
 */
package com.melderel.zalteno_dongle.activity.fragment;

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

public class BaseFragment extends Fragment {
    /**
     * Set by onCreateView so that onViewCreated can skip a second injection.
     */
    public boolean viewInflated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects register on a class with no @Subscribe method, so the empty requestData
        // below is what lets this class and its subclasses register.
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
