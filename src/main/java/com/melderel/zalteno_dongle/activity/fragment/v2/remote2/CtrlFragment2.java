/*
 * Hosts the bed remote screen. It shows either a container holding one of five remote layouts or a
 * panel asking the user to add or connect a bed, and it reports how long the page stayed visible.
 * A BedMemoryPresenter created in onCreate receives ValueHolder events from EventBus and calls
 * back through the BedStatusListener methods here. Those callbacks pick the remote layout
 * (setProgress), toggle the panels (setBusy, setLoading), run a save countdown (setState) and ask
 * for a name (showSetNamePopup). The child fragments are created in onViewCreated, so setProgress
 * needs the view to exist. A not-connected popup appears at once while the page is resumed;
 * otherwise it waits for onReset.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.remote2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.presenter.BedMemoryPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.bed.core.badge.ThemeUtils;
import app.api.ValueHolder;
import app.presenter.device.BedStatusListener;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base4Fragment;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitleCancelGreyPopup;
import com.melderel.zalteno_dongle.util.xpopup.SetNamePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_ctrl_2)
public class CtrlFragment2 extends Base4Fragment implements BedStatusListener {
    /**
     * newInstance may set this before the fragment is attached; onCreate uses getContext only when
     * it is still null.
     */
    public Context context;
    @ViewInject(R.id.tvProgress)
    public TextView pbProgressTextView;
    @ViewInject(R.id.clSave)
    public ConstraintLayout llPosition;
    @ViewInject(R.id.rlBind)
    public RelativeLayout rlBind;
    @ViewInject(R.id.rlNoSelect)
    public RelativeLayout rlNoBed;
    @ViewInject(R.id.flRemote)
    public FrameLayout flRemote;
    @ViewInject(R.id.ivNoBed)
    public ImageView ivNoBed;
    @ViewInject(R.id.tvNoBed)
    public TextView tvNoBed;
    @ViewInject(R.id.empty)
    public View empty;

    /**
     * Created in onViewCreated and swapped into flRemote by setProgress, which reuses these same
     * instances on every swap.
     */
    public Remote300Fragment2021 remote300Fragment;
    public Remote500Fragment2021 remote500Fragment;
    public Remote700Fragment2021 remote700Fragment;
    public Remote200Fragment2021 remote200Fragment;
    public RemoteDoubleStarFragment2021 remoteDoubleStarFragment;
    public boolean active;
    /**
     * Seconds from AppUtils.currentTimeSeconds, set in onResume and onPause; their difference is
     * the stay time that gets reported.
     */
    public double resumeTime, pauseTime;

    public BedMemoryPresenter presenter;

    /**
     * The popup cannot be closed by touching outside it or pressing back. Only the button with id
     * tvConfirm opens the bed list; any other button does nothing in this listener. The texts say
     * the smart bed is not connected and must be connected before it can be controlled.
     */
    private void showNotConnectedPopup() {
        new XPopup.Builder(context)
                .hasShadowBg(Boolean.TRUE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .enableDrag(false)
                .asCustom(new ConfirmHasTitleCancelGreyPopup(context, "智能电动床未连接", "您的智能电动床还未连接，连接后才能遥控哦！", "去连接", "取消", new ConfirmHasTitleCancelGreyPopup.HasTitleCancelGreyListener() {
                    @Override
                    public void onButtonClick(final View view) {
                        if (view.getId() == R.id.tvConfirm) {
                            try {
                                ActivityNavigator.openAllBeds(getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }))
                .show();
    }
    public static CtrlFragment2 newInstance(final Context context) {
        final CtrlFragment2 fragment = new CtrlFragment2();
        // Stores the caller's context so the presenter and popups have one even before onCreate
        // reads getContext.
        fragment.context = context;
        return fragment;
    }
    /**
     * The keyboard opens automatically, and the popup is dark when the system is in night mode. A
     * confirmed name is passed to presenter.saveMemoryPosition; typing and cancelling do nothing
     * here.
     */
    @Override
    public void showSetNamePopup() {
        new XPopup.Builder(context)
                .hasShadowBg(Boolean.TRUE)
                .dismissOnBackPressed(Boolean.TRUE)
                .dismissOnTouchOutside(Boolean.TRUE)
                .autoOpenSoftInput(Boolean.TRUE)
                .isDarkTheme(ThemeUtils.isNightMode(context))
                .enableDrag(false)
                .asCustom(new SetNamePopup(context, new SetNamePopup.SetNameCallback() {
                    @Override
                    public void onNameInput(final String text) {

                    }

                    @Override
                    public void onConfirm(final String name) {
                        presenter.saveMemoryPosition(name);
                    }

                    @Override
                    public void onCancel(final View v) {

                    }
                }))
                .show();
    }



    /**
     * resumed is true between onResume and onPause. pendingPrompt records a not-connected prompt
     * that arrived while the page was not resumed, so that onReset can show it later.
     */
    public boolean resumed = false, ready = true, pendingPrompt = false;

    @Override
    public void onStop2() {
        // The prompt is shown only while the page is resumed; otherwise it is only remembered.
        if (resumed) {
            showNotConnectedPopup();
        } else {
            pendingPrompt = true;
        }
    }

    @Override
    public void onReset() {
        LogUtils.logDebug("==send==2");
        try {
            // A true select_flag preference cancels the deferred prompt, so nothing is shown even
            // if onStop2 ran while the page was paused.
            if ((boolean) SharedPrefs.get(getContext(), "select_flag", false)) {
                pendingPrompt = false;
            }
            if (pendingPrompt) {
                pendingPrompt = false;
                showNotConnectedPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBusy(final boolean busy) {
        // The two panels always have opposite visibility: busy true shows the remote container and
        // hides the no-bed panel, and false does the reverse. INVISIBLE keeps each panel's space
        // in the layout.
        flRemote.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        rlNoBed.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        try {
            // loading true shows the add-a-bed text and icon; false shows the go-connect text and
            // icon.
            tvNoBed.setText(loading ? "添加智能电动床" : "去连接智能电动床");
            ivNoBed.setImageDrawable(getResources().getDrawable(loading ? R.mipmap.icon_remote_no_bed_add : R.mipmap.icon_remote_no_bed_bind));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        try {
            // The toast says there is no smart bed in use.
            AppUtils.showBottomToast(getContext(), "没有使用中的智能电动床");
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // The presenter keeps this fragment as its listener, so every BedStatusListener callback
        // below can come from it.
        presenter = new BedMemoryPresenter(context, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logDebug("++++++++++Demo2Fragment.onPause");
        resumed = false;
        active = false;
        // The elapsed time is formatted to three decimals before it is reported; for example,
        // 12.3456 seconds becomes "12.346".
        pauseTime = AppUtils.currentTimeSeconds();
        double timeElapsed = pauseTime - resumeTime;
        AppUtils.reportStayEvent(context, String.format("%.3f", timeElapsed), "Home_Remote_PageView");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("d2f++ Demo2Fragment.onResume");
        resumed = true;
        // resumed is set before restoreSelection, so any onStop2 the presenter makes from now
        // until onPause shows its popup at once.
        presenter.restoreSelection();
        resumeTime = AppUtils.currentTimeSeconds();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ImmersionBar sizes the placeholder view to the status bar height, so the content below
        // it starts under the bar.
        ImmersionBar.setStatusBarView(this, new View[]{empty});
        remote300Fragment = new Remote300Fragment2021();
        remote500Fragment = new Remote500Fragment2021();
        remote200Fragment = new Remote200Fragment2021();
        remote700Fragment = new Remote700Fragment2021();
        remoteDoubleStarFragment = new RemoteDoubleStarFragment2021();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveOrUpdateTurnover(ValueHolder holder) {
        // On the main thread, every ValueHolder posted on EventBus while this fragment is
        // registered is passed to the presenter.
        presenter.handleEvent(holder);
    }

    @Event({2131296763, 2131297923})
    private void onConfirmClick(View view) {
        // Repeated taps within the guard's interval return early, so the status query is not sent
        // twice.
        if (FastClickGuard.isFastClick()) return;

        presenter.queryBedStatus();
    }

    @Override
    public void bindContext(Context context) {
        // The context argument is ignored; the connect screen opens from the hosting activity.
        ActivityNavigator.openConnectOne(getActivity());
    }

    @Override
    public void setProgress(final int state) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Shows the remote layout that matches the bed type
            switch (state) {
                // For example, state 6 shows remote500Fragment, while 0, 1 or any value outside 4
                // to 7 falls through to the 200 layout.
                case 4: {
                    transaction.replace(R.id.flRemote, remote300Fragment);
                    break;
                }
                case 5: {
                    transaction.replace(R.id.flRemote, remoteDoubleStarFragment);
                    break;
                }
                case 6: {
                    transaction.replace(R.id.flRemote, remote500Fragment);
                    break;
                }
                case 7: {
                    transaction.replace(R.id.flRemote, remote700Fragment);
                    break;
                }
                default: {
                    transaction.replace(R.id.flRemote, remote200Fragment);
                    break;
                }
            }
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, where commit would throw. The swap may then be lost if that state is
            // restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String text) {
        AppUtils.showCenterToast(getContext(), text);
    }

    @Override
    public void setState(boolean p, final int progress) {
        // When p is false, the save panel is hidden and the countdown text is left as it was.
        if (p == false) {
            llPosition.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            // p is always true past the early return, so the p checks below always pick VISIBLE.
            // The ranges are: below 10, hidden with "5" preset; 10 to 59, visible and counting; 60
            // to 64, visible at "0"; 65 and above, hidden at "0".
            if (progress < 10) {
                llPosition.setVisibility(View.INVISIBLE);
                pbProgressTextView.setText("5");
            } else if (progress < 60) {
                // For progress 35, (60 - 35) / 10 is 2.5, which ceil turns into 3. Progress 50
                // gives exactly 1, and progress 10 gives 5.
                llPosition.setVisibility(p ? View.VISIBLE : View.INVISIBLE);
                // Counts down from 5 to 1 while progress goes from 10 to 59
                pbProgressTextView.setText(String.valueOf((int) Math.ceil((60 - progress) / 10F)));
            } else if (progress < 65) {
                llPosition.setVisibility(p ? View.VISIBLE : View.INVISIBLE);
                pbProgressTextView.setText("0");
            } else {
                llPosition.setVisibility(View.INVISIBLE);
                pbProgressTextView.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendCommand(JSONObject cmd, int delay) {

    }

    @Override
    public void unbindContext(Context context) {

    }

    @Override
    public void setViewVisible(View v, boolean anim) {

    }

    @Override
    public void setEnabled(final boolean enabled) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void notifyError(String message) {

    }

    @Deprecated
    @Override
    public void updateState(boolean p, int count) {

    }
}
