/*
 * Main screen with three tabs, a bar of tabs kept in step with a pager that cannot be swiped,
 * which also serves as the view callback for a bed-control presenter and a socket client. onCreate
 * builds the presenters before the fragments and tabs, since the tab listener and later callbacks
 * call into them. Network readiness is tracked in isReady and changes only on transitions, posting
 * an event when the network drops and re-reporting the login name when it returns. Launch and
 * notification intents are routed to a tab or to the presenter: the starting intent on the first
 * onResume, later ones through onNewIntent.
 */
package com.melderel.zalteno_dongle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.bed.core.share.ShareCallbacks;
import app.presenter.device.SettingsListener;
import app.bed.presenter.BedSocketClient;
import app.alarm.presenter.BedControlPresenter;
import app.badge.ActivityNavigator;
import app.badge.ActivityStatusBar;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.LogUtils;
import app.api.ValueHolder;
import c.d0.a.f.view.LabelItem;
import c.d0.a.f.wifi.WifiStateReceiver;

import cn.jpush.android.api.JPushInterface;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.HelpSleepFragment;
import com.melderel.zalteno_dongle.activity.fragment.v2.MyFragment;
import com.melderel.zalteno_dongle.activity.fragment.v2.remote.CtrlFragment;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;
import com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2;
import com.melderel.zalteno_dongle.util.viewpager.NoScrollViewPager;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面
 */
@ContentView(R.layout.activity_main2)
@Deprecated
public class MainActivityOld extends BaseActivity implements SettingsListener, ShareCallbacks {


    /**
     * Stays in step with viewPager both ways: selecting a tab moves the pager, and a page change
     * moves the tab highlight.
     */
    @ViewInject(R.id.tl)
    public CommonTabLayout tabLayout;
    @ViewInject(R.id.vp)
    public NoScrollViewPager viewPager;

    @ViewInject(R.id.ll_fullscreen)
    public LinearLayout fullscreenLayout;

    @ViewInject(R.id.cl_share)
    public ConstraintLayout shareLayout;
    @ViewInject(R.id.tv_share_tip)
    public TextView shareTipView;

    @ViewInject(R.id.iv_center)
    public ImageView centerImage;

    /**
     * Created first in onCreate; receives login reports, share dialogs, permission results,
     * notification data and every event from requestData.
     */
    public BedControlPresenter presenter;
    public FragmentAdapter adapter;
    public KProgressHUD progressHud;

    /**
     * titles, iconsNormal and iconsSelected are parallel arrays indexed by tab position, so all
     * three must keep the same length as the fragment list built in initFragments.
     */
    public String[] titles = { "智能电动床", "助眠", "我的" };
    public int[] iconsNormal = { R.mipmap.icon_bed, R.mipmap.icon_sleep, R.mipmap.icon_person };
    public int[] iconsSelected = { R.mipmap.icon_bed_selected, R.mipmap.icon_sleep_selected, R.mipmap.icon_person_selected };

    public LocalBroadcastManager broadcastManager;

    public ArrayList<Fragment> fragments = new ArrayList<>();

    public ArrayList<CustomTabEntity> entries = new ArrayList<>();

    /**
     * Socket client: checkWifiAndLogin runs on each onResume, disconnect on onPause, and
     * openSocket runs after the delay in requestConnect.
     */
    public BedSocketClient lifecyclePresenter;

    /**
     * True only between onResume and onPause.
     */
    public boolean resumed = false;
    //网络是否准备完毕
    public boolean isReady = true;

    /**
     * Registered in onCreate through registerNetworkReceiver and unregistered in onDestroy.
     */
    public WifiStateReceiver receiver = new WifiStateReceiver();

    /**
     * Lets the starting intent be handled once, on the first onResume; later intents arrive
     * through onNewIntent.
     */
    public boolean isFirstResume = true;


