/*
 * Shows the remote panel that CtrlFragment loads for type 4. Each of its thirteen touch targets
 * forwards the raw MotionEvent to a RemoteController, and setCount marks at most one of three
 * indicators blue. The controller is built in onViewCreated with this fragment as its
 * PanelListener, and then setCount(0) turns all three indicators white. ValueHolder events from
 * EventBus go to the controller's dispatchEvent, which reports back through the listener methods;
 * of these, only showText and setCount change the screen.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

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
@ContentView(R.layout.fragment_remote_300)
public class Remote300Fragment extends Base3Fragment implements PanelListener {

    public Context context;
    public RemoteController presenter;

    /**
     * These three indicators are recolored by setCount; exactly one of them is blue for counts 1
     * to 3, and none for 0.
     */
    @ViewInject(R.id.iv_ten)
    public View tenView;

    @ViewInject(R.id.iv_twenty)
    public View twentyView;

    @ViewInject(R.id.iv_thirty)
    public View thirtyView;

    /**
     * Each handler returns true to consume the whole gesture, so the controller gets both the
     * press and the release of one touch, always with null as the first argument.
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

    @Event(value = R.id.iv_head, type = View.OnTouchListener.class)
    private boolean onTouchF(View v, MotionEvent event) {

        presenter.onTouch1021(null, event);

        return true;
    }

    @Event(value = R.id.iv_leg, type = View.OnTouchListener.class)
    private boolean onTouchG(View v, MotionEvent event) {
        presenter.onTouch1023(null, event);
        return true;
    }

    @Event(value = R.id.iv_flat, type = View.OnTouchListener.class)
    private boolean onTouchH(View v, MotionEvent event) {
        presenter.onTouch1026(null, event);
        return true;
    }

    @Event(value = R.id.iv_lamp, type = View.OnTouchListener.class)
    private boolean onTouchI(View v, MotionEvent event) {
        presenter.onTouch1015(null, event);
        return true;
    }

    @Event(value = R.id.iv_anti_snore_add, type = View.OnTouchListener.class)
    private boolean onTouchJ(View v, MotionEvent event) {
        presenter.onTouch1013(null, event);
        return true;
    }

    @Event(value = R.id.iv_anti_snore_sub, type = View.OnTouchListener.class)
    private boolean onTouchK(View v, MotionEvent event) {
        presenter.onTouch1027(null, event);
        return true;
    }

    @Event(value = R.id.iv_blue, type = View.OnTouchListener.class)
    private boolean onTouchL(View v, MotionEvent event) {
        presenter.onTouch1014(null, event);
        return true;
    }

    @Event(value = R.id.iv_guide, type = View.OnTouchListener.class)
    private boolean onTouchM(View v, MotionEvent event) {
        presenter.onTouch1004(null, event);
        return true;
    }

    /**
     * count picks the blue indicator: 1 marks tenView, 2 twentyView and 3 thirtyView, while 0
     * makes all three white. Any other value, such as 4 or -1, matches no case and leaves the
     * current backgrounds unchanged. For count 2, tenView and thirtyView get ll_round_white_4 and
     * twentyView gets ll_round_blue_4.
     */
    @Override
    public void setCount(int count) {
        // If a step fails, for example on a view that was not injected, the exception is printed
        // and any views already set keep their new backgrounds.
        try {

            switch (count) {
                case 0:

                    tenView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    twentyView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    thirtyView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));

                    break;
                case 1:

                    tenView.setBackground(getResources().getDrawable(R.drawable.ll_round_blue_4));
                    twentyView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    thirtyView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));

                    break;
                case 2:

                    tenView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    twentyView.setBackground(getResources().getDrawable(R.drawable.ll_round_blue_4));
                    thirtyView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));

                    break;
                case 3:

                    tenView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    twentyView.setBackground(getResources().getDrawable(R.drawable.ll_round_white_4));
                    thirtyView.setBackground(getResources().getDrawable(R.drawable.ll_round_blue_4));

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // Built here rather than in onCreate, so the touch handlers and the subscriber depend on
        // the view having been created.
        presenter = new RemoteController(context, this);
        // The panel starts with no indicator highlighted, whatever state the controller holds.
        setCount(0);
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
        // The toast uses the hosting activity as its context.
        AppUtils.showCenterToast(getActivity(), text);
    }

    @Override
    public void showTitle(String text) {

    }

    @Override
    public void showDetails(String d, String m) {

    }

    @Override
    public void showPair(String time, String vol) {

    }

    @Override
    public void setColors(int time, int vol, int rate) {

    }

    @Override
    public void hide() {

    }
}
