/*
 * Presents the account page as the BedView3 view of a BedInfoPresenter. onCreate builds the
 * presenter, and onViewCreated loads local state. Each onResume clears the presenter's login
 * cache, requests the profile for the stored login name and records the entry time, and onPause
 * reports the seconds shown since then. updateBedVisibility records bedState, which onSleepClick
 * later reads to choose between refreshing the device and opening the bed list. EventBus results
 * reach requestData on the main thread, and most remaining handlers navigate through
 * ActivityNavigator inside try/catch.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.bed.presenter.BedInfoPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.zalteno.core.view.BedView3;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Create this fragment through newInstance. The context field is set there, or from the host
 * activity in onCreate when it is missing, and the presenter, dialogs, reporting calls and
 * toasts all use it.
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_my3)
public class MyFragment2 extends Base2Fragment implements BedView3 {

    /**
     * Set by newInstance, or to the host activity in onCreate when still null. The presenter, the
     * GPS dialog, toasts, stay reporting and the profile request all use it.
     */
    public Context context;

    public BedInfoPresenter presenter;

    @ViewInject(R.id.tvId)
    public TextView bedIdView;

    @ViewInject(R.id.ivHead)
    public ImageView avatarImage;

    @ViewInject(R.id.tvType)
    public TextView typeView;

    @ViewInject(R.id.tvName)
    public TextView nameView;

    @ViewInject(R.id.tvNick)
    public TextView nickView;

    @ViewInject(R.id.tvSignal)
    public TextView signalView;

    @ViewInject(R.id.llBed)
    public LinearLayout bedLayout;

    @ViewInject(R.id.llBind)
    public LinearLayout bindLayout;

    @ViewInject(R.id.llNoBed)
    public LinearLayout noBedLayout;

    @ViewInject(R.id.tvConnect)
    public TextView connectView;

    @ViewInject(R.id.tvBedSum)
    public TextView bedSumView;

    @ViewInject(R.id.tvBedSumTip)
    public TextView bedSumTipView;

    @ViewInject(R.id.ivSex)
    public ImageView sexImage;

    /**
     * Stores the given context directly. An instance re-created through the no-argument
     * constructor relies on the fallback in onCreate instead.
     */
    public static MyFragment2 newInstance(Context context) {
        MyFragment2 myFragment = new MyFragment2();
        myFragment.context = context;
        return myFragment;
    }


    @Event(2131296955)
    private void onBackClick(View view) {
        try {
            ActivityNavigator.openConnectOne(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131297970)
    private void onCoachClick(View view) {
        try {
            ActivityNavigator.openAlarmList(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131296932)
    private void onSleepClick(View view) {
        // State 1 (bound and connected) refreshes the device, and state 2 (bound but not
        // connected) opens the bed list. State 0 and the initial -1 do nothing, so taps before the
        // first updateBedVisibility call are ignored.
        if (bedState == 1) {
            presenter.refreshDeviceState();
        } else if (bedState == 2) {
            try {
                ActivityNavigator.openAllBeds(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Event(2131296759)
    private void onExpectClick(View view) {
        try {
            // Shows only a fixed toast message and opens no screen.
            showToast("敬请期待");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131298157)
    private void onRecordClick(View view) {
        try {
            ActivityNavigator.openVoice(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131297971)
    private void onBindClick(View view) {
        try {
            // The stored userid defaults to -1 when absent, and that value is passed on unchanged.
            // The int cast unboxes the returned object; if the stored type is not an Integer, the
            // ClassCastException is caught and printed.
            ActivityNavigator.openSnoreReportFromId(getActivity(), (int) SharedPrefs.get(getActivity(), "userid", -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131296966)
    private void onBedClick(View view) {
        try {
            ActivityNavigator.openSettings(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131296944)
    private void onLogClick(View view) {
        try {
            ActivityNavigator.openCustomer(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131296767)
    private void onScanClick(View view) {
        // FastClickGuard, keyed on R.id.ivScan, drops rapid repeat taps so only one permission
        // check starts.
        if (FastClickGuard.isFastClickFor(R.id.ivScan)) return;
        presenter.checkPermissions(getContext());
    }

    @Event(2131296939)
    private void onSupportClick(View view) {
        try {
            ActivityNavigator.openAllBeds(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131297050)
    private void onSettingClick(View view) {
        try {
            ActivityNavigator.openShop(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131297972)
    private void onSnoreSetClick(View view){

        // Read outside the try below, so an exception from this read or cast is not caught by this
        // handler.
        boolean isSnoreSetRest = (boolean) SharedPrefs.get(getActivity(), "snore_set_rest", false);

        try {

            // True opens the work-rest screen. False, which includes a flag that was never stored,
            // opens the management screen.
            if(isSnoreSetRest){
                ActivityNavigator.openWorkRest(getActivity());

            }else{
                ActivityNavigator.openWorkRestManage(getActivity());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Event(2131296958)
    private void onProfileClick(View view) {
        try {
            ActivityNavigator.openPerson(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers instances created without newInstance, where context is still null at this point.
        if (context == null) {
            context = getActivity();
        }
        // Must run before onViewCreated and onResume, which both call the presenter; the lifecycle
        // order ensures it does.
        presenter = new BedInfoPresenter(context, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().isFinishing();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // report how long the page was shown
        leaveTime = AppUtils.currentTimeSeconds();
        // Stay time is leaveTime minus enterTime, formatted to three decimals. For example,
        // entering at 100.0 and leaving at 112.3456 reports 12.346. String.format uses the default
        // locale, so the decimal separator can vary by device.
        AppUtils.reportStayEvent(context, String.format("%.3f", leaveTime - enterTime), "Home_Mine_PageView");
    }

    /**
     * Both values are in seconds from AppUtils.currentTimeSeconds. enterTime is set at the end of
     * onResume and leaveTime at the start of reporting in onPause.
     */
    public double enterTime;
    public double leaveTime;

    @Override
    public void onResume() {
        super.onResume();
        presenter.clearLoginCache();
        reportLoginName();
        // Recorded after the cache clear and the profile request, so the measured stay starts once
        // those calls return.
        enterTime = AppUtils.currentTimeSeconds();
    }

    private void reportLoginName() {
        try {
            // Uses the stored loginname, with an empty-string default when none is saved. Any
            // exception is printed rather than thrown out of onResume.
            SleepRequests.getUserProfile(context, (String) SharedPrefs.get(context, "loginname", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.loadLocalState();
    }

    @Override
    public void setSignal(String signal) {
        signalView.setText(signal);
    }

    @Override
    public void setBedId(String bedId) {
        try {
            // The id_input string is a format pattern with bedId as its argument. A missing
            // context or a failed format leaves the label unchanged.
            bedIdView.setText(String.format(getContext().getResources().getString(R.string.id_input), bedId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNick(String nick) {
        nickView.setText(nick);
    }

    @Override
    public void onBitmapReady(Bitmap full) {
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // EventBus calls this on the main thread for each posted ValueHolder, and the presenter
        // interprets it with the current context.
        presenter.onResponse(getContext(), valueHolder);
    }

    @Override
    public void setBedName(String name) {
        try {
            // An empty name falls back to the bed_for_room string. A null name throws inside the
            // try, so the label keeps its previous text.
            nameView.setText(name.length() == 0 ?getResources().getString(R.string.bed_for_room) :name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBedType(String type) {
        try {
            // Uses the same format-string pattern as setBedId, with bed_type_input.
            typeView.setText(String.format(getContext().getResources().getString(R.string.bed_type_input), type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void showGpsPermissionDialog() {
        // Confirming opens the location settings, and cancelling does nothing.
        DialogHelper.showChoose(context, context.getResources().getString(R.string.request_gps_permission),
                context.getResources().getString(R.string.all_right),
                context.getResources().getString(R.string.cancel),
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ActivityNavigator.openLocationSettings(getActivity());
                    }
                }, new DialogHelper.CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void openSystemSettings() {
        try {
            // Opens the capture screen, whatever the method name suggests.
            ActivityNavigator.openCapture(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String msg) {
        AppUtils.showBottomToast(context, msg);
    }

    @Override
    @Deprecated
    public void showResult(boolean isExist, String bedId) {
        try {
            if (isExist) {
                // When the bed exists, opens its detail screen with bedId and 3; otherwise opens
                // the all-beds list.
                ActivityNavigator.openBedDetail(getActivity(), bedId, 3);
            } else {
                ActivityNavigator.openAllBeds(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String bedId) {
        // Unlike showResult, this has no try/catch, so a navigation failure reaches the caller.
        ActivityNavigator.openBedDetail(getActivity(), bedId, 3);
    }

    @Override
    public void onGenderChanged(int gender) {
        // 1 shows the women icon and 2 the man icon. 0 and 3 hide the icon with GONE, which frees
        // its space. Any other value leaves the icon exactly as it was.
        switch (gender) {
            case 1:
                sexImage.setVisibility(View.VISIBLE);
                sexImage.setImageResource(R.mipmap.icon_women);
                break;
            case 2:
                sexImage.setVisibility(View.VISIBLE);
                sexImage.setImageResource(R.mipmap.icon_man);
                break;
            case 0:
            case 3:
                sexImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBedCountChanged(int bedCount) {
        // String.valueOf makes setText show the number as text instead of treating the int as a
        // string resource id.
        bedSumView.setText(String.valueOf(bedCount));
    }

    @Override
    public void loadAvatar(String url, long changedTime) {
        // The previous drawable stays as placeholder during loading, and errors show the default
        // user icon. The changedTime signature makes each new timestamp a separate cache entry, so
        // a replaced avatar at an unchanged URL is fetched again. CircleCrop renders the image as
        // a circle.
        Glide.with(getActivity())
            .load(url)
            .placeholder(avatarImage.getDrawable())
            .error(getResources().getDrawable(R.mipmap.icon_default_user))
            .signature(new ObjectKey(String.valueOf(changedTime)))
            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
            .into(avatarImage);
    }

    /**
     * Holds the most recently created indicator so that hideLoading can dismiss it.
     */
    public KProgressHUD progressHud;

    @Override
    public void showLoading() {
        try {
            // A fresh indicator is created on every call, with an indeterminate spinner and a
            // fixed label.
            progressHud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("等待..");
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            // The null check covers hide before any show, and the isShowing check makes repeated
            // hides do nothing.
            if (progressHud != null) {
                if (progressHud.isShowing()) {
                    progressHud.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0: no bed bound; 1: bed bound and connected; 2: bed bound but not connected.
     */
    public int bedState = -1;

    @Override
    public void updateBedVisibility(boolean isBind, boolean isConnect) {
        try {
            // Bound but not connected: shows the bed panel and the connect label, dims the bind
            // row to half opacity, and sets state 2. Bound and connected: hides the label with
            // GONE, uses full opacity, and sets state 1. Unbound: shows the empty panel and sets
            // state 0. Because bedState is assigned last in each branch, an exception earlier in a
            // branch leaves the previous state.
            if (isBind) {

                if (!isConnect) {
                    bedLayout.setVisibility(View.VISIBLE);
                    noBedLayout.setVisibility(View.INVISIBLE);

                    connectView.setVisibility(View.VISIBLE);
                    bindLayout.setAlpha(0.5F);
                    bedState = 2;
                } else {
                    bedLayout.setVisibility(View.VISIBLE);
                    noBedLayout.setVisibility(View.INVISIBLE);

                    connectView.setVisibility(View.GONE);
                    bindLayout.setAlpha(1.0f);
                    bedState = 1;
                }
            } else {
                bedLayout.setVisibility(View.INVISIBLE);
                noBedLayout.setVisibility(View.VISIBLE);

                connectView.setVisibility(View.GONE);
                bindLayout.setAlpha(1.0f);
                bedState = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
