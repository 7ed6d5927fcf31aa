/*
 * Repeats the BaseFragment setup: xUtils injection, plus default EventBus registration from
 * onCreate to onDestroy. It also clears the injected toolbar's title and pushes a view with id
 * empty down by the status bar height. Subclasses get their layout from xUtils annotations, and
 * that layout must include the empty view.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.badge.DialogHelper;
import app.api.ValueHolder;

import com.melderel.zalteno_dongle.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Base2Fragment extends Fragment {
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;
    public boolean viewInflated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        try {
            // A missing toolbar only prints a stack trace; the status bar step below still runs.
            toolbar.setTitle("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the toolbar, this step has no guard. The layout must contain a view with id empty
        // whose parent is a LinearLayout; otherwise the lookup gives null or the cast fails, and
        // view creation throws.
        View empty_view = view.findViewById(R.id.empty);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) empty_view.getLayoutParams();
        // The margin is written on the existing params object. If getStatusBarHeight returns 72,
        // the empty view starts 72 pixels lower.
        layoutParams.topMargin = DialogHelper.getStatusBarHeight(getContext());
    }

    //事件领受--------------------------------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder params) {

    }
}
