/*
 * Shows the user's bed summary and account links as the BedView3 view of a BedInfoPresenter.
 * onCreate builds the presenter from the stored context and this fragment, onViewCreated asks it
 * to load local state, and every onResume has it clear its login cache. The presenter then pushes
 * text, avatar, loading and visibility updates back through the interface callbacks. EventBus
 * results reach requestData on the main thread and are handed to the presenter. Two click handlers
 * forward to the presenter and the others open screens through ActivityNavigator, printing any
 * exception instead of letting it escape.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.bed.presenter.BedInfoPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.badge.LogUtils;
import app.api.ValueHolder;
import app.zalteno.core.view.BedView3;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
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
 * activity in onCreate when it is missing, and the presenter, dialogs, toasts and loading
 * indicator all use it.
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_my2)
public class MyFragment extends Base2Fragment implements BedView3 {

    /**
     * Set by newInstance, or to the host activity in onCreate when still null. Dialogs, toasts and
     * the loading indicator read it, while the text setters use getContext() instead.
     */
    public Context context;

    /**
     * Built in onCreate, so every handler and callback that forwards to it depends on onCreate
     * having run first.
     */
    public BedInfoPresenter presenter;

    @ViewInject(R.id.tv_bed_id)
    public TextView bedIdView;

    @ViewInject(R.id.iv_person)
    public ImageView personImage;

    @ViewInject(R.id.iv_bed_mode)
    public ImageView bedModeImage;

    @ViewInject(R.id.tv_bed_type)
    public TextView bedTypeView;

    @ViewInject(R.id.tv_bed_name)
    public TextView bedNameView;

    @ViewInject(R.id.tvNick)
    public TextView nickView;

    @ViewInject(R.id.tvSignal)
    public TextView signalView;

    @ViewInject(R.id.tv_now)
    public TextView nowView;

    @ViewInject(R.id.ll_go_detail)
    public LinearLayout goDetailLayout;

    @ViewInject(R.id.tv_final_add_bed)
    public TextView addBedView;

    @ViewInject(R.id.cl_bed_show)
    public ConstraintLayout bedShowLayout;

    @ViewInject(R.id.cl_bed_no)
    public ConstraintLayout bedNoLayout;

    @ViewInject(R.id.cl_person)
    public ConstraintLayout personLayout;

    @ViewInject(R.id.rl_mall)
    public RelativeLayout mallLayout;

    @ViewInject(R.id.rl_process)
    public RelativeLayout processLayout;

    @ViewInject(R.id.rl_auth)
    public RelativeLayout authLayout;

    @ViewInject(R.id.rl_saled)
    public RelativeLayout saledLayout;

    @ViewInject(R.id.rl_set)
    public RelativeLayout setLayout;

    /**
     * The given context is stored directly on the new instance. An instance the system re-creates
     * through the no-argument constructor has no context here, and onCreate covers that case.
     */
    public static MyFragment newInstance(Context context) {
        MyFragment myFragment = new MyFragment();
        myFragment.context = context;
        return myFragment;
    }


    /**
     * Forwards straight to the presenter, with no fast-click guard and no try/catch around the
     * call.
     */
    @Event(2131296498)
    private void onRefreshClick(View view) {
        presenter.refreshDeviceState();
    }

    /**
     * Opens the manual screen. Any exception from navigation is printed and the tap is otherwise
     * ignored; the handlers below follow the same pattern.
     */
    @Event(2131297285)
    private void onWifiClick(View view) {
        try {
            ActivityNavigator.openZalteNoManual(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131297288)
    private void onDeviceClick(View view) {
        try {
            ActivityNavigator.openAfterSales(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131297289)
    private void onAlarmClick(View view) {
        try {
            ActivityNavigator.openSettings(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131297278)
    private void onHistoryClick(View view) {
        try {
            ActivityNavigator.openShop(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(2131296520)
    private void onReportClick(View view) {
        try {
            ActivityNavigator.openPerson(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FastClickGuard, keyed on R.id.rl_auth, drops rapid repeat taps so one burst of presses
     * starts only one permission check.
     */
    @Event(2131297266)
    private void onAuthClick(View view) {
        if (FastClickGuard.isFastClickFor(R.id.rl_auth)) return;
        presenter.checkPermissions(getContext());
    }

    @Event(2131296983)
    private void onSettingsClick(View view) {
        try {
            ActivityNavigator.openConnectOne(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback for instances created without newInstance, where context is still null at this
        // point.
        if (context == null) {
            context = getActivity();
        }
        // The presenter keeps this context and this fragment as its view. It must exist before
        // onViewCreated and onResume call into it, which the lifecycle order guarantees.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("++onresume");
        // Runs on every return to the foreground, not only the first, so the login cache is
        // cleared each time the page is shown again.
        presenter.clearLoginCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so the view exists when the presenter sends updates
        // back through the setters.
        presenter.loadLocalState();
    }

    @Override
    public void setSignal(String signal) {
        signalView.setText(signal);
    }

    @Override
    public void setBedId(String bedId) {
        try {
            // The id_input string is used as a format pattern with bedId as its only argument. A
            // missing context or a failed format is printed and leaves the label unchanged.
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
        presenter.onResponse(getContext(), valueHolder);
    }

    @Override
    public void setBedName(String name) {
        try {
            // An empty name shows the bed_for_room string instead. A null name throws inside the
            // try, so the label keeps its previous text.
            bedNameView.setText(name.length() == 0 ?getResources().getString(R.string.bed_for_room) :name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBedType(String type) {
        try {
            // Same format-string pattern as setBedId, using bed_type_input with the type as its
            // argument.
            bedTypeView.setText(String.format(getContext().getResources().getString(R.string.bed_type_input), type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void showGpsPermissionDialog() {
        // Two-button dialog built from the stored context: confirming opens the location settings,
        // and cancelling does nothing.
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
            // Despite the method name, this opens the capture screen through ActivityNavigator.
            ActivityNavigator.openCapture(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listed view ids share this handler, and either one opens the all-beds list.
     */
    @Event({2131296985, 2131297007})
    private void onHelpClick(View view) {
        try {
            ActivityNavigator.openAllBeds(getActivity());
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
        // If the bed exists, opens its detail screen with bedId and 3 as arguments; otherwise
        // opens the all-beds list.
        try {
            if (isExist) {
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
        // Same navigation as the true branch of showResult, but without try/catch, so a failure
        // propagates to the caller.
        ActivityNavigator.openBedDetail(getActivity(), bedId, 3);
    }

    @Override
    public void onGenderChanged(int gender) {
    }

    @Override
    public void onBedCountChanged(int bedCount) {
    }

    @Override
    public void loadAvatar(String url, long changedTime) {
        // The current drawable serves as placeholder so the old avatar stays visible while
        // loading. The changedTime signature gives each timestamp its own cache entry: the same
        // URL at time 1000 and then 2000 is fetched twice. Corners are rounded with a 20-pixel
        // radius, and errors show the default user icon.
        Glide.with(getActivity())
            .load(url)
            .placeholder(personImage.getDrawable())
            .error(getResources().getDrawable(R.mipmap.icon_default_user))
            .signature(new ObjectKey(String.valueOf(changedTime)))
            .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
            .into(personImage);
    }

    /**
     * Holds the indicator from the most recent showLoading call so that hideLoading can dismiss
     * it.
     */
    public KProgressHUD progressHud;

    @Override
    public void showLoading() {
        try {
            // A new indicator is created on every call, with an indeterminate spinner and a fixed
            // label.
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
            // The null check covers hide being called before any show. The isShowing check makes
            // repeated hide calls do nothing.
            if (progressHud != null) {
                if (progressHud.isShowing()) {
                    progressHud.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateBedVisibility(boolean isBind, boolean isConnect) {
        try {
            // Bound shows the bed panel and hides the empty-state panel. INVISIBLE rather than
            // GONE keeps each panel's space in the layout.
            if (isBind) {
                bedShowLayout.setVisibility(View.VISIBLE);
                bedNoLayout.setVisibility(View.INVISIBLE);
            } else {
                bedShowLayout.setVisibility(View.INVISIBLE);
                bedNoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try makes the connection views update even if the panel switch above threw.
        // Connected shows the now label and hides the detail link; disconnected does the reverse.
        try {
            nowView.setVisibility(isConnect ? View.VISIBLE : View.INVISIBLE);
            goDetailLayout.setVisibility(isConnect ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
