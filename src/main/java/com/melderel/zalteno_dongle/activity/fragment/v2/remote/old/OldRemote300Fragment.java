/*
 * Shows the remote-control layout for one bed model, sends each button's touch events to a
 * RemoteController and gets the controller's output back through the PanelListener callbacks. The
 * controller is created in onViewCreated with this fragment as its listener, so the touch handlers
 * and requestData depend on the view having been created. ValueHolder events from EventBus arrive
 * on the main thread and are passed to dispatchEvent. Among the callbacks, only showText has a
 * visible effect, a centred toast; the others have empty bodies.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alarm.presenter.RemoteController;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.presenter.device.PanelListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.fragment_old_remote_300)
@SuppressLint("ValidFragment")
public class OldRemote300Fragment extends Base3Fragment implements PanelListener {
    public Context context;
    public RemoteController remoteHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getContext();
        // A new controller is built on each view creation. It is tied to the context just read and
        // to this fragment as its PanelListener.
        remoteHelper = new RemoteController(context, this);
        setCount(0);
    }

    /**
     * xUtils attaches this as the touch listener of the view whose id is in value. Every handler
     * here passes null as the first argument and returns true, which consumes the event so the
     * rest of the gesture, including the release, reaches the controller.
     */
    @Event(type = View.OnTouchListener.class, value = 2131298200)
    private boolean onButtonTouch1(View v, MotionEvent event) {
        remoteHelper.onTouch1003(null, event);
        return true;
    }
    @Event(type = View.OnTouchListener.class, value = 2131298201)
    private boolean onButtonTouch2(View v, MotionEvent event) {
        remoteHelper.onTouch1006(null, event);
        return true;
    }
    @Event(type = View.OnTouchListener.class, value = 2131298202)
    private boolean onButtonTouch3(View v, MotionEvent event) {
        remoteHelper.onTouch1030(null, event);
        return true;
    }
    @Event(type = View.OnTouchListener.class, value = 2131298203)
    private boolean onButtonTouch4(View v, MotionEvent event) {
        remoteHelper.onTouch1008(null, event);
        return true;
    }
    @Event(type = View.OnTouchListener.class, value = 2131298206)
    private boolean onButtonTouch5(View v, MotionEvent event) {
        remoteHelper.onTouch1007(null, event);
        return true;
    }
    /**
     * This handler and the next call onTouch1015 and onTouch1014, which the default remote layout
     * does not wire. The other six call the same controller methods as that layout.
     */
    @Event(type = View.OnTouchListener.class, value = 2131298216)
    private boolean onButtonTouch6(View v, MotionEvent event) {
        remoteHelper.onTouch1015(null, event);
        return true;
    }
    @Event(type = View.OnTouchListener.class, value = 2131298222)
    private boolean onButtonTouch7(View v, MotionEvent event) {
        remoteHelper.onTouch1014(null, event);
        return true;
    }
    @Event(type = View.OnTouchListener.class, value = 2131298224)
    private boolean onButtonTouch8(View v, MotionEvent event) {
        remoteHelper.onTouch1004(null, event);
        return true;
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        // Runs on the main thread for each ValueHolder posted on EventBus while this fragment is
        // registered. The controller decides what the value means and which callback to use.
        remoteHelper.dispatchEvent(holder);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setViewVisible(View v, boolean anim) {

    }



    @Override
    public void showText(String str) {
        // Messages from the controller appear as a toast centred over the hosting activity.
        AppUtils.showCenterToast(getActivity(), str);
    }

    @Override
    public void hide() {

    }

    @Override
    public void setColors(int select, int up, int down) {

    }

    @Override
    public void showDetails(String headTitle, String footTitle) {

    }

    @Override
    public void showPair(String pheadTitle, String pfootTitle) {

    }

    @Override
    public void showTitle(String s) {

    }

    @Override
    public void setCount(int count) {
    }

}
