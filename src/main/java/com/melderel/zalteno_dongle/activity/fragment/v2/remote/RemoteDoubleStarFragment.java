/*
 * Presents a second remote layout, fragment_remote_doublestar, wired the same way as
 * Remote700Fragment. Each touch area forwards its MotionEvent to one RemoteController method, and
 * ValueHolder messages from EventBus go to the same controller. The controller is built in
 * onViewCreated with this fragment as its listener argument, and every handler depends on it
 * existing. Five handlers are bound by literal integer ids instead of R.id fields. Of the listener
 * callbacks, only showText's toast and setCount's highlight of the ten, twenty and thirty buttons
 * reach the user.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alarm.presenter.RemoteController;
import app.badge.AppUtils;
import app.presenter.device.PanelListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import app.api.ValueHolder;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_remote_doublestar)
public class RemoteDoubleStarFragment extends Base3Fragment implements PanelListener {
    /**
     * Assigned in onCreate and again in onViewCreated; it stays null until onCreate has run.
     */
    public Context context;
    /**
     * Only onViewCreated assigns this, and every touch handler and requestData call through it, so
     * they depend on the view having been created.
     */
    public RemoteController remoteController;

    /**
     * setCount changes the backgrounds of these three injected views.
     */
    @ViewInject(R.id.iv_ten)
    public View ivTen;
    @ViewInject(R.id.iv_twenty)
    public View ivTwenty;
    @ViewInject(R.id.iv_thirty)
    public View ivThirty;

    /**
     * Like every handler here, this one hands the event to a fixed controller method with a null
     * view argument, and returns true so that the rest of the gesture after ACTION_DOWN is still
     * delivered.
     */
    @Event(value = R.id.iv_pannel_2, type = View.OnTouchListener.class)
    private boolean onTouchPannel2(View view, MotionEvent motionEvent) {
        remoteController.onTouch1003(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_3, type = View.OnTouchListener.class)
    private boolean onTouchPannel3(View view, MotionEvent motionEvent) {
        remoteController.onTouch1006(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_4, type = View.OnTouchListener.class)
    private boolean onTouchPannel4(View view, MotionEvent motionEvent) {
        remoteController.onTouch1005(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_5, type = View.OnTouchListener.class)
    private boolean onTouchPannel5(View view, MotionEvent motionEvent) {
        remoteController.onTouch1008(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_6, type = View.OnTouchListener.class)
    private boolean onTouchPannel6(View view, MotionEvent motionEvent) {
        remoteController.onTouch1007(null, motionEvent);
        return true;
    }

    /**
     * Bound by a literal integer id rather than an R.id field; it fires for whichever view in the
     * inflated layout carries that id. onTouch1009 is reached from this handler.
     */
    @Event(value = 2131298204, type = View.OnTouchListener.class)
    private boolean onTouchKey1009(View view, MotionEvent motionEvent) {
        remoteController.onTouch1009(null, motionEvent);
        return true;
    }

    @Event(value = 2131298207, type = View.OnTouchListener.class)
    private boolean onTouchKey1010(View view, MotionEvent motionEvent) {
        remoteController.onTouch1010(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_9, type = View.OnTouchListener.class)
    private boolean onTouchPannel9(View view, MotionEvent motionEvent) {
        remoteController.onTouch1021(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_10, type = View.OnTouchListener.class)
    private boolean onTouchPannel10(View view, MotionEvent motionEvent) {
        remoteController.onTouch1023(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_11, type = View.OnTouchListener.class)
    private boolean onTouchPannel11(View view, MotionEvent motionEvent) {
        remoteController.onTouch1026(null, motionEvent);
        return true;
    }

    /**
     * onTouch1015 is called only from this handler; neither fragment binds it anywhere else.
     */
    @Event(value = 2131298216, type = View.OnTouchListener.class)
    private boolean onTouchKey1015(View view, MotionEvent motionEvent) {
        remoteController.onTouch1015(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_12, type = View.OnTouchListener.class)
    private boolean onTouchPannel12(View view, MotionEvent motionEvent) {
        remoteController.onTouch1013(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_13, type = View.OnTouchListener.class)
    private boolean onTouchPannel13(View view, MotionEvent motionEvent) {
        remoteController.onTouch1027(null, motionEvent);
        return true;
    }

    /**
     * These two handlers are also bound by literal ids and route to onTouch1011 and onTouch1012.
     */
    @Event(value = 2131298205, type = View.OnTouchListener.class)
    private boolean onTouchKey1011(View view, MotionEvent motionEvent) {
        remoteController.onTouch1011(null, motionEvent);
        return true;
    }

    @Event(value = 2131298208, type = View.OnTouchListener.class)
    private boolean onTouchKey1012(View view, MotionEvent motionEvent) {
        remoteController.onTouch1012(null, motionEvent);
        return true;
    }

    @Event(value = R.id.iv_pannel_16, type = View.OnTouchListener.class)
    private boolean onTouchPannel16(View view, MotionEvent motionEvent) {
        remoteController.onTouch1014(null, motionEvent);
        return true;
    }

    /**
     * Panel 18 maps to onTouch1004; the panel numbers do not follow the controller method numbers.
     */
    @Event(value = R.id.iv_pannel_18, type = View.OnTouchListener.class)
    private boolean onTouchPannel18(View view, MotionEvent motionEvent) {
        remoteController.onTouch1004(null, motionEvent);
        return true;
    }

    /**
     * Captures the context only; the controller and the highlight state are set up later, in
     * onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

    }

    /**
     * A new controller replaces any earlier one each time the view is recreated, and setCount(0)
     * resets all three buttons to ll_round_white_4.
     */
    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        remoteController = new RemoteController(context, this);
        setCount(0);
    }

    /**
     * start and stop are empty here.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * With ThreadMode.MAIN, EventBus calls this on the main thread, so updates the controller
     * makes in response happen on the UI thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        remoteController.dispatchEvent(valueHolder);
    }


    @Override
    public void setViewVisible(View view, boolean vis) {
        // do nothing
    }

    /**
     * hide, setColors, showPair, showTitle and showDetails are ignored; a call to any of them
     * leaves the screen unchanged.
     */
    @Override
    public void hide() {

    }

    @Override
    public void setColors(int headLevel, int footLevel, int time) {

    }

    /**
     * Shown as a centred toast over the host activity; getActivity() is null after the fragment
     * detaches.
     */
    @Override
    public void showText(String s) {
        AppUtils.showCenterToast(getActivity(), s);
    }

    @Override
    public void showPair(String s, String s1) {

    }

    // 0 clears the highlight, 1..3 highlight the ten/twenty/thirty button
    @Override
    public void setCount(int i) {
        // Exceptions from the updates, such as getResources() on a detached fragment or an
        // uninjected view, are only printed, so the caller is not interrupted.
        try {
            // A value outside 0..3 matches no case and changes nothing. With i = 3, the ten and
            // twenty views turn white and the thirty view turns blue.
            switch (i) {
                case 0:
                    ivTen.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    ivTwenty.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    ivThirty.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    break;
                case 1:
                    ivTen.setBackground(getResources().getDrawable(R.drawable.ll_round_blue_4));
                    ivTwenty.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    ivThirty.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    break;
                case 2:
                    ivTen.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    ivTwenty.setBackground(getResources().getDrawable(R.drawable.ll_round_blue_4));
                    ivThirty.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    break;
                case 3:
                    ivTen.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    ivTwenty.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    ivThirty.setBackground(getResources().getDrawable(R.drawable.ll_round_blue_4));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTitle(String s) {

    }

    @Override
    public void showDetails(String s, String s1) {

    }
}
