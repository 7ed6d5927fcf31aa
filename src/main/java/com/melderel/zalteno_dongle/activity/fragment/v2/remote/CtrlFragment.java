/*
 * Hosts the bed remote screen: a toolbar with navigation icons, a loading and progress overlay,
 * bind and no-selection panels, and a child container fl_remote that holds one remote panel at a
 * time. It is the BedStatusListener given to the BedMemoryPresenter built in onCreate. Through
 * that role it receives callbacks that spin or stop the load icon, toggle the bind and
 * no-selection layouts, show percentages and toasts, and choose which remote panel to show. Click
 * handlers, ValueHolder events from EventBus and onResume all call the same presenter, so it must
 * exist before any of them runs.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.presenter.BedMemoryPresenter;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.DialogHelper;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.LogUtils;
import app.presenter.device.BedStatusListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base2Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ctrl)
@SuppressLint("ValidFragment")
public class CtrlFragment extends Base2Fragment implements BedStatusListener {

    /**
     * Only the field for the type last passed to setProgress is reassigned; the others keep
     * whatever panel they last held, even after the container has replaced it.
     */
    public DefaultRemoteFragment defaultRemoteFragment;
    public Remote300Fragment remote300Fragment;
    public Remote500Fragment remote500Fragment;
    public Remote700Fragment remote700Fragment;
    public RemoteDoubleStarFragment remoteDoubleStarFragment;

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar2;

    @ViewInject(R.id.tv_bed_name)
    public TextView bedName;

    @ViewInject(R.id.iv_tip)
    public ImageView tipImage;

    @ViewInject(R.id.iv_edit)
    public ImageView editImage;

    @ViewInject(R.id.iv_load)
    public ImageView loadImage;

    @ViewInject(R.id.tv_progress)
    public TextView progressText;

    @ViewInject(R.id.cl_save)
    public ConstraintLayout saveLayout;

    @ViewInject(R.id.ll_bind)
    public LinearLayout bindLayout;

    @ViewInject(R.id.rl_no_select)
    public RelativeLayout noSelectLayout;

    /**
     * Set true in onResume and false in onPause, so it follows whether the fragment is in the
     * resumed state.
     */
    public boolean resumed = false;
    public boolean firstLoad = true;

    /**
     * Filled by newInstance when the fragment is created that way; onCreate falls back to
     * getContext() while it is still null, and the presenter is built with whichever value
     * results.
     */
    public Context context;

    public BedMemoryPresenter presenter;

    /**
     * Stores the Context on the instance rather than in the arguments Bundle, so an instance
     * recreated by the system without this call starts with a null context and depends on the
     * fallback in onCreate.
     */
    public static CtrlFragment newInstance(Context context) {
        CtrlFragment fragment = new CtrlFragment();
        fragment.context = context;
        return fragment;
    }

    /**
     * xUtils binds these annotated private methods as click listeners on the listed view ids; each
     * of the first three handlers only opens a screen through ActivityNavigator.
     */
    @Event(R.id.iv_close)
    private void onCloseClick(View v) {
         ActivityNavigator.openSetMemoryName(getActivity());
    }

    @Event({R.id.iv_scan, R.id.iv_scan_1})
    private void onBedListClick(View v) {
        ActivityNavigator.openExplain(getActivity());
    }

    @Event({R.id.iv_tip, R.id.tv_tip})
    private void onTipClick(View v) {
        ActivityNavigator.openCupboard(getActivity());
    }

    @Event(R.id.bt_go_bind)
    private void onGoBindClick(View v) {
        // A rapid repeat tap on this button returns early, so a burst of taps leads to a single
        // status query.
        if(FastClickGuard.isFastClickFor(R.id.bt_go_bind)) {
            return;
        }
        presenter.queryBedStatus();
    }

    /**
     * Cleared in onPause together with resumed; setState receives a ready flag but does not store
     * it here.
     */
    public boolean ready;

    public boolean loading = false;
    /**
     * Starts load_animation on the load icon; setFillAfter keeps the icon at the animation's last
     * frame instead of snapping back. A missing animation resource is caught and printed, leaving
     * the icon still.
     */
    @Override
    public void refresh() {
        try {
            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.load_animation);
            rotate.setFillAfter(true);
            loadImage.startAnimation(rotate);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes refresh and hides the save overlay; the two steps sit in separate try blocks so a
     * failure while clearing the animation still lets the overlay be hidden.
     */
    @Override
    public void dismiss() {
        try {
            loadImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            saveLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        try {
            AppUtils.showBottomToast(getContext(), "没有使用中的智能电动床");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error text replaces the bed name label instead of appearing as a toast.
     */
    @Override
    public void notifyError(String text) {
        bedName.setText(text);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (context == null) {
                context = getContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created here, before the view exists, so the click handlers, the event subscriber and
        // onResume can all rely on it.
        presenter = new BedMemoryPresenter(context, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Clears the default title and content insets so the toolbar's own children sit flush
            // with its edges.
            toolbar2.setTitle("");
            toolbar2.setContentInsetsAbsolute(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reads the status bar height and writes it as the top margin of the empty_no_bed
            // view's params; the cast needs LinearLayout params, and a missing view or a failed
            // cast is caught and printed.
            View layout = view.findViewById(R.id.empty_no_bed);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            int height = DialogHelper.getStatusBarHeight(getContext());
            ((LinearLayout.LayoutParams) params).topMargin = height;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers each posted ValueHolder on the main thread; the holder goes to the
     * presenter unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveOrUpdateTurnover(ValueHolder holder) {
        presenter.handleEvent(holder);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logDebug("++++++++++Demo2Fragment.onPause");
        resumed = false;
        ready = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("d2f++ Demo2Fragment.onResume");
        resumed = true;
        // restoreSelection runs on every resume, on first display and on each return to this
        // screen.
        presenter.restoreSelection();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void showSetNamePopup() {
    }

    /**
     * When disabled, the edit icon becomes INVISIBLE rather than GONE, so it keeps its space in
     * the toolbar.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editImage.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The bind and no-selection panels are always set opposite each other: busy true shows bind
     * and hides no-selection, and false does the reverse.
     */
    @Override
    public void setBusy(boolean busy) {
        bindLayout.setVisibility(busy ? View.VISIBLE: View.INVISIBLE);
        noSelectLayout.setVisibility(busy ? View.INVISIBLE: View.VISIBLE);
    }

    @Override
    public void showMessage(String text) {
        AppUtils.showCenterToast(getContext(), text);
    }

    @Override
    public void updateState(boolean loading, int value) {
        // The overlay is visible only while loading, but the percent text is updated in both
        // cases; for value 40 the num_percent format string receives 40 as its argument.
        saveLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        progressText.setText(String.format(getResources().getString(R.string.num_percent), value));
    }

    @Override
    public void setState(boolean ready, int type) {

    }

    /** Shows the remote panel that matches the given bed type. */
    @Override
    public void setProgress(int type) {
        try {

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // For type 6 a new Remote500Fragment replaces the container's content, and any type
            // other than 4 to 7, such as 0, falls to DefaultRemoteFragment; replace removes the
            // previous panel, so only one is attached at a time.
            switch (type) {
                case 4:

                    remote300Fragment = new Remote300Fragment();
                    transaction.replace(R.id.fl_remote, remote300Fragment);

                    break;
                case 5:

                    remoteDoubleStarFragment = new RemoteDoubleStarFragment();
                    transaction.replace(R.id.fl_remote, remoteDoubleStarFragment);

                    break;
                case 6:

                    remote500Fragment = new Remote500Fragment();
                    transaction.replace(R.id.fl_remote, remote500Fragment);

                    break;
                case 7:

                    remote700Fragment = new Remote700Fragment();
                    transaction.replace(R.id.fl_remote, remote700Fragment);

                    break;
                default:

                    defaultRemoteFragment = new DefaultRemoteFragment();
                    transaction.replace(R.id.fl_remote, defaultRemoteFragment);

                    break;
            }

            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, where commit would throw; the change may then be lost if the activity is
            // restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindContext(Context context) {

        // The Context argument is not used; the connect screen is opened from the hosting
        // activity.
        ActivityNavigator.openConnectOne(getActivity());
    }

    @Override
    public void unbindContext(Context context) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setViewVisible(View view, boolean visible) {

    }

    @Override
    public void sendCommand(JSONObject json, int action) {

    }

}
