/*
 * Runs a bed remote screen with massage controls, where touches on the motion, massage, timer,
 * stretch and More buttons are forwarded to a RemoteController. The controller is built in
 * onViewCreated with this fragment as its listener. It updates the screen through setCount, which
 * shows the massage timer, and setColors, which shows the head and foot massage levels. Pressing
 * More opens an attach list of under-bed light, TV mode and snore intervention above the button. A
 * selection is ignored when the controller is unavailable, and the open list is closed in onPause.
 * EventBus ValueHolder events reach the controller on the main thread through requestData.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import app.alarm.presenter.RemoteController;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.presenter.device.PanelListener;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The ContentView annotation binds the layout, and the ViewInject and Event annotations below wire
 * views and touch handlers.
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_remote_500_2021)
public class Remote500Fragment2021 extends Base3Fragment implements PanelListener {


    /**
     * Filled in onCreate and refreshed in onViewCreated before the controller is created.
     */
    public Context context;

    public RemoteController remoteController;
    
    /**
     * Holds the timer label set by setCount.
     */
    @ViewInject(R.id.tvMassageTimerTip)
    public TextView tvMassageTimerTip;

    /**
     * The head and foot tip views take the level labels built by setColors.
     */
    @ViewInject(R.id.tvMassageHeadTip)
    public TextView tvMassageHeadTip;

    @ViewInject(R.id.tvMassageFootTip)
    public TextView tvMassageFootTip;
    /**
     * The More button. It anchors the popup, sets its width and shows its open state through its
     * background.
     */
    @ViewInject(R.id.rlMore)
    public RelativeLayout rlMore;

    /**
     * The most recent popup, kept so onPause can close it.
     */
    public AttachPopupView attachPopupView;

    /**
     * Built on each press of More. Its width matches rlMore, which is already laid out by the time
     * a touch arrives. It opens above the button without a shadow and without taking focus.
     */
    private void showMorePopup(View popupView) {
        (attachPopupView = new XPopup.Builder(getContext())
                .hasShadowBg(Boolean.FALSE)
                .popupWidth(rlMore.getWidth())
                .popupPosition(PopupPosition.Top)
                .isRequestFocus(false)
                .atView(popupView)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated(BasePopupView popupView) {

                    }

                    @Override
                    public void onKeyBoardStateChanged(BasePopupView popupView, int position) {

                    }

                    @Override
                    public void onDrag(BasePopupView popupView, int position, float positionOffset, boolean positionOffsetPixels) {

                    }

                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        return false;
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {

                    }

                    // The two callbacks keep rlMore highlighted while the list is visible and
                    // reset it to white when the list closes.
                    @Override
                    public void onShow(BasePopupView popupView) {
                        rlMore.setBackgroundResource(R.drawable.bg_r_12_remote_all);
                    }

                    @Override
                    public void beforeDismiss(BasePopupView popupView) {
                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        rlMore.setBackgroundResource(R.drawable.bg_r_12_white);
                    }
                })
                .asAttachList(new String[]{"床底灯","电视模式","打鼾干预"},
                        new int[]{R.mipmap.icon_remote_light,R.mipmap.icon_remote_tv,R.mipmap.icon_remote_antisnore},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // The controller's vibration runs first, then the availability
                                // check. An unavailable controller means no code is sent for the
                                // chosen item.
                                remoteController.vibrateIfEnabled();
                                if(remoteController.isUnavailable()){
                                    return;
                                }
                                // Index 0 is the under-bed light, calling sendCode1024. Index 1 is
                                // TV mode, calling sendCode1014. Index 2 is snore intervention,
                                // calling sendCode1013. Each is followed by sendRelease1002, which
                                // is skipped if the first call throws. The exception is printed.
                                switch (position){
                                    case 0:
                                        try {
                                            remoteController.sendCode1024();
                                            remoteController.sendRelease1002();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1:
                                        try {
                                            remoteController.sendCode1014();
                                            remoteController.sendRelease1002();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2:
                                        try {
                                            remoteController.sendCode1013();
                                            remoteController.sendRelease1002();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        },0,R.layout.item_remote_more))
                .show();
    }


    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void hide() {
    }


    /**
     * Labels the massage timer: count 1 is 10 minutes, 2 is 20 and 3 is 30. Every other count,
     * such as 0 or 5, shows off.
     */
    @Override
    public void setCount(int count) {
        String str = "关闭";
        switch (count){
            case 1:
                str = "10分钟";
                break;
            case 2:
                str = "20分钟";
                break;
            case 3:
                str = "30分钟";
                break;
        }
        tvMassageTimerTip.setText(str);
    }



    /**
     * Only first (head) and second (foot) are read; third is ignored. Each is bucketed the same
     * way, so the starting level-one values never survive.
     */
    @Override
    public void setColors(int first, int second, int third) {
        String headContent = "1挡";
        String footContent = "1挡";
        // Head buckets: 6 or more is level 3, 3 to 5 is level 2, 1 to 2 is level 1, and anything
        // below 1 is off. For example, first equal to 7 shows level 3.
        if(first>=6){
            headContent = "3挡";
        }else if(first>=3){
            headContent = "2挡";
        }else if(first>=1){
            headContent = "1挡";
        }else{
            headContent = "关闭";
        }
        // The foot value uses the same buckets. For example, second equal to 0 shows off.
        if(second>=6){
            footContent = "3挡";
        }else if(second>=3){
            footContent = "2挡";
        }else if(second>=1){
            footContent = "1挡";
        }else{
            footContent = "关闭";
        }
        // An exception while writing either label is printed and not rethrown. If the head label
        // throws, the foot label is not updated.
        try {
            tvMassageHeadTip.setText(headContent);
            tvMassageFootTip.setText(footContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showPair(String string, String string1) {


    }

    @Override
    public void showDetails(String top, String center) {
    }

    @Override
    public void showTitle(String title) {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

    }

    /**
     * Dismisses the More list if it is showing, so it does not persist across a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(attachPopupView!=null && attachPopupView.isShow()){
            attachPopupView.dismiss();
        }
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // The controller is created here, with this fragment as its PanelListener, before any
        // touch or event can use it.
        remoteController = new RemoteController(context, this);
        // Puts the timer label in its off state until the controller reports a count.
        setCount(0);
    }


    /**
     * Hands each EventBus value to the controller on the main thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder data) {
        remoteController.dispatchEvent(data);
    }

    /**
     * Maps each registered button to a controller touch method, except rlMore, which is handled
     * inline.
     */
    @Event(type = View.OnTouchListener.class, value = {R.id.headUp, R.id.headDown, R.id.footUp,R.id.footDown,
            R.id.rlZerog, R.id.llFlat,R.id.rlMassageHead,R.id.rlMassageFoot,R.id.rlMassageTimer,R.id.rlStretch,R.id.rlMore})
    private boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()){
            case R.id.headUp:
                remoteController.onTouch1007(view, motionEvent);
                break;
            case R.id.headDown:
                remoteController.onTouch1008(view, motionEvent);
                break;
            case R.id.footUp:
                remoteController.onTouch1005(view, motionEvent);
                break;
            case R.id.footDown:
                remoteController.onTouch1006(view, motionEvent);
                break;
            case R.id.rlZerog:
                remoteController.onTouch1004(view, motionEvent);
                break;
            case R.id.llFlat:
                remoteController.onTouch1003(view, motionEvent);
                break;
            case R.id.rlMassageHead:
                remoteController.onTouch1023(view, motionEvent);
                break;
            case R.id.rlMassageFoot:
                remoteController.onTouch1021(view, motionEvent);
                break;
            case R.id.rlMassageTimer:
                remoteController.onTouch1026(view, motionEvent);
                break;
            case R.id.rlStretch:
                remoteController.onTouch1027(view,motionEvent);
                break;
            case R.id.rlMore:
                // Vibration is triggered on every More action, before the action is checked.
                remoteController.vibrateOnKey();

                // Release or cancel only clears the controller's touch-active flag. The popup
                // stays open until dismissed.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == motionEvent.getAction()){
                    remoteController.setTouchActive(false);
                }else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                    // A press lights the button right away and opens the list. onShow later
                    // applies the same background.
                    rlMore.setBackgroundResource(R.drawable.bg_r_12_remote_all);
                    showMorePopup(view);
                }
                break;
        }
        // Returning true claims the gesture, so the up and cancel events of the press also arrive
        // here.
        return true;
    }

    /**
     * Shows the message as a centred toast on the activity.
     */
    @Override
    public void showText(String text) {
        AppUtils.showCenterToast(getActivity(),text);
    }

    /**
     * Sets the highlight background when visible is true and the white one otherwise. Visibility
     * itself is untouched, and a null view is skipped.
     */
    @Override
    public void setViewVisible(View view, boolean visible) {
        if (view != null){
            int drawable = visible ? R.drawable.bg_r_12_remote_all : R.drawable.bg_r_12_white;
            try {
                view.setBackgroundResource(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
