/*
 * Turns setUserVisibleHint calls into three hooks for subclasses. onFirstVisible runs once between
 * resets, onVisibilityChanged(true) runs on each visible hint, and onVisibilityChanged(false) runs
 * only after a matching true. A hint that arrives before any view exists is ignored by
 * setUserVisibleHint and picked up in onViewCreated through getUserVisibleHint, so the first
 * callbacks wait for a view. firstLoad, dataLoaded and rootView hold this state, and resetState
 * sets them at onCreate and again at onDestroy.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.ValueHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * 懒加载基类：通过 setUserVisibleHint 回调首次显示和可见性变化
 */
public class Base3Fragment extends Fragment {
    /**
     * 是否已回调为可见
     */
    public boolean dataLoaded;
    /**
     * 是否尚未首次显示
     */
    public boolean firstLoad;
    /**
     * 是否复用保存的根视图
     */
    public boolean keepView;
    /**
     * 视图是否已在 onCreateView 中注入
     */
    public boolean viewInflated = false;
    /**
     * 保存的根视图
     */
    public View rootView;

    /**
     * keepView is reset to true here, so onCreate overrides any setKeepView(false) made before the
     * fragment was created.
     */
    private void resetState() {
        firstLoad = true;
        dataLoaded = false;
        rootView = null;
        keepView = true;
    }

    /**
     * Reads true from a visible hint until the next hidden one, and is cleared by resetState.
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setKeepView(boolean keepView) {
        this.keepView = keepView;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayout();
    }

    private void updateLayout() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        resetState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @NonNull ViewGroup container,
                             @NonNull Bundle savedInstanceState) {
        viewInflated = true;
 
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view,
                              @NonNull Bundle savedInstanceState) {
        // rootView is cleared only by resetState, not in onDestroyView. When the view is created
        // again for the same instance, this block is skipped and no callbacks fire here.
        if (rootView == null) {
            rootView = view;

            // 创建时若已可见，立即回调
            if (getUserVisibleHint()) {
                // A fragment whose hint is already true here gets onFirstVisible and then
                // onVisibilityChanged(true), in that order, and only afterwards is dataLoaded set.
                if (firstLoad) {
                    onFirstVisible();
                    firstLoad = false;
                }

                onVisibilityChanged(true);
                dataLoaded = true;
            }
        }

        // 恢复以前的状态
        if (keepView && rootView != null) {
            // With keepView set, the view passed up is the rootView stored at first creation, not
            // the newly created one.
            view = rootView;
        }

        super.onViewCreated(view, savedInstanceState);

        if (!viewInflated) {
            x.view().inject(this, getView());
        }

        updateLayout();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the first onViewCreated there is no rootView. The hint is kept by super and read
        // back in onViewCreated.
        if (rootView == null) {
            return;
        }

        // 首次可见时回调一次
        if (firstLoad && isVisibleToUser) {
            onFirstVisible();
            firstLoad = false;
        }

        // A repeated true hint calls onVisibilityChanged(true) again. dataLoaded is set after the
        // callback, so inside it isDataLoaded() still returns the old value, which is false on the
        // first show.
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            dataLoaded = true;
        } else if (dataLoaded) {
            dataLoaded = false;
            onVisibilityChanged(false);
        }
    }

    public void onVisibilityChanged(boolean displayed) {

    }

    public void onFirstVisible() {

    }

    public void onReset() {

    }

    //事件领受--------------------------------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder params) {

    }
}
