/*
 * Shows the anti-snore controls for the bed and passes the user's choices to an
 * AntiSnorePresenter, which drives this fragment back through the BedCommandListener callbacks.
 * Lifecycle order matters: onCreateView builds the presenter, onViewCreated prepares the loading
 * dialog, and onResume and onPause forward to the presenter, so none of these presenter calls may
 * run before onCreateView. ValueHolder bus events arrive on the main thread and go straight to the
 * presenter. Presenter callbacks show or dismiss the shared loading dialog, set the mode image and
 * its visibility, put error text in the level label, and open the first-use settings dialog.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.alarm.presenter.AntiSnorePresenter;
import app.badge.ActivityNavigator;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.badge.SharedPrefs;
import app.badge.AppUtils;
import app.core.common.util.dialog.LoadingDialogFactory;
import app.api.ValueHolder;
import app.presenter.device.BedCommandListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_antisnore)
@SuppressLint({"ValidFragment","NonConstantResourceId" })
public class AntiSnoreFragment extends Base3Fragment implements BedCommandListener {
    // Set by newInstance; when the system recreates the fragment through the empty constructor it
    // stays null until onCreate fills it from getContext().
    public Context context;
    public AntiSnorePresenter presenter;
    @ViewInject(R.id.iv_change_side)
    public ImageView ivLevel;
    // Label that showError writes its text into.
    @ViewInject(R.id.tv_level)
    public TextView tvValue;
    @ViewInject(R.id.cl_level)
    public ConstraintLayout clLevel;
    // Loading dialog shared by showStatus and start; onDestroy nulls it and showStatus rebuilds it
    // on demand.
    public Dialog dialog;

    public AntiSnoreFragment() {
    }

    public static AntiSnoreFragment newInstance(Context context) {
        AntiSnoreFragment fragment = new AntiSnoreFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (context == null) {
                context = this.getContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // The presenter is built here rather than in onCreate, so every later lifecycle, event and
        // click method depends on this having run first.
        presenter = new AntiSnorePresenter(getContext(), this);
        updateLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses a loading dialog that is still showing before the reference is dropped, so
            // the dialog does not outlive the fragment's window.
            start();
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLayout() {

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = LoadingDialogFactory.create(getActivity(),"");
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        presenter.handleMessage(valueHolder);
    }

    @Override
    public void sendText(final String value) {
        AppUtils.showBottomToast(getContext(), value);
    }

    @Override
    public void showStatus(String status) {
        // The status text is not used. Any call just makes sure the loading dialog is visible,
        // creating it if onDestroy left it null. Exceptions, such as showing with no live
        // activity, are printed and swallowed.
        try {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                dialog = LoadingDialogFactory.create(getActivity(), "");
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(final String error) {
        try {
            // runOnUiThread lets any thread call this. A detached fragment has no activity, and
            // the resulting exception is caught.
            getActivity().runOnUiThread(() -> tvValue.setText(error));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        // Counterpart of showStatus: hides the loading dialog if one exists.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPowered(boolean flag) {
        try {
            // INVISIBLE rather than GONE keeps the image's space in the layout while power is off.
            ivLevel.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMode(int mode) {
        try {
            // Mode 3 selects the all-sides image, 1 the left image and 2 the right image. Any
            // other value, including 0 or a negative number, falls back to the default image.
            switch (mode) {
                case 3:
                    ivLevel.setImageResource(R.mipmap.fragment_snore_all_blue);
                    break;
                case 1:
                    ivLevel.setImageResource(R.mipmap.fragment_snore_left_blue);
                    break;
                case 2:
                    ivLevel.setImageResource(R.mipmap.fragment_snore_right_blue);
                    break;
                default:
                    ivLevel.setImageResource(R.mipmap.fragment_snore_default_blue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.bt_report)
    private void onSettingsClick(View view) {
        // Repeated taps that FastClickGuard flags return here without opening the report.
        if (FastClickGuard.isFastClick()) return;
        // The stored user id defaults to -1 when none is saved, and that value is passed on
        // unchanged.
        int anInt = (int) SharedPrefs.get(getContext(), "userid", -1);
        ActivityNavigator.openSnoreReport(getActivity(), anInt);
    }

    @Event(R.id.bt_reset)
    private void onResetClick(View view) {
        presenter.refresh();
    }

    @Event(R.id.cl_level)
    private void showLevelPicker(View view) {
        // The picker opens at the presenter's current bed side. The chosen value is only stored as
        // pending in the presenter and is not sent from here.
        DialogHelper.showSnoreSide(getActivity(), presenter.getBedSide(), new DialogHelper.LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                presenter.setPendingBedSide(level);
            }
        });
    }

    @Event(R.id.bt_help)
    private void onHelpClick(View view) {
        AppUtils.showBottomToast(getContext(), "");
    }

    @Event(R.id.bt_level)
    private void showModePicker(View view) {
        // The first-use flag and current level are read just before the five-level dialog opens,
        // so the dialog reflects the presenter's state at tap time. The chosen level goes to
        // requestSnoreLevel.
        boolean snoreLevelFirstUse = presenter.isFirstLevelUnset();
        int snoreLevel = presenter.getSnoreLevel();
        DialogHelper.showSnoreLevelFive(getActivity(), snoreLevelFirstUse, snoreLevel,new DialogHelper.LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                presenter.requestSnoreLevel(level);
            }
        });
    }


    @Override
    public void applySettings(boolean isStrong, int currentStrong, boolean isDSPos, int currentDspos) {
        // Opened at the presenter's request with both the strength values and the position values.
        // Confirming hands all four results back to applyServerState, while cancelling leaves the
        // presenter untouched.
        DialogHelper.showSnoreFirstUse(getActivity(), isDSPos, currentDspos, isStrong, currentStrong, new DialogHelper.SnoreFirstUseListener() {
            @Override
            public void onSnoreFirstUseConfirmed(boolean flag, int level, boolean selected, int value) {
                presenter.applyServerState(flag, level, selected, value);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void onSideChanged(int side) {
    }

}
