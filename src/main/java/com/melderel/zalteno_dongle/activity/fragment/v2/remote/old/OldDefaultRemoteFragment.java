/*
 * Shows a fixed remote-control layout whose buttons send their raw touch events to a
 * RemoteController, and serves as that controller's PanelListener so the controller can show
 * toasts and fill two memory labels. The controller is built in onViewCreated with this fragment
 * as its listener, so onResume, every touch handler and requestData need onViewCreated to have run
 * first. ValueHolder events posted on EventBus reach requestData on the main thread and go to the
 * controller's dispatchEvent. Most PanelListener callbacks have empty bodies here; only showText
 * and showDetails change what the user sees.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.fragment_old_remote_default)
@SuppressLint("ValidFragment")
public class OldDefaultRemoteFragment extends Base3Fragment implements PanelListener {
    @ViewInject(R.id.memory_1)
    public TextView memory1View;
    @ViewInject(R.id.memory_2)
    public TextView memory2View;
    public Context context;
    /**
     * Created in onViewCreated rather than onCreate, so it stays null until the view exists; every
     * handler below relies on it being set.
     */
    public RemoteController remoteHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before the first onResume, so the controller already exists when it
        // is handed the current context here each time the page comes back to the foreground.
        remoteHelper.resume(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getContext();
        // Passing this makes the fragment the controller's PanelListener, so the controller's
        // output comes back through showText, showDetails and the other callbacks below.
        remoteHelper = new RemoteController(context, this);
    }

    /**
     * xUtils installs this method as the touch listener of the view whose id is given in value.
     * Each handler passes null as the first argument, so the controller sees only the MotionEvent.
     * Returning true consumes the event, so later events of the same gesture, such as the release,
     * also arrive here.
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

    @Event(type = View.OnTouchListener.class, value = 2131297071)
    private boolean onButtonTouch6(View v, MotionEvent event) {
        remoteHelper.onTouch1041(null, event);
        // Returning false, unlike most handlers here, lets the view's own touch handling run after
        // the controller has seen the event. The next handler does the same.
        return false;
    }
    @Event(type = View.OnTouchListener.class, value = 2131297072)
    private boolean onButtonTouch7(View v, MotionEvent event) {
        remoteHelper.onTouch1040(null, event);
        return false;
    }
    @Event(type = View.OnTouchListener.class, value = 2131298224)
    private boolean onButtonTouch8(View v, MotionEvent event) {
        remoteHelper.onTouch1004(null, event);
        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        // Each ValueHolder posted to EventBus while this fragment is registered is delivered here
        // on the main thread, so the controller's callbacks into this listener run on the UI
        // thread.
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
    public void showText(String text) {
        AppUtils.showCenterToast(getActivity(), text);
    }

    @Override
    public void hide() {

    }

    @Override
    public void setColors(int select, int up, int down) {

    }

    @Override
    public void showDetails(String head, String foot) {
        // Each label is set in its own try block. If the first fails, for example because the view
        // is null before injection, the error is printed and the second label is still updated.
        try {
            memory1View.setText(head);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            memory2View.setText(foot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPair(String headTitle, String footTitle) {

    }

    @Override
    public void showTitle(String str) {

    }

    @Override
    public void setCount(int count) {

    }

}
