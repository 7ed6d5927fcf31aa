/*
 * Drives a remote-control screen for one massage device model. Touches on the timer, head, foot
 * and stretch panels go to a RemoteController, which calls back through the PanelListener methods
 * (setColors, setCount, setViewVisible, showTitle, showText) to update the tips and panel
 * backgrounds. Device data arriving as ValueHolder events on the main thread is handed to the same
 * controller. The extra panel opens a three-item list popup; the chosen item sends codes through
 * the controller, is saved as JSON under "remote_700_mode" with the current "deviceid", and is
 * shown in modeTip. setColors and setCount share showModeTip, and both treat non-empty modeTip
 * text as meaning a mode has already been chosen.
 */
package com.melderel.zalteno_dongle.activity.v3.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alarm.presenter.RemoteController;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.api.ValueHolder;
import app.presenter.device.PanelListener;

import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;
import com.melderel.zalteno_dongle.model.RemoteMemory;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_remote_stretch_700)
public class RemoteStretch700Activity extends BaseActivity implements PanelListener {

    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @ViewInject(R.id.ivBack)
    public ImageView backButton;

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.rlMore)
    public RelativeLayout moreLayout;

    @ViewInject(R.id.tvModeTip)
    public TextView modeTip;

    @ViewInject(R.id.tvMassageTimerTip)
    public TextView timerTip;

    @ViewInject(R.id.tvMassageHeadTip)
    public TextView headTip;

    @ViewInject(R.id.tvMassageFootTip)
    public TextView footTip;

    /**
     * Holds the most recent mode popup so that onPause can dismiss it; each ACTION_DOWN on the
     * extra panel replaces it with a newly built one.
     */
    public AttachPopupView popupView;

    /**
     * Assigned in both onCreate and initLayout; the preference reads in restoreMemory and in the
     * popup's select listener go through it.
     */
    public Context context;

    public RemoteController presenter;

    /**
     * Last visibility decision for modeTip, written by both setColors and setCount; if reading
     * modeTip throws inside setCount, the previous value is reused for the visibility call.
     */
    public boolean showModeTip = false;

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void showText(String text) {
        try {
            AppUtils.showCenterToast(this, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setColors(int headLevel, int footLevel, int time) {
        String head, foot;
        // Head level bands: 6 and above gives "3挡", 3..5 gives "2挡", 1..2 gives "1挡", and 0 or
        // negative gives "关闭". For example, 4 gives "2挡". The foot bands below are the same, and
        // time is not used.
        if (6 <= headLevel) {
            head = "3挡";
        } else if (3 <= headLevel) {
            head = "2挡";
        } else if (1 <= headLevel) {
            head = "1挡";
        } else {
            head = "关闭";
        }
        if (6 <= footLevel) {
            foot = "3挡";
        } else if (3 <= footLevel) {
            foot = "2挡";
        } else if (1 <= footLevel) {
            foot = "1挡";
        } else {
            foot = "关闭";
        }
        try {
            // Hide the mode tip when the foot massage is off and either the head massage is off or a mode is already shown
            showModeTip = !(foot.equals("关闭") && (head.equals("关闭") || !TextUtils.isEmpty(modeTip.getText().toString())));
            // Traced: head 4, foot 0 and an empty modeTip give foot "关闭" and head "2挡", so
            // showModeTip is true and the tip shows. The same levels with modeTip "波浪式" hide it.
            // Any foot level of 1 or more shows it whatever the head level is.
            modeTip.setVisibility(showModeTip ? View.VISIBLE : View.GONE);
            headTip.setText(head);
            footTip.setText(foot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTitle(String text) {
        try {
            AppUtils.showCenterToast(this, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDetails(String a, String b) {

    }

    @Override
    public void showPair(String a, String b) {

    }

    @Override
    public void initLayout() {
        // restoreMemory below reads preferences through context, so it is assigned before that
        // call.
        context = this;
        backButton.setBackgroundResource(R.mipmap.icon_remote_back);
        ImmersionBar.setStatusBarView(this, new View[]{fakeStatusBar});
        // Starts with the timer at "关闭". Because 0 makes showModeTip false, modeTip is hidden
        // here, and the text restored next stays hidden until a later setCount or setColors call.
        setCount(0);
        // Passes "{}" when no mode has been stored yet.
        restoreMemory((String) SharedPrefs.get(this, "remote_700_mode", "{}"));
    }

    /**
     * Applies a stored mode to modeTip only while "select_flag" is true; otherwise neither the tip
     * nor the stored value changes. A memory whose deviceId equals the current "deviceid"
     * preference is shown. A null memory, a null deviceId or another device's id removes
     * "remote_700_mode" and clears the tip. Visibility is left to setCount and setColors.
     */
    private void restoreMemory(String str) {
        try {
            RemoteMemory remoteMemory = JsonUtils.fromJson(str, RemoteMemory.class);
            if ((Boolean) SharedPrefs.get(this, "select_flag", Boolean.valueOf(false))) {
                if (remoteMemory != null && remoteMemory.deviceId != null && remoteMemory.deviceId.equals((String) SharedPrefs.get(context, "deviceid", ""))) {
                    modeTip.setText(remoteMemory.memory);
                } else {
                    SharedPrefs.remove(context, "remote_700_mode");
                    modeTip.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCount(int i) {
        String str;
        switch (i) {
            case 0:
            // Any count other than 1, 2 or 3, negatives included, falls through to "关闭".
            default:
                str = "关闭";
                break;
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
        try {
            // Example: count 2 with an empty modeTip gives "20分钟" and a visible tip. Count 2 with
            // a saved mode hides the tip, and count 0 always hides it.
            showModeTip = i != 0 && TextUtils.isEmpty(modeTip.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try, so visibility is still applied when reading modeTip fails.
        modeTip.setVisibility(showModeTip ? View.VISIBLE : View.GONE);
        timerTip.setText(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The activity is passed twice, once as the context and once as the PanelListener that
        // receives the controller's callbacks.
        presenter = new RemoteController(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the attached popup from staying open over a paused screen.
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // Forwards the event object unchanged to the controller.
        presenter.dispatchEvent(valueHolder);
    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * Returning true for every view consumes the gesture, so MOVE, UP and CANCEL events keep
     * reaching these handlers after ACTION_DOWN.
     */
    @Event(type = View.OnTouchListener.class, value = {R.id.rlMassageTimer, R.id.rlMassageHead, R.id.rlMassageFoot, R.id.rlStretch, R.id.rlMore})
    private boolean onMassageTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.rlMassageTimer:
                presenter.onTouch1026(view, motionEvent);
                break;
            case R.id.rlMassageHead:
                presenter.onTouch1023(view, motionEvent);
                break;
            case R.id.rlMassageFoot:
                presenter.onTouch1021(view, motionEvent);
                break;
            case R.id.rlStretch:
                presenter.onTouch1027(view, motionEvent);
                break;
            case R.id.rlMore:
                // Runs for each touch event on the extra panel, not only for ACTION_DOWN.
                presenter.vibrateOnKey();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                    // Release or cancellation clears the controller's active-touch state; the
                    // popup stays open until an item is chosen or it is dismissed.
                    presenter.setTouchActive(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Highlights the panel at once; the popup's onDismiss callback later restores
                    // the white background.
                    moreLayout.setBackgroundResource(R.drawable.bg_r_12_remote_all);
                    showModePopup(view);
                }
                break;
        }
        return true;
    }

    private void showModePopup(View view) {
        // Builds an attached list as wide as the extra panel and placed below it, with no shadow
        // and without requesting focus, so the panel highlight follows the popup's lifecycle
        // through the callbacks.
        popupView = new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupWidth(moreLayout.getWidth())
                .popupPosition(PopupPosition.Bottom)
                .isRequestFocus(false)
                .atView(view)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated(BasePopupView basePopupView) {

                    }

                    @Override
                    public void onShow(BasePopupView basePopupView) {
                        moreLayout.setBackgroundResource(R.drawable.bg_r_12_remote_all);
                    }

                    @Override
                    public void beforeShow(BasePopupView basePopupView) {

                    }

                    @Override
                    public void onDismiss(BasePopupView basePopupView) {
                        moreLayout.setBackgroundResource(R.drawable.bg_r_12_white);
                    }

                    @Override
                    public boolean onBackPressed(BasePopupView basePopupView) {
                        // Returning false leaves back-key handling to the library.
                        return false;
                    }

                    @Override
                    public void beforeDismiss(BasePopupView basePopupView) {

                    }

                    @Override
                    public void onDrag(BasePopupView basePopupView, int i, float v, boolean b) {

                    }

                    @Override
                    public void onKeyBoardStateChanged(BasePopupView basePopupView, int i) {

                    }
                })
                .asAttachList(new String[]{"波浪式", "交替式", "敲击式"}, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int i, final String str) {
                        try {
                            presenter.vibrateIfEnabled();
                            // Nothing is sent or saved when the controller reports itself
                            // unavailable, or when "socket_connect_status" is false or missing.
                            if (presenter.isUnavailable()) {
                                return;
                            }
                            boolean b = (Boolean) SharedPrefs.get(context, "socket_connect_status", Boolean.valueOf(false));
                            if (!b) {
                                return;
                            }
                            // Item 0 sends sendCode1031, item 1 sends sendCode1030 and item 2
                            // sends sendCode1029; each chosen code is followed by sendRelease1002.
                            switch (i) {
                                case 0:
                                    presenter.sendCode1031();
                                    presenter.sendRelease1002();
                                    break;
                                case 1:
                                    presenter.sendCode1030();
                                    presenter.sendRelease1002();
                                    break;
                                case 2:
                                    presenter.sendCode1029();
                                    presenter.sendRelease1002();
                                    break;
                            }
                            // Saves the label with the current "deviceid", so restoreMemory's
                            // device check matches and modeTip shows the label whenever
                            // "select_flag" is true.
                            RemoteMemory remoteMemory = new RemoteMemory((String) SharedPrefs.get(context, "deviceid", ""), str);
                            SharedPrefs.put(RemoteStretch700Activity.this, "remote_700_mode", JsonUtils.toJson(remoteMemory));
                            restoreMemory(JsonUtils.toJson(remoteMemory));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, R.layout.item_remote_more2);
        popupView.show();
    }

    @Override
    public void setViewVisible(View view, boolean b) {
        if (view != null) {
            int dl = b ? R.drawable.bg_r_12_remote_all : R.drawable.bg_r_12_white;
            try {
                view.setBackgroundResource(dl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
