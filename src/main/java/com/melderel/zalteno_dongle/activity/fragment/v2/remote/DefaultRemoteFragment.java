/*
 * Shows the default remote panel. Each of its eight touch targets forwards the raw MotionEvent to
 * a RemoteController, passing null as the first argument. The controller is built in onViewCreated
 * with this fragment as its PanelListener and reports back through the listener methods, of which
 * only showText and showPair change the screen. The touch handlers, onResume and the EventBus
 * subscriber all use the controller, and the fragment lifecycle runs onViewCreated before
 * onResume.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ValueHolder;
import app.badge.AppUtils;
import app.alarm.presenter.RemoteController;
import app.presenter.device.PanelListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_remote_default)
public class DefaultRemoteFragment extends Base3Fragment implements PanelListener {

    public Context context;

    /**
     * Assigned in onViewCreated, not onCreate, so it stays null until the view exists.
     */
    public RemoteController presenter;

    @ViewInject(R.id.memory_1)
    public TextView memory1Text;

    @ViewInject(R.id.memory_2)
    public TextView memory2Text;

    /**
     * Registered by xUtils as an OnTouchListener; returning true consumes the DOWN event, so the
     * MOVE and UP events of the same gesture also arrive here and the controller sees both press
     * and release.
     */
    @Event(value = R.id.iv_temp, type = View.OnTouchListener.class)
    private boolean onTouchA(View v, MotionEvent event) {
        presenter.onTouch1003(null, event);
        return true;
    }

    @Event(value = R.id.iv_temp_down, type = View.OnTouchListener.class)
    private boolean onTouchB(View v, MotionEvent event) {
        presenter.onTouch1006(null, event);
        return true;
    }

    @Event(value = R.id.iv_temp_up, type = View.OnTouchListener.class)
    private boolean onTouchC(View v, MotionEvent event) {
        presenter.onTouch1005(null, event);
        return true;
    }

    @Event(value = R.id.iv_up, type = View.OnTouchListener.class)
    private boolean onTouchD(View v, MotionEvent event) {
        presenter.onTouch1008(null, event);
        return true;
    }

    @Event(value = R.id.iv_down, type = View.OnTouchListener.class)
    private boolean onTouchE(View v, MotionEvent event) {
        presenter.onTouch1007(null, event);
        return true;
    }

    @Event(value = R.id.iv_stop, type = View.OnTouchListener.class)
    private boolean onTouchF(View v, MotionEvent event) {
        presenter.onTouch1038(null, event);
        return true;
    }

    @Event(value = R.id.iv_reset, type = View.OnTouchListener.class)
    private boolean onTouchG(View v, MotionEvent event) {
        presenter.onTouch1039(null, event);
        return true;
    }

    @Event(value = R.id.iv_guide, type = View.OnTouchListener.class)
    private boolean onTouchH(View v, MotionEvent event) {
        presenter.onTouch1004(null, event);
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned again in onViewCreated from the same host, just before the controller is built.
        context = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume is called on the controller with the current context each time the fragment
        // resumes, after onViewCreated has created it.
        presenter.resume(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        presenter = new RemoteController(context, this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        presenter.dispatchEvent(holder);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setViewVisible(View view, boolean visible) {

    }

    @Override
    public void showText(String text) {
        AppUtils.showCenterToast(getContext(), text);
    }

    @Override
    public void showTitle(String text) {

    }

    @Override
    public void showDetails(String time, String vol) {

    }

    /**
     * time goes to memory_1 and vol to memory_2; the two labels are set in separate try blocks, so
     * a failure on the first still lets the second update.
     */
    @Override
    public void showPair(String time, String vol) {
        try {
            memory1Text.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            memory2Text.setText(vol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setColors(int time, int vol, int rate) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void setCount(int percent) {

    }
}
