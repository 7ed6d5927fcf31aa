/*
 * Runs a bed remote screen. Each touch on the head, foot, flat, zero-g or memory button is passed
 * to a RemoteController. The controller is built in onViewCreated with this fragment as its
 * PanelListener, so the listener methods below are how it updates the screen. Only showDetails,
 * showText and setViewVisible have bodies; the other listener methods do nothing. EventBus data
 * reaches requestData on the main thread and goes to the same controller. Both onResume and
 * requestData use the controller without a null check, so it must already be created.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import app.alarm.presenter.RemoteController;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.presenter.device.PanelListener;

import com.lxj.xpopup.core.AttachPopupView;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout is bound through the ContentView annotation, and the annotated fields and handlers
 * below are wired by the same view-injection library.
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_remote_200_2021)
public class Remote200Fragment2021 extends Base3Fragment implements PanelListener {

    @ViewInject(R.id.headUp)
    public ImageView headUpImg;

    /**
     * Shows the memory-slot text passed as the top argument of showDetails.
     */
    @ViewInject(R.id.tvMemory)
    public TextView tvMemory;

    /**
     * Set in onCreate and again in onViewCreated. It feeds the tip dialog builder and the
     * RemoteController constructor.
     */
    public Context context;

    public RemoteController remoteController;
    /**
     * Holds the latest list popup so onPause can close it.
     */
    public AttachPopupView attachPopupView;

    /**
     * Bound only to ivMemoryTip, so the switch has a single live case. The dialog text tells the
     * user to set the bed to a comfortable angle, then hold the memory key for five seconds to
     * save that position.
     */
    @Event(R.id.ivMemoryTip)
    private void showMemoryTip(View view) {
        switch (view.getId()) {
            case R.id.ivMemoryTip:
                // Outside taps, the back key and dragging are all turned off for this dialog.
                new XPopup.Builder(context)
                        .hasShadowBg(Boolean.TRUE)
                        .dismissOnTouchOutside(Boolean.FALSE)
                        .dismissOnBackPressed(Boolean.FALSE)
                        .enableDrag(false)
                        .asCustom(new ConfirmSingleHasTitlePopup(context, "记忆位置更改",
                                "先将智能电动床调到舒适的角度，再长按记忆位置键5秒钟，即可保存该位置方便下次一键触达。",
                                "我知道了", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                                    @Override
                                    public void onButtonClick(View view) {
                                        switch (view.getId()) {
                                        }
                                    }
                                }))
                        .show();
                break;
        }
    }


    /**
     * Builds an attach list anchored to the given view. The list labels are under-bed light, TV
     * mode and snore intervention. The popup is stored in attachPopupView before it is shown.
     */
    private void showMorePopup(View popupView){
        (attachPopupView = new XPopup.Builder(getContext())
                .hasShadowBg(Boolean.TRUE)
                .isRequestFocus(false)
                .atView(popupView)
                .asAttachList(new String[]{"床底灯","电视模式","打鼾干预"},
                        new int[]{R.mipmap.icon_remote_light,R.mipmap.icon_remote_tv,R.mipmap.icon_remote_antisnore},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // The position is the index into the label array. For example,
                                // tapping TV mode gives 1, which calls sendCode1014.
                                switch (position){
                                    case 0:
                                        // Every item sends its own code and then calls
                                        // sendRelease1002. An exception is printed and swallowed,
                                        // so if the first send throws, the release call is
                                        // skipped.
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

    @Override
    public void setCount(int count) {

    }

    @Override
    public void setColors(int head, int foot, int waist) {

    }

    @Override
    public void showPair(String string, String string1) {


    }

    /**
     * Writes top into tvMemory and ignores center. An exception such as a null view is caught and
     * printed.
     */
    @Override
    public void showDetails(String top, String center) {
        try {
            //top为哪个内存
            tvMemory.setText(top);
        } catch (Exception e) {
            e.printStackTrace();
        }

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
     * Closes an open popup so it does not stay on screen while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(attachPopupView!=null && attachPopupView.isShow()){
            attachPopupView.dismiss();
        }
    }


    /**
     * In the fragment lifecycle, onResume runs after onViewCreated, so remoteController is already
     * set here.
     */
    @Override
    public void onResume() {
        super.onResume();
        remoteController.resume(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // Creates a new controller each time the view is created, bound to this fragment as its
        // listener.
        remoteController = new RemoteController(context, this);
        setCount(0);

    }


    /**
     * EventBus delivers each ValueHolder on the main thread, and the controller decides what it
     * means.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder data) {
        remoteController.dispatchEvent(data);
    }


    /**
     * Each button id maps to one RemoteController touch method. The full MotionEvent is passed on,
     * so the controller sees press, move and release.
     */
    @Event(type = View.OnTouchListener.class, value = {R.id.headUp, R.id.headDown, R.id.footUp,R.id.footDown,R.id.rlZerog, R.id.llFlat,R.id.rlMemory})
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
            case R.id.rlMemory:
                remoteController.onTouch1038(view, motionEvent);
                break;
        }
        // Returning true consumes the gesture, so the later move and up events of the same touch
        // also reach this handler.
        return true;
    }

    /**
     * Shows the text as a centred toast on the host activity.
     */
    @Override
    public void showText(String text) {
        AppUtils.showCenterToast(getActivity(),text);
    }

    /**
     * Despite the name, only the background changes: the highlight drawable when visible is true,
     * the white one when false. A null view is ignored.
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
