/*
 * Runs the device search step of setup: it builds an `EasyLinkConfigurator` with the Wi-Fi
 * password from the launching intent, starts it on every resume and stops it on every pause.
 * EventBus messages arriving on the main thread are handed to that presenter. The activity
 * implements `SetupCallback` and is passed to the presenter in two argument positions, so the
 * presenter's results come back through the overridden callback methods. Those methods toggle
 * between the spinning search view and the bed list, show or hide a progress HUD, open follow-up
 * screens and show timeout or login-expired popups.
 */
package com.melderel.zalteno_dongle.activity.v2.config;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.lib.callback.SetupCallback;
import app.alarm.presenter.EasyLinkConfigurator;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.SearchAdapter;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends Base2Activity implements SetupCallback {
    @ViewInject(R.id.ivLoad)
    public ImageView ivLoad;
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;
    @ViewInject(R.id.llSearch)
    public LinearLayout llSearch;
    @ViewInject(R.id.rvBeds)
    public RecyclerView rvBeds;
    @ViewInject(R.id.clBeds)
    public ConstraintLayout clBeds;
    /**
     * Created in `onCreate` and used by every lifecycle and callback method, so none of them may
     * run before `onCreate`; `onDestroy` releases it.
     */
    public EasyLinkConfigurator presenter;
    /**
     * Stays null until `showLoading` first runs, and is replaced by a new HUD on each call;
     * methods that touch it catch the resulting exception.
     */
    public KProgressHUD progressHud;
    /**
     * Starts with an empty `JSONArray`, so the list shows nothing until `showBeds` supplies items.
     */
    public SearchAdapter searchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("搜索");
        ImmersionBar.setStatusBarView(this, new View[]{fakeStatusBar});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        // The password comes from the "password" extra that the Wi-Fi selection screen puts on the
        // intent; the activity itself is passed twice and also serves as the `SetupCallback`.
        presenter = new EasyLinkConfigurator(this, this, getIntent().getStringExtra("password"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBeds.setLayoutManager(linearLayoutManager);
        searchAdapter = new SearchAdapter(this, new JSONArray(), this);
        rvBeds.setAdapter(searchAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first dismisses a visible HUD; otherwise it closes the screen. If no HUD has been
        // created yet, `isShowing` throws, the catch logs it, and only `super.onKeyDown` handles
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (progressHud.isShowing()) {
                    hideLoading();
                } else {
                    ActivityNavigator.finishActivity(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause pairs with `startConfig` in `onResume`, so leaving the screen and
        // returning restarts the search from the beginning.
        hideLoading();
        presenter.stopConfig(false);
        setLoadingAnimation(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.startConfig();
        setLoadingAnimation(true);
    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder valueHolder) {
        presenter.onMessage(valueHolder);
    }

    @Override
    public void restartSearch() {
        try {
            // `new Handler()` binds to the calling thread's looper, so `cancelTimer` runs on that
            // thread about 100 ms later rather than immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.cancelTimer();
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoadingAnimation(boolean enableAnimation) {
        try {
            if (enableAnimation) {
                // A fresh animation is loaded on each resume; a missing animation resource is
                // caught and only logged.
                Animation rotateAmin = AnimationUtils.loadAnimation(this, R.anim.load_animation);
                ivLoad.startAnimation(rotateAmin);
            } else {
                ivLoad.clearAnimation();
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(final String tip) {
        AppUtils.showBottomToast(this, tip);
    }

    @Override
    public void updateViewState(boolean showBeds) {
        // `INVISIBLE` rather than `GONE` keeps both containers' space in the layout while only one
        // of them is shown.
        tvTitle.setText(getResources().getString(showBeds ? R.string.all_new_beds : R.string.search));
        if (showBeds) {
            llSearch.setVisibility(View.INVISIBLE);
            clBeds.setVisibility(View.VISIBLE);
        } else {
            llSearch.setVisibility(View.VISIBLE);
            clBeds.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        try {
            // Each call builds a new HUD and overwrites the field; only the most recent one can
            // later be dismissed through `hideLoading`.
            progressHud = KProgressHUD.create(this)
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
            progressHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSearchTimeoutPopup() {
        new XPopup.Builder(SearchActivity.this)
                .hasShadowBg(true).dismissOnBackPressed(true).dismissOnTouchOutside(true)
                .enableDrag(false)
                .asCustom(new ConfirmSingleHasTitlePopup(SearchActivity.this, "搜索超时", "可能是您的WiFi密码输入错误，或使用的不是2.4G频段WiFi，请检查。", "我知道了", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                            @Override
                            public void onButtonClick(View view) {
                                // The only button in the timeout popup sends the user back to the
                                // guide screen.
                                ActivityNavigator.startGuide(SearchActivity.this);
                            }
                        }
                ))
                .show();
    }

    @Override
    public void showLoginExpiredPopup() {
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        // Only a click on `tvConfirm` clears app data and opens login with a
                        // cleared task; the popup cannot be dismissed by back or by touching
                        // outside.
                        if (view.getId() == R.id.tvConfirm) {
                            AppUtils.clearAppData(SearchActivity.this);
                            ActivityNavigator.openLoginClearTask(SearchActivity.this);
                        }
                    }
                }))
                .show();
    }

    @Override
    public void showTip(String device, int type, int position) {
        // Passes the device, type and position straight through, with a fixed 0 as the last
        // argument.
        ActivityNavigator.openBedType(SearchActivity.this, device, type, position, 0);
    }

    @Override
    public void handleResponse(JSONObject device) {
        presenter.bindDevice(device);
    }

    /**
     * Applies the same view switch as `updateViewState(true)` and then replaces the adapter's
     * items.
     */
    @Override
    public void showBeds(JSONArray beds) {
        try {
            llSearch.setVisibility(View.INVISIBLE);
            clBeds.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.all_new_beds));
            searchAdapter.setItems(beds);
            // `runOnUiThread` runs the block at once when already on the UI thread, and otherwise
            // posts it there.
            runOnUiThread(() -> {
                searchAdapter.notifyDataSetChanged();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
