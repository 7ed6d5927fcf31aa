/*
 * Drives a bed remote. Touch handlers on the control images pass each motion event to a
 * BedTouchController, and the controller calls back through the RemoteView methods to switch
 * between the bound and unbound layouts, label the memory buttons, show toasts and run a circular
 * progress indicator. setState moves the view between idle (-1), pressing (0) and showing progress
 * (1), and onProgressTick advances the circle one step per tick. The progress listener shows the
 * progress layout after ten units and cancels the press timer at the maximum.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.bed.presenter.BedTouchController;
import app.bed.core.view.RemoteView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base2Fragment;
import com.melderel.zalteno_dongle.util.ui.CircleProgress;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@Deprecated
@ContentView(R.layout.fragment_remote_2)
@SuppressLint("ValidFragment")
public class Ctrl2Fragment extends Base2Fragment implements RemoteView {

    @ViewInject(R.id.cl_no_bind)
    public ConstraintLayout noBindLayout;

    @ViewInject(R.id.cl_ctrl2)
    public ConstraintLayout ctrlLayout;

    @ViewInject(R.id.cl_progress)
    public ConstraintLayout progressLayout;

    @ViewInject(R.id.iv_rmeote)
    public ImageView remoteImage;

    @ViewInject(R.id.ll_remote)
    public LinearLayout remoteLayout;

    @ViewInject(R.id.cp_time)
    public CircleProgress circleProgress;

    @ViewInject(R.id.bt_go_bind)
    public Button bindButton;

    @ViewInject(R.id.memory_1)
    public Button memoryButton1;

    @ViewInject(R.id.memory_2)
    public Button memoryButton2;

    public KProgressHUD _loadingKdialog;
    public BedTouchController remoteController;
    public Context context;
    public boolean isReady = true;
    /**
     * Set by state 0 and cleared by state -1. The progress listener shows the progress layout only
     * while this is true.
     */
    public boolean isBusy = false;

    public Ctrl2Fragment() {
    }

    /**
     * The no-argument constructor leaves context null, and onCreate then takes the activity
     * instead.
     */
    public Ctrl2Fragment(Context context) {
        this.context = context;
    }

    public static Ctrl2Fragment newInstance(Context mContext) {
        Ctrl2Fragment fragment = new Ctrl2Fragment(mContext);
        fragment.context = mContext;
        return fragment;
    }

    /**
     * Each touch handler forwards the raw event to one controller method, passing null for the
     * view. Returning true consumes the gesture, so the move and up events that follow are also
     * delivered here.
     */
    @Event(type = View.OnTouchListener.class, value = 2131298203)
    private boolean onTouchTop(View v, MotionEvent event) {
        remoteController.onBackUpFastTouch(null, event);
        return true;
    }

    @Event(type = View.OnTouchListener.class, value = 2131298206)
    private boolean onTouchBottom(View v, MotionEvent event) {
        remoteController.onBackDownFastTouch(null, event);
        return true;
    }

    /**
     * Returns false, unlike most handlers, so the view's own touch handling also runs after the
     * controller has seen the event.
     */
    @Event(type = View.OnTouchListener.class, value = R.id.iv_eye_above)
    private boolean onTouchLeft(View v, MotionEvent event) {
        remoteController.onMassageOnTouch(null, event);
        return false;
    }

    @Event(type = View.OnTouchListener.class, value = R.id.iv_eye_bottom)
    private boolean onTouchRight(View v, MotionEvent event) {
        remoteController.onFootLevelTouch(null, event);

        return false;
    }

    @Event(type = View.OnTouchListener.class, value = 2131298293)
    private boolean onTouchCenter(View v, MotionEvent event) {
        remoteController.onLegLowerTouch(null, event);
        return true;
    }

    @Event(type = View.OnTouchListener.class, value = 2131296655)
    private boolean onTouchStart(View v, MotionEvent event) {
        remoteController.onFootUpTouch(null, event);
        return true;
    }

    @Event(type = View.OnTouchListener.class, value = 2131298201)
    private boolean onTouchMiddle(View v, MotionEvent event) {

        remoteController.onFootDownTouch(null, event);
        return true;
    }

    @Event(type = View.OnTouchListener.class, value = 2131298202)
    private boolean onTouchFront(View v, MotionEvent event) {
        remoteController.onLegUpFastTouch(null, event);
        return true;
    }


    /**
     * State 0 marks a press as busy and resets the circle. State 1 swaps the remote images for the
     * progress layout. State -1 clears busy, restores the remote and hides the progress layout.
     * Any other value changes nothing. The resets go to a Handler on the current thread's looper
     * with no delay, so they run after the present message.
     */
    @Override
    public void setState(int state) {
        switch (state) {
            case 0:
                isBusy = true;
                new Handler().postDelayed(() -> circleProgress.setProgress(0), 0);
                break;
            case 1:
                progressLayout.setVisibility(View.VISIBLE);
                remoteImage.setVisibility(View.INVISIBLE);
                remoteLayout.setVisibility(View.INVISIBLE);
                break;
            case -1:
                isBusy = false;
                remoteImage.setVisibility(View.VISIBLE);
                remoteLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                new Handler().postDelayed(() -> circleProgress.setProgress(0), 0);
                break;
        }
    }

    /**
     * Ignores value and adds one to the current progress. The update is posted through the main
     * looper, so ticks that arrive on another thread still change the view on the main thread.
     */
    @Override
    public void onProgressTick(int value) {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> circleProgress.setProgress(circleProgress.getProgress() + 1), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onViewToggled(View view, boolean uncover) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The controller is created here, before onViewCreated and the touch handlers use it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        remoteController = new BedTouchController(context, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // restoreMemory is called only once the injected views exist.
        remoteController.restoreMemory(getActivity());
        circleProgress.setOnProgressListener(new CircleProgress.OnProgressListener() {
            @Override
            public void onProgress(float progress, float progressTime, float maxProgress) {
                // Example: while busy and with the progress layout still gone, a progressTime of
                // 10 switches to state 1. Once progressTime reaches maxProgress, the controller's
                // press timer is cancelled whatever the current state.
                if (progressLayout.getVisibility() == View.GONE && isBusy) {
                    if (progressTime >= 10) {
                        setState(1);
                    }
                }
                if (progressTime >= maxProgress) {
                    remoteController.cancelPressTimer();
                }
            }
        });
    }


    /**
     * 接收 eventbus 事件
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder data) {
        // Every event is handed to the controller's onCommandResult unfiltered, whatever its code.
        remoteController.onCommandResult(data);
    }

    @Event(2131296818)
    private void onBindClick(View v) {
        ActivityNavigator.openConnectOne(getActivity());
    }

    @Event(2131296885)
    private void onHelpClick(View view) {
        ActivityNavigator.openExplain(getActivity());
    }

    @Override
    public void showToast(String action) {
        AppUtils.showToast(getActivity(), action);
    }

    /**
     * When bound, the control layout and remote are shown and the bind prompt is hidden. When
     * unbound, the controls are hidden with INVISIBLE, which keeps their space, and the prompt is
     * shown.
     */
    @Override
    public void setBoundMode(boolean isBound) {
        if (isBound) {
            ctrlLayout.setVisibility(View.VISIBLE);
            remoteImage.setVisibility(View.VISIBLE);
            remoteLayout.setVisibility(View.VISIBLE);
            bindButton.setVisibility(View.GONE);
            noBindLayout.setVisibility(View.GONE);
        } else {
            ctrlLayout.setVisibility(View.INVISIBLE);
            remoteImage.setVisibility(View.INVISIBLE);
            remoteLayout.setVisibility(View.INVISIBLE);
            bindButton.setVisibility(View.VISIBLE);
            noBindLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each label is set inside its own try, so a failure on the first button still lets the second
     * be set.
     */
    @Override
    public void setMemoryLabels(String m1Name, String m2Name) {
        try {
            memoryButton1.setText(m1Name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            memoryButton2.setText(m2Name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetUi() {
    }
}
