/*
 * Drives a bed remote screen. Its buttons pass their touches to a RemoteController, and its text
 * views show the head and foot massage levels and a timer label. The controller is built in
 * onViewCreated with this fragment as its PanelListener, so it reports back through showText,
 * setColors and setCount; the other listener callbacks are empty here. ValueHolder events arriving
 * on the main thread go to the same controller. A "more" button opens a three-item attached popup
 * where each choice sends one code and then a release code, and that popup is kept in morePopup so
 * onPause can close it.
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

import app.alarm.presenter.RemoteController;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.presenter.device.PanelListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

/**
 * ContentView names the layout, and each ViewInject field below is looked up by its id in that
 * layout, so those ids must exist there.
 */
@ContentView(R.layout.fragment_remote_500_2021)
@SuppressLint("ValidFragment")
@Deprecated
public class Remote500Fragment2021New extends Base3Fragment implements PanelListener {

    @ViewInject(R.id.tvMassageFootTip)
    public TextView massageFootTip;

    @ViewInject(R.id.tvMassageHeadTip)
    public TextView massageHeadTip;

    /**
     * Holds the timer label that setCount writes.
     */
    @ViewInject(R.id.tvMassageTimerTip)
    public TextView massageTimerTip;

    @ViewInject(R.id.rlMore)
    public RelativeLayout layoutMore;
    /**
     * Most recent popup from showMoreMenu. It is null until the menu first opens and is replaced
     * on every open.
     */
    public AttachPopupView morePopup;

    public Context context;

    /**
     * Created in onViewCreated. The touch, menu and event handlers below all call through it, so
     * they rely on the view having been created first.
     */
    public RemoteController ctrl;
    /**
     * One listener serves all listed ids. The switch sends each id to a numbered controller
     * handler with the raw event, so the controller sees press, move and release itself. The view
     * argument is passed as null.
     */
    @Event(type = View.OnTouchListener.class, value = {R.id.headUp, R.id.headDown, R.id.footUp, R.id.footDown, R.id.rlMassageFoot, R.id.rlMassageHead, R.id.rlMassageTimer,
            R.id.rlZerog, R.id.llFlat, R.id.rlStretch, R.id.rlMore
    })
    private boolean onTouch(View view, MotionEvent event) {
        int viewID = view.getId();
        switch (viewID) {
            case R.id.headUp:
                ctrl.onTouch1007(null, event);
                break;
            case R.id.headDown:
                ctrl.onTouch1008(null, event);
                break;
            case R.id.footUp:
                ctrl.onTouch1005(null, event);
                break;
            case R.id.footDown:
                ctrl.onTouch1006(null, event);
                break;
            case R.id.rlMassageFoot:
                ctrl.onTouch1021(null, event);
                break;
            case R.id.rlMassageHead:
                ctrl.onTouch1023(null, event);
                break;
            case R.id.rlMassageTimer:
                ctrl.onTouch1026(null, event);
                break;
            case R.id.rlZerog:
                ctrl.onTouch1004(null, event);
                break;
            case R.id.llFlat:
                ctrl.onTouch1003(null, event);
                break;
            case R.id.rlStretch:
                ctrl.onTouch1027(null, event);
                break;
            // The more button vibrates on every event it gets. The menu opens when the finger
            // lifts or the gesture is cancelled, so a cancelled touch opens it too.
            case R.id.rlMore:
                ctrl.vibrateOnKey();
                if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    showMoreMenu(view);
                }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                break;
        }
        // Returning true consumes ACTION_DOWN, which keeps the later MOVE, UP and CANCEL events of
        // the same gesture coming to this listener.
        return true;
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a menu that is still showing so it does not stay attached to a paused screen. The
        // null check covers the case where the menu was never opened.
        if (morePopup != null && morePopup.isShow()) {
            morePopup.dismiss();
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // The fragment is passed as the listener, so the controller's callbacks land on the
        // methods below.
        ctrl = new RemoteController(context, this);
        // Puts the count-0 label into the timer view before the controller reports anything.
        setCount(0);

    }






    @Override
    public void showText(String opt) {
        // Controller messages appear as a centered toast on the host activity.
        AppUtils.showCenterToast(getActivity(), opt);
    }

    @Override
    public void hide() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setViewVisible(View view, boolean selected) {

    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showDetails(String code, String desc) {

    }

    @Override
    public void showPair(String code, String desc) {

    }

    @Override
    public void start() {

    }

    /**
     * Counts 0 to 3 each pick a timer label. Any other count keeps the initial label, so 4 or -1
     * shows the same text as 0.
     */
    @Override
    public void setCount(int count) {
        String Wandersp = "关闭";
        try {
            switch (count) {
                case 0:
                    Wandersp = "关闭";
                    break;
                case 1:
                    Wandersp = "10分钟";
                    break;
                case 2:
                    Wandersp = "20分钟";
                    break;
                case 3:
                    Wandersp = "30分钟";
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        massageTimerTip.setText(Wandersp);
    }





    /**
     * Head and foot use the same thresholds: 6 and up gives level 3, 3 to 5 gives level 2, 1 to 2
     * gives level 1, and 0 or less gives off. For example, head 4 and foot 7 show the level 2 and
     * level 3 labels. The wander value is not used.
     */
    @Override
    public void setColors(int head, int foot, int wander) {
        String headSp = "关闭";
        String footSp = "关闭";

        if (6 <= head) {
            headSp = "3挡";
        } else if (3 <= head) {
            headSp = "2挡";
        } else if (1 <= head) {
            headSp = "1挡";
        } else {
            headSp = "关闭";
        }

        if (6 <= foot) {
            footSp = "3挡";
        } else if (3 <= foot) {
            footSp = "2挡";
        } else if (1 <= foot) {
            footSp = "1挡";
        } else {
            footSp = "关闭";
        }




        try {

            massageHeadTip.setText(headSp);
            massageFootTip.setText(footSp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * EventBus delivers each ValueHolder post on the main thread, and the holder is passed
     * unchanged to the controller, so the work it starts begins on the UI thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        ctrl.dispatchEvent(holder);
    }




    /**
     * Builds a fresh attached list on each call. It is as wide as the more layout, placed above
     * the touched view, and does not take focus. The parallel label and icon arrays fix positions
     * 0 to 2, which onSelect switches on.
     */
    private void showMoreMenu(View view) {
        (morePopup = new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .popupWidth(layoutMore.getWidth())
                .popupPosition(PopupPosition.Top)
                .isRequestFocus(false)
                .atView(view)
                .asAttachList(new String[]{"床底灯", "电视模式", "打鼾干预", }, new int[]{R.mipmap.icon_remote_light, R.mipmap.icon_remote_tv, R.mipmap.icon_remote_antisnore}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Vibration comes before the availability check, so it happens even when
                        // the tap then sends nothing.
                        ctrl.vibrateIfEnabled();
                        if (ctrl.isUnavailable())
                            return;
                        try {
                            // Each choice sends its own code and then the shared release code
                            // 1002, in that order.
                            switch (position) {
                                case 0://床底灯
                                    ctrl.sendCode1024();
                                    ctrl.sendRelease1002();

                                    break;
                                case 1://电视模式
                                    ctrl.sendCode1014();
                                    ctrl.sendRelease1002();

                                    break;
                                case 2://打鼾干预
                                    ctrl.sendCode1013();
                                    ctrl.sendRelease1002();

                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, R.layout.item_remote_more))
                .show();
    }


}
