/*
 * Drives a bed remote screen. Alongside shared head and foot buttons it has separate headUpA,
 * headDownA, headUpB and headDownB buttons, and every button touch goes with its view to a
 * RemoteController built in onViewCreated with this fragment as listener. Of the listener
 * callbacks, only showText, which shows a centered toast, and setViewVisible, which swaps between
 * two backgrounds, have bodies. The stretch button opens RemoteStretchActivity when released. The
 * more button opens an attached three-item menu whose show and dismiss callbacks switch its
 * background, and EventBus ValueHolder events reach the controller on the main thread.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alarm.presenter.RemoteController;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.presenter.device.PanelListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;
import com.melderel.zalteno_dongle.activity.v3.remote.RemoteStretchActivity;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.fragment_remote_doublestar_2021)
@SuppressLint("ValidFragment")
public class RemoteDoubleStarFragment2021 extends Base3Fragment implements PanelListener {

    @ViewInject(R.id.rlMore)
    public RelativeLayout layoutMore;
    /**
     * Popup from the last showMoreMenu call. It is null before the menu first opens and is
     * dismissed by onPause if still showing.
     */
    public AttachPopupView morePopup;

    public Context context;

    /**
     * Built in onViewCreated. Touch, menu and event handling all call it, so they assume the view
     * has been created.
     */
    public RemoteController ctrl;



    @Override
    public void hide() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void showText(String opt) {
        AppUtils.showCenterToast(getActivity(), opt);
    }

    @Override
    public void setColors(int head, int foot, int wander) {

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
    public void setCount(int count) {

    }

    @Override
    public void start() {

    }
    /**
     * The A and B head buttons have their own handlers: headUpA goes to 1035, headDownA to 1037,
     * headUpB to 1034 and headDownB to 1036. The shared head and foot buttons keep 1007, 1008,
     * 1005 and 1006. Each handler gets the touched view and the raw event.
     */
    @Event(type = View.OnTouchListener.class, value = {R.id.headUp, R.id.headDown, R.id.footUp, R.id.footDown, R.id.headUpA, R.id.headDownA, R.id.headUpB, R.id.headDownB,
            R.id.rlZerog, R.id.llFlat, R.id.rlStretch, R.id.rlMore
    })
    private boolean onTouch(View view, MotionEvent event) {
        int viewID = view.getId();
        switch (viewID) {
            case R.id.headUp:
                ctrl.onTouch1007(view, event);
                break;
            case R.id.headDown:
                ctrl.onTouch1008(view, event);
                break;
            case R.id.headUpA:
                ctrl.onTouch1035(view, event);
                break;
            case R.id.headDownA:
                ctrl.onTouch1037(view, event);
                break;
            case R.id.headUpB:
                ctrl.onTouch1034(view, event);
                break;
            case R.id.headDownB:
                ctrl.onTouch1036(view, event);
                break;

            case R.id.footUp:
                ctrl.onTouch1005(view, event);
                break;
            case R.id.footDown:
                ctrl.onTouch1006(view, event);
                break;

            case R.id.rlZerog:
                ctrl.onTouch1004(view, event);
                break;
            case R.id.llFlat:
                ctrl.onTouch1003(view, event);
                break;
            // Press highlights the stretch button. Lift or cancel clears the controller's touch
            // flag, puts back the white background and starts the stretch activity, so a cancelled
            // gesture navigates as well.
            case R.id.rlStretch:
                ctrl.vibrateOnKey();
                if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    ctrl.setTouchActive(false);
                    setViewVisible(view, false);
                    ActivityNavigator.openActivityClass(getActivity(), RemoteStretchActivity.class);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setViewVisible(view, true);

                }
                break;

            // The menu opens on press, with the highlight set both here and in onShow. Lift or
            // cancel only resets the controller's touch flag, and the background returns to white
            // in onDismiss.
            case R.id.rlMore:
                ctrl.vibrateOnKey();
                if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    ctrl.setTouchActive(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layoutMore.setBackgroundResource(R.drawable.bg_r_12_remote_all);
                    showMoreMenu(view);


                }
                break;

        }
        // Consuming ACTION_DOWN keeps the rest of the gesture on this listener, which the release
        // branches above need.
        return true;
    }

    /**
     * True picks the highlighted remote background and false picks white. A null view does
     * nothing, and any exception from setting the background is only printed.
     */
    @Override
    public void setViewVisible(View view, boolean selected) {
        if (view != null) {
            int resId = R.drawable.bg_r_12_white;
            if (selected) {
                resId = R.drawable.bg_r_12_remote_all;
            }
            try {
                view.setBackgroundResource(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a showing menu when the fragment pauses, such as when the stretch activity
        // opens over it.
        if (morePopup != null && morePopup.isShow()) {
            morePopup.dismiss();
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // The fragment serves as the controller's listener, so controller callbacks come back to
        // the methods above.
        ctrl = new RemoteController(context, this);
        setCount(0);

    }


    /**
     * Runs on the main thread for each posted ValueHolder and passes it to the controller as is.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        ctrl.dispatchEvent(holder);
    }



    /**
     * Each call builds a new attached list as wide as the more layout, placed above the anchor
     * view and without taking focus. Indexes in the label array and the icon array match the
     * position that onSelect receives.
     */
    private void showMoreMenu(View view) {
        (morePopup = new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .popupWidth(layoutMore.getWidth())
                .popupPosition(PopupPosition.Top)
                .isRequestFocus(false)
                .atView(view)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated(BasePopupView pop) {

                    }
                    @Override
                    public void onKeyBoardStateChanged(BasePopupView pop, int position) {

                    }
                    @Override
                    public void onDrag(BasePopupView pop, int position, float offset, boolean isOffsetLeft) {

                    }
                    // onShow and onDismiss switch layoutMore between the highlighted and the white background.
                    // The other callbacks do nothing, and onBackPressed returns false.
                    @Override
                    public void onShow(BasePopupView pop) {
                        layoutMore.setBackgroundResource(R.drawable.bg_r_12_remote_all);

                    }
                    @Override
                    public void onDismiss(BasePopupView pop) {
                        layoutMore.setBackgroundResource(R.drawable.bg_r_12_white);

                    }
                    @Override
                    public boolean onBackPressed(BasePopupView pop) {
                        return false;
                    }
                    @Override
                    public void beforeShow(BasePopupView pop) {

                    }
                    @Override
                    public void beforeDismiss(BasePopupView pop) {

                    }
                })
                .asAttachList(new String[]{"电视模式", "阅读模式", "打鼾干预", }, new int[]{R.mipmap.icon_remote_tv, R.mipmap.icon_remote_read, R.mipmap.icon_remote_antisnore}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Vibration happens first, so it still fires when isUnavailable makes the
                        // tap return without sending.
                        ctrl.vibrateIfEnabled();
                        if (ctrl.isUnavailable())
                            return;
                        try {
                            // Position 0 sends 1014, 1 sends 1015 and 2 sends 1013. Each is
                            // followed by release 1002, and any exception is logged and dropped.
                            switch (position) {
                                case 0://电视模式
                                    ctrl.sendCode1014();
                                    ctrl.sendRelease1002();

                                    break;
                                case 1://阅读模式
                                    ctrl.sendCode1015();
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