    /**
     * A result of 0 from JPush leads to the permission prompt; any exception is only logged so
     * startup goes on.
     */
    private void requestNotificationPermission() {
        try {
            int result = JPushInterface.isNotificationEnabled(this);
            if (result == 0) {
                DialogHelper.checkNotificationPermission(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理通知点击事件
     */
    private void handleNotificationClick() {
        // Reads the payload from the intent's data URI, falling back to the "JMessageExtra" extra
        // when the URI gives nothing, then reports the open to JPush.
        try {

            LogUtils.logVerboseTagged("TAG", "用户点击打开了通知");
            String string = null;
            if (getIntent().getData() != null) {
                string = getIntent().getData().toString();
            }
            if (TextUtils.isEmpty(string) && getIntent().getExtras() != null) {
                string = getIntent().getExtras().getString("JMessageExtra");
            }
            LogUtils.logErrorTagged("TAG", "msg content is " + string);
            if (TextUtils.isEmpty(string)) {
                return;
            }
            try {
                final JSONObject object = new JSONObject(string);
                String msgId = object.optString("msg_id");
                // optInt yields 0 when "rom_type" is missing, which getPushPlatform maps to
                // "jpush".
                byte romType = (byte) object.optInt("rom_type");
                LogUtils.logDebug("++" + object + ",,," + getPushPlatform(romType));
                JPushInterface.reportNotificationOpened(this, msgId, romType);
            } catch (JSONException e) {
                LogUtils.logErrorTagged("TAG", "parse notification error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The size check builds the three fragments only once; their order (control, sleep help,
     * profile) must match titles and the tab indices used by setCount and onKeep.
     */
    private void initFragments() {
        try {
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            if (fragments.size() == 0) {
                fragments.add(CtrlFragment.newInstance(this));
                fragments.add(HelpSleepFragment.newInstance(this));
                fragments.add(MyFragment.newInstance(this));

                //add list to adapter
                adapter = new FragmentAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                // A limit of 2 keeps all three pages alive next to the current one; the adapter's
                // behavior still resumes only the visible fragment.
                viewPager.setOffscreenPageLimit(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTabs() {
        try {
            if (entries.size() == 0) {

                // Index 1, for example, pairs titles[1] with icon_sleep_selected and icon_sleep in
                // one tab entry.
                for (int i = 0; i < titles.length; i++) {
                    entries.add(new LabelItem(titles[i], iconsSelected[i], iconsNormal[i]));
                }
                tabLayout.setTabData(entries);
                tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabReselect(int position) {
                    }

                    @Override
                    public void onTabSelect(int position) {
                        viewPager.setCurrentItem(position);
                        // Returning to the first tab reports the login name again, so presenter
                        // must already exist, which onCreate ensures.
                        if (position == 0) {
                            presenter.reportLoginName();
                        }
                    }
                });
                //禁止viewPager滑动切换
                viewPager.setNoScroll(true);
                //add viewPager listener
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        // Keeps the tab highlight right when the page is changed in code, as in
                        // setCount or onKeep, since swiping is turned off.
                        tabLayout.setCurrentTab(arg0);
                    }
                });
                viewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理延时任务
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted by onDone with a 500 ms delay to recheck the network.
     */
    public Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            checkNetworkState();
        }
    };



    /**
     * Network counts as ready only when Wi-Fi is connected and the network is available. isReady
     * flips only on a change: if it is true and Wi-Fi drops, it becomes false and event 155 is
     * posted once, and later checks without a network post nothing; when both come back it turns
     * true and reportLoginName runs once.
     */
    private void checkNetworkState() {
        boolean net = AppUtils.isWifiConnected(MainActivityOld.this) && AppUtils.isNetworkAvailable(MainActivityOld.this);
        if (net) {
            //以前没有网络，但现在网络恢复
            if (!isReady) {
                isReady = true;
                presenter.reportLoginName();
            }
        } else {
            //以前有网络，现在没有
            if (isReady) {
                isReady = false;
                AppUtils.postEventMessage(155, 0, "");
            }
        }
    }

    @Override
    public void onCancel() {
        // Only posts event 157; no state here changes.
        AppUtils.postEventMessage(157, 0, "");
    }

    @Override
    public void onDone() {
        try {
            // Each onDone posts its own delayed check, so several calls in quick succession run
            // several checks.
            handler.postDelayed(delayedTask, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail() {
        ActivityNavigator.openConnectOne(this);
    }

    @Override
    public void onKeep() {
        try {
            // After 50 ms, moves both pager and tab to position 1; new Handler() binds to the
            // calling thread's looper, so this must run on a looper thread.
            new Handler().postDelayed(() -> {
                viewPager.setCurrentItem(1);
                tabLayout.setCurrentTab(1);
            }, 50);
        } catch (Exception e) {
            LogUtils.logDebug("+++push change page error");
            e.printStackTrace();
        }
    }

    @Override
    public void setCount(int position) {
        // Only positions 0 to 2, the three tabs, are applied; a "fun" value of 5 or the -1 default
        // is ignored.
        if (position > -1 && position < 3) {
            try {
                tabLayout.setCurrentTab(position);
                viewPager.setCurrentItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setConnected(boolean connected) {
        checkNetworkState();
    }

    @Override
    public void lock() {
        presenter.showShareDialog(shareLayout);
    }

    @Override
    public void mute() {
        ActivityNavigator.openSleep2(this);
    }

    /**
     * The receiver is registered on the activity context for Wi-Fi and network state actions,
     * which is why onDestroy unregisters it.
     */
    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction((WifiManager.NETWORK_STATE_CHANGED_ACTION));
        filter.addAction((WifiManager.WIFI_STATE_CHANGED_ACTION));
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerReceiver(receiver, filter);
    }

    @Override
    public void initLayout() {
        //do nothing
    }

    @Override
    public void showMessage(String toast) {
        AppUtils.showBottomToast(this, toast);
    }

    @Override
    public void showOption(String message) {
        shareTipView.setText(message);
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the presenters come first because the tab listener and later callbacks use
     * them, and initFragments sets the pager adapter before initTabs selects the first page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BedControlPresenter(this, this);
        presenter.navigateAfterLogin();

        lifecyclePresenter = new BedSocketClient(this, this);

        ActivityStatusBar.setStatusBar(this, null);
        initFragments();
        initTabs();
        //检测WIFI状态
        registerNetworkReceiver();
        requestNotificationPermission();
        presenter.initUnDataUpReport();
    }

    /**
     * Each teardown step sits in its own try block so one failure does not skip the receiver
     * removal, the share release or stopping the snore service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.resume();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            UMShareAPI.get(this).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (AppUtils.isServiceRunning(this, SnoreAndDurationService2.class.getName())) {
                Intent intent = new Intent(this, SnoreAndDurationService2.class);
                stopService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logDebug("++++++onNewIntent");
        handleIntent(intent);
    }


    /**
     * Clears resumed, drops the socket connection and dismisses any progress dialog while the
     * screen is not shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        lifecyclePresenter.disconnect();
        hideLoading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        presenter.onPermissionResult(requestCode, grantResults);
    }

    /**
     * Every resume rechecks Wi-Fi and login and resets the badge; the starting intent is handled
     * only on the first resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        lifecyclePresenter.checkWifiAndLogin();
        presenter.resetBadge();
        if (isFirstResume) {
            LogUtils.logDebug("++++++onResume");
            Intent intent = getIntent();
            handleIntent(intent);
            isFirstResume = false;
        }
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * EventBus subscriber on the main thread: each ValueHolder goes to the socket client first,
     * then to the presenter.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        lifecyclePresenter.handleEvent(holder);
        presenter.dispatchEvent(holder);
    }

    /**
     * 连接socket
     */
    @Override
    public void requestConnect(String ip) {
        // Opens the socket after a 100 ms delay on a handler bound to the calling thread's looper.
        new Handler().postDelayed(() -> {

            lifecyclePresenter.openSocket(ip);
        }, 100);

    }

    @Override
    public void refresh() {
        AppUtils.postEventMessage(156, 0, "");
    }


    /**
     * "fun" picks a tab first; then just one branch runs: an "aim" string switches to tab 1, else
     * the "JMessageExtra" extra is parsed as JSON, else the data string is. With fun=2 and "aim"
     * set, tab 2 is selected, then onKeep moves to tab 1 after 50 ms, so tab 1 wins.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra("fun")) {
            LogUtils.logDebug("++++fun" + intent.getIntExtra("fun", -1));
            setCount(intent.getIntExtra("fun", -1));
        }
        if (intent.getStringExtra("aim") != null) {
            JSONObject obj = new JSONObject();

            onKeep();
        } else if (intent.hasExtra("JMessageExtra")) {
            try {
                LogUtils.logDebug("+++++1");
                JsonObject data = new Gson().fromJson(intent.getExtras().getString("JMessageExtra"), JsonObject.class);
                if (data != null) {
                    presenter.handleNotificationExtras(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                LogUtils.logDebug("+++++2");
                String json = intent.getDataString();
                if (json != null) {
                    LogUtils.logVerbose("+++++++++++++++++++" + json);
                    JsonObject data = new Gson().fromJson(json, JsonObject.class);
                    presenter.handleNotificationExtras(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reset() {
        // Popup that back and outside taps cannot dismiss, so the user has to press its button.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // Only the confirm button clears app data and reopens login with the task
                        // cleared.
                        if (v.getId() == R.id.tvConfirm) {
                            AppUtils.clearAppData(MainActivityOld.this);
                            ActivityNavigator.openLoginClearTask(MainActivityOld.this);
                        }
                    }
                })).show();
    }

    @Override
    public void start() {
        try {
            // Kept in progressHud so hideLoading and onPause can dismiss it.
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTitle(String message) {
        AppUtils.showCenterToast(this, message);
    }

    @Override
    public void setEnabledFlag(boolean visible) {
        // INVISIBLE, not GONE, so the share layout keeps its space when hidden.
        shareLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void wake() {
        ActivityNavigator.openAllBeds(this);
    }


    private void dispatchIfResumed(ValueHolder holder) {
        if (resumed) {
            presenter.dispatchEvent(holder);
        }
    }

    /**
     * Inner adapter reading the outer fragments and titles lists, so both must line up by
     * position.
     */
    @SuppressLint("WrongConstant")
    public class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            // With this behavior only the fragment on screen reaches the resumed state; the others
            // stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void hideLoading() {
        try {
            // onPause calls this even when start never ran, so progressHud may still be null.
            if (progressHud != null) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showText(String message) {
        AppUtils.showBottomToast(this, message);
    }

    @Override
    public void showDetails(String callback, String name, String newName, String message) {
        // Update dialog: confirming goes through DownloadConfirmCallback with newName used as the
        // preference key to remove; cancelling does nothing.
        DialogHelper.showUpdate(this, callback, name, new DownloadConfirmCallback(this, message, newName), new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void showResult(boolean success, String message, String detail) {

    }

    @Override
    public void restore() {

    }


    /**
     * Maps rom_type to a platform label used only in the debug log; codes with no case keep
     * "jpush", so 8 gives "fcm" and 6 gives "jpush".
     */
    private String getPushPlatform(byte romType) {
        String platform = "jpush";
        switch (romType) {
            case 0:
                platform = "jpush";
                break;
            case 2:
                platform = "huawei";
                break;
            case 1:
                platform = "xiaomi";
                break;
            case 4:
                platform = "oppo";
                break;
            case 3:
                platform = "meizu";
                break;
            case 5:
                platform = "vivo";
                break;
            case 8:
                platform = "fcm";
                break;
        }
        return platform;
    }

}
