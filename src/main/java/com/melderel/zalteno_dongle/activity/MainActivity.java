/*
 * Hosts the main screen: a three-tab pager (home, remote, person) whose tab bar, status-bar
 * styling and page switches are driven from here, while MainPresenter and BedSocketClient do the
 * work behind the MainCallbacks and ShareCallbacks calls. onCreate builds both presenters, the
 * fragments and the tab listeners, and registers a Wi-Fi broadcast receiver. onResume re-checks
 * the socket login and, on the first resume only, handles the launch intent and the
 * notification-open report. EventBus events always go to BedSocketClient but reach MainPresenter
 * only between onResume and onPause. Connectivity transitions are tracked in mFlagNetConn, and
 * onDestroy tears down the refresh task, socket, receiver, share API, snore service and audio
 * player.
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

import app.bed.presenter.BedSocketClient;
import app.bed.presenter.MainPresenter;
import app.badge.ActivityNavigator;
import app.badge.ActivityStatusBar;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.LogUtils;
import app.api.SleepRequests;
import app.api.ValueHolder;
import c.d0.a.f.wifi.WifiStateReceiver;
import app.bed.core.view.MainCallbacks;
import app.bed.core.share.ShareCallbacks;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lzx.starrysky.StarrySky;

import cn.jpush.android.api.JPushInterface;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Main3Fragment;
import com.melderel.zalteno_dongle.activity.fragment.v2.MyFragment2;
import com.melderel.zalteno_dongle.activity.fragment.v2.remote2.CtrlFragment2;
import com.melderel.zalteno_dongle.activity.v1.MainBaseActivity;
import com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2;
import com.melderel.zalteno_dongle.util.viewpager.NoScrollViewPager;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_main3)
public class MainActivity extends MainBaseActivity implements MainCallbacks, ShareCallbacks {


    /**
     * Handles login name, failed reports, notifications, sharing and permissions; it is created in
     * onCreate before any listener or lifecycle callback can call it.
     */
    public MainPresenter presenter;
    /**
     * Socket side: opened through requestConnect, fed every EventBus event in requestData, checked
     * on each onResume and disconnected in onDestroy.
     */
    public BedSocketClient dataPresenter;

    // ======================= UI =======================



    @ViewInject(R.id.vp)
    public NoScrollViewPager viewPager;
    /**
     * Built once in initFragments over the fragments list and the titles array.
     */
    public MainPagerAdapter pagerAdapter;

    @ViewInject(R.id.ll_fullscreen)
    public LinearLayout fullscreenLayout;

    @ViewInject(R.id.cl_share)
    public ConstraintLayout shareLayout;


    @ViewInject(R.id.ll_home)
    public LinearLayout homeLayout;
    @ViewInject(R.id.ll_remote)
    public LinearLayout remoteLayout;
    @ViewInject(R.id.ll_person)
    public LinearLayout personLayout;

    @ViewInject(R.id.iv_home)
    public ImageView homeIcon;
    @ViewInject(R.id.iv_remote)
    public ImageView remoteIcon;
    @ViewInject(R.id.iv_person)
    public ImageView personIcon;
    @ViewInject(R.id.tv_home)
    public TextView homeText;
    @ViewInject(R.id.tv_remote)
    public TextView remoteText;
    @ViewInject(R.id.tv_person)
    public TextView personText;


    /**
     * Tab labels copied from the three tab TextViews in initTabListeners; getPageTitle indexes
     * this directly, so positions must stay in 0–2.
     */
    public String[] titles = new String[3];

    /**
     * Receives network-state and Wi-Fi-state broadcasts; registered in registerNetworkReceiver and
     * unregistered in onDestroy.
     */
    public WifiStateReceiver myReceiver = new WifiStateReceiver();
    public LocalBroadcastManager broadcastManager;



    /**
     * Pages in tab order: 0 home, 1 remote, 2 person. That order must match updateTabIcons,
     * switchPage's 0–2 range and titles.
     */
    public ArrayList<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
    /**
     * Holds only the most recent spinner created by showProgress.
     */
    public KProgressHUD hud;




    /**
     * True between onResume and onPause; it decides whether EventBus events reach MainPresenter.
     */
    public boolean openedStatus = false;
    /**
     * Last seen connectivity state. Because it starts at true, the first online check does
     * nothing, while the first offline check posts the offline event.
     */
    public boolean mFlagNetConn = true;


    /**
     * Order matters here: both presenters exist before the fragments and listeners that may call
     * back into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MainPresenter(this, this);
        dataPresenter = new BedSocketClient(this, this);

        ActivityStatusBar.setStatusBar(this, null);


        //本地UI事件监听
        initFragments();
        initTabListeners();

        registerNetworkReceiver();

        checkNotificationEnabled();

        JPushInterface.getRegistrationID(this);

        //加载本地缓存的失败数据
        presenter.loadFailReports();

    }


    //检查通知状态
    private void checkNotificationEnabled() {
        try {
            int status = JPushInterface.isNotificationEnabled(this);
            // Only a status of exactly 0 prompts for permission; any other value is ignored.
            if (status == 0) {
                DialogHelper.checkNotificationPermission(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //通知点击上报
    private void handleNotificationOpened() {
        try {
            LogUtils.logInfoTagged("TAG", "用户点击打开了通知");
            // The intent's data URI is tried first, then the JMessageExtra extra if the URI is
            // absent or empty.
            String data = null;
            if (getIntent().getData() != null) {
                data = getIntent().getData().toString();
            }
            if (TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
                data = getIntent().getExtras().getString("JMessageExtra");
            }
            LogUtils.logErrorTagged("TAG", "msg content is " + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject jb = new JSONObject(data);
                // optString and optInt fall back to defaults when keys are missing, and rom_type
                // is narrowed to a byte; for example {"msg_id":"m1","rom_type":2} reports m1 with
                // 2.
                JPushInterface.reportNotificationOpened(this, jb.optString("msg_id"),
                        (byte) jb.optInt("rom_type"));
            } catch (JSONException e) {
                LogUtils.logErrorTagged("TAG", "parse notification error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The later teardown steps each sit in their own try, so a failure in one, such as a receiver
     * that is already unregistered, still lets the rest run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending refreshTask so that checkNetworkState cannot run against a destroyed
        // activity.
        handler.removeCallbacks(refreshTask);
        dataPresenter.disconnect();
        presenter.onDestroy();


        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            UMShareAPI.get(this).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The snore service is stopped only when it is running, matched by its fully qualified
            // class name; renaming that class requires updating this string.
            if (AppUtils.isServiceRunning(this,
                    "com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2")) {
                Intent intent = new Intent(this, SnoreAndDurationService2.class);
                stopService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Playback is stopped before the player is released.
            StarrySky.with().stopMusic();
            StarrySky.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initLayout() {

    }

    /**
     * Sends the user to the home screen instead of finishing, so pressing back on the main screen
     * leaves this activity and its socket alive in the background.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both connection states re-run checkNetworkState, which reads connectivity itself rather than
     * using isOnline.
     */
    @Override
    public void setConnected(boolean isOnline) {
        if (isOnline) {
            checkNetworkState();
        } else {
            checkNetworkState();
        }
    }

    //网络：状态
    private void checkNetworkState() {
        // Online requires both AppUtils checks to pass; failing either one counts as offline.
        if (AppUtils.isWifiConnected(this)
                && AppUtils.isNetworkAvailable(this)) {
            // Edge-triggered, acting only when the state flips. Example: the flag is true and
            // Wi-Fi drops, so the flag goes false and event 155 is posted once. Further offline
            // checks do nothing until Wi-Fi returns, when the flag goes true and the login name is
            // refreshed.
            if (!mFlagNetConn) {

                mFlagNetConn = true;

                presenter.refreshLoginName();
            }
        } else {
            if (mFlagNetConn) {
                mFlagNetConn = false;

                AppUtils.postEventMessage(155, 0, "");
            }
        }
    }

    /**
     * Page 0 gets a white status bar fitted to system windows with automatic dark text; other
     * pages get a transparent bar with light text and no fitting. Only page 0 also refreshes the
     * login name, so this runs on every switch to home and on each resume while home is showing.
     */
    private void applyImmersionBar(int page) {
        if (0 != page) {//（除首页）其他页面的颜色控制


            LogUtils.logDebug("Set immersionbar white text");
            ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.transparent).statusBarDarkFont(false).autoStatusBarDarkModeEnable(false).navigationBarDarkIcon(true).navigationBarColor(R.color.white)
                    .init();
            // The font-colour call is separate, so a failure there is logged without undoing the
            // first init.
            try {
                ImmersionBar.with(this).flymeOSStatusBarFontColor(R.color.white).init();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            LogUtils.logDebug("Set immersionbar black text");
            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).autoStatusBarDarkModeEnable(true, 0.2F).navigationBarDarkIcon(true).navigationBarColor(R.color.white)
                    .init();
            try {
                ImmersionBar.with(this).flymeOSStatusBarFontColor(R.color.black).init();
            } catch (Exception e) {
                e.printStackTrace();
            }

            presenter.refreshLoginName();
        }
    }

    //初始化fragment
    private void initFragments() {
        // The size check makes a second call a no-op instead of adding duplicate pages.
        try {
            if (fragments == null) {
                fragments = new ArrayList<>();
            }

            if (fragments.size() == 0) {
                fragments.add(Main3Fragment.newInstance(this));
                fragments.add(CtrlFragment2.newInstance(this));
                fragments.add(MyFragment2.newInstance(this));
                pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);

                // A limit of 2 keeps both neighbours of any page, so all three fragments stay
                // created while switching tabs.
                viewPager.setOffscreenPageLimit(2);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化监听
    private void initTabListeners() {

        // Titles are read from the tab labels, so getPageTitle matches what the tab bar shows.
        try {
            titles[0] = homeText.getText().toString();
            titles[1] = remoteText.getText().toString();
            titles[2] = personText.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Tab clicks only change the pager item; icon, text and bar updates happen in
            // onPageSelected.
            homeLayout.setOnClickListener((v) -> {
                try {
                    LogUtils.logDebug("changge home onChecked");
                    viewPager.setCurrentItem(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            remoteLayout.setOnClickListener((v) -> {
                try {
                    LogUtils.logDebug("changge llRemote onChecked");
                    viewPager.setCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The remote and person tabs also submit an open event, even if that tab is
                // already selected or setCurrentItem threw; the home tab submits none.
                SleepRequests.submitClassification(this, "界面打开", "遥控", "", "");
            });
            personLayout.setOnClickListener((v) -> {
                try {
                    LogUtils.logDebug("changge llPerson onChecked");
                    viewPager.setCurrentItem(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SleepRequests.submitClassification(this, "界面打开", "我的", "", "");
            });

            viewPager.setNoScroll(true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int page) {
                    LogUtils.logDebug("changge onPageSelected");


                    // Icons are updated first, then the bar styling, which for page 0 also
                    // triggers a login-name refresh.
                    updateTabIcons(page);
                    applyImmersionBar(page);
                    // Entering the remote tab (page 1) sends a ValueHolder with code 253 through
                    // EventBus.
                    if (1 == page) {
                        LogUtils.logDebug("==send==");
                        EventBus.getDefault().post(new ValueHolder(253, 0, ""));
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });


            // 状态栏透明和间距处理

            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).autoStatusBarDarkModeEnable(true, 0.2F).navigationBarDarkIcon(true)
                    .navigationBarColor(R.color.white).init();

            // Starts on the home tab.
            viewPager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("ResourceType")
    private void updateTabIcons(int pos) {
        switch (pos) {
            case 0:
                //首页
                homeIcon.setImageResource(R.mipmap.icon_main_3_home_select);
                remoteIcon.setImageResource(R.mipmap.icon_main_3_remote_unselect);
                personIcon.setImageResource(R.mipmap.icon_main_3_person_unselect);
                homeText.setSelected(true);
                remoteText.setSelected(false);
                personText.setSelected(false);
                break;
            case 1:
                //遥控

                homeIcon.setImageResource(R.mipmap.icon_main_3_home_unselect);
                remoteIcon.setImageResource(R.mipmap.icon_main_3_remote_select);
                personIcon.setImageResource(R.mipmap.icon_main_3_person_unselect);
                homeText.setSelected(false);
                remoteText.setSelected(true);
                personText.setSelected(false);
                break;
            case 2:
                //我的
                homeIcon.setImageResource(R.mipmap.icon_main_3_home_unselect);
                remoteIcon.setImageResource(R.mipmap.icon_main_3_remote_unselect);
                personIcon.setImageResource(R.mipmap.icon_main_3_person_select);
                homeText.setSelected(false);
                remoteText.setSelected(false);
                personText.setSelected(true);
                break;
        }
    }

    /**
     * Clearing openedStatus stops EventBus events from reaching MainPresenter while paused, and
     * any spinner that is showing is dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();

        openedStatus = false;
        dismissProgress();
    }

    /**
     * Only dismisses the share sheet; it is called after a share target is picked.
     */
    @Override
    public void clearCache() {

        DialogHelper.dismissShareSheet();
    }


    /**
     * Listens for both network-state and Wi-Fi-enable changes.
     */
    public void registerNetworkReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered with the context, so the system's Wi-Fi broadcasts reach myReceiver;
        // unregistered in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Shows the message as a bottom toast, the same way showMessage does.
     */
    public void onDeviceMessage(String message) {
        AppUtils.showBottomToast(this, message);
    }


    /**
     * The socket login check and notification clearing run on every resume. The launch intent and
     * the notification-open report are handled only on the first resume, because later intents
     * arrive through onNewIntent.
     */
    @Override
    public void onResume() {
        super.onResume();


        dataPresenter.checkWifiAndLogin();


        presenter.clearNotifications();

        if (firstResume) {
            LogUtils.logDebug("++++++onResume" + (this.getIntent() == null));
            handleIntent(this.getIntent());
            handleNotificationOpened();
            firstResume = false;
        }
        openedStatus = true;


        // Reapplies the bar style for whichever tab is showing, which also refreshes the login
        // name when that tab is home.
        applyImmersionBar(viewPager.getCurrentItem());


    }


    /**
     * Handles the new intent directly without replacing getIntent(), so getIntent() still returns
     * the original launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logDebug("++++++onNewIntent" + (this.getIntent() == null));
        handleIntent(intent);

    }

    /**
     * Guards the one-time intent and notification handling in onResume.
     */
    public boolean firstResume = true;

    @Override
    public void onStop() {
        super.onStop();

    }



    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one; the socket opens 100 ms later.
     */
    @Override
    public void requestConnect(String data) {
        Handler handler = new Handler();
        handler.postDelayed(() -> dataPresenter.openSocket(data), 100);
    }

    /**
     * EventBus delivers on the main thread. The socket client sees every event, and the presenter
     * sees one only while openedStatus is true.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder message) {
        dataPresenter.handleEvent(message);
        if (openedStatus) {
            presenter.onEvent(message);
        }

    }

    /**
     * Uses the same presenter gating as requestData, without forwarding to the socket client.
     */
    private void handleSplashTips(ValueHolder message) {
        if (openedStatus) {
            presenter.onEvent(message);
        }
    }


    /**
     * Forwards only the request code and the results to the presenter; the permission names are
     * not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, grantResults);
    }


    /**
     * Bound to the main looper, so refreshTask runs on the UI thread no matter which thread calls
     * scheduleRefresh.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so that onDestroy can remove every pending post of it.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            checkNetworkState();
        }
    };

    /**
     * Each call queues another check 500 ms later; calls made in quick succession are not merged.
     */
    @Override
    public void scheduleRefresh() {
        try {
            handler.postDelayed(refreshTask, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pages and titles from the activity's fields, so both must be filled before the adapter
     * is set on the pager.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches resumed;
         * offscreen pages stop at started.
         */
        @SuppressLint("WrongConstant")
        public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * A fun extra selects a tab first. Then exactly one payload branch runs, checked in this
     * order: aim, JMessageExtra, then the data URI.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra("fun")) {
            LogUtils.logDebug("++++fun" + intent.getIntExtra("fun", -1));
            // A missing value defaults to -1, which switchPage's range check rejects.
            switchPage(intent.getIntExtra("fun", -1));
        }
        if (intent.getStringExtra("aim") != null) {
            try {
                JSONObject jb = null;
                // aim must be a JSON object with title and content; a missing key throws
                // JSONException, which is logged and skips the report.
                jb = new JSONObject(intent.getStringExtra("aim"));
                AppUtils.reportPushEvent(this, jb.getString("title"), jb.getString("content"),
                        AppUtils.getCurrentTime(), "Information_SleepTime_Click");
                LogUtils.logDebug("aim+++=" + jb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intent.hasExtra("JMessageExtra")) {

            try {
                LogUtils.logDebug("+++++1");
                JsonObject jb = new Gson().fromJson(intent.getExtras().getString("JMessageExtra"),
                        JsonObject.class);
                // Gson returns null for null input, hence this check before notifying the
                // presenter.
                if (jb != null) {
                    presenter.onNotificationMessage(jb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                LogUtils.logDebug("+++++2");
                String data = intent.getDataString();

                if (data != null) {
                    LogUtils.logVerbose("+++++++++++++++++++" + data);

                    // The data URI string itself is parsed as JSON; data that is not JSON throws
                    // and is logged.
                    JsonObject jb = new Gson().fromJson(data, JsonObject.class);

                    presenter.onNotificationMessage(jb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Accepts only 0–2. Icons are updated here as well as in onPageSelected, so the tab bar is set
     * even if no page-selected callback follows.
     */
    @Override
    public void switchPage(int index) {
        try {
            LogUtils.logDebug("+++changepage" + index);
            if (index > -1 && index < 3) {
                updateTabIcons(index);
                viewPager.setCurrentItem(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    @Deprecated
    public void onNetworkToggle(boolean status) {
    }

    /**
     * The popup cannot be dismissed by touching outside or pressing back. Only the confirm view
     * acts: it wipes app data and opens login as a new task.
     */
    @Override
    public void showLoginExpiredDialog() {
        XPopup.Builder popupBuilder = new XPopup.Builder(this);
        popupBuilder.dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示",
                        "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定",
                        (v) -> {
                            if (v.getId() == R.id.tvConfirm) {
                                AppUtils.clearAppData(this);
                                ActivityNavigator.openLoginClearTask(this);
                            }
                        }))
                .show();
    }


    //注销登录通知
    @Override
    public void onSessionCleared() {
        AppUtils.postEventMessage(156, 0, "");

    }


    @Override
    public void onLoginStateChanged(String account) {

    }

    @Override
    public void onRemoteStart() {
        AppUtils.postEventMessage(157, 0, "");

    }

    /**
     * Triggers the presenter's daily share.
     */
    @Override
    public void stopMonitoring() {
        presenter.shareDaily();
    }

    @Override
    public void openSettings() {
        ActivityNavigator.openAllBeds(this);
    }

    @Override
    public void openSystemSettings() {
        ActivityNavigator.openConnectOne(this);
    }

    @Override
    public void openPermissionSettings() {
        ActivityNavigator.openSleep2(this);
    }


    @Override
    public void showMessage(String message) {

        AppUtils.showBottomToast(this, message);
    }


    /**
     * Picking a target shares the given view as an image through the presenter, then closes the
     * sheet through clearCache.
     */
    @Override
    public void showShareDialog(boolean hasSleepData, String title, String summary) {
        DialogHelper.showShareSheet(this, hasSleepData, title, summary,
                new DialogHelper.ShareTargetListener() {
                    @Override
                    public void onShareTarget(SHARE_MEDIA shareMedia, View bitmap) {
                        presenter.shareImage(shareMedia, bitmap);
                        clearCache();
                    }
                });
    }

    /**
     * Every call builds a new HUD and overwrites hud, so an earlier spinner that is still showing
     * can no longer be reached by dismissProgress.
     */
    @Override
    public void showProgress() {
        try {
            hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
            hud.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissProgress() {

        try {
            if (hud != null) {
                hud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm goes to WifiCheckCallback with the url and prefKey; the cancel listener does
     * nothing.
     */
    @Override
    public void showUpdateDialog(String version, String changeLog, String prefKey, String url) {

        DialogHelper.showUpdate(this, version, changeLog,
                new WifiCheckCallback(this, url, prefKey), new DialogHelper.CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }


    /**
     * Shows a share card whose click opens the full share sheet with the same arguments.
     */
    @Override
    public void showRetryDialog(boolean hasSleepData, String title, String summary) {

        DialogHelper.showShareCard(this, hasSleepData, title, summary,
                new DialogHelper.ViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog(hasSleepData, title, summary);
                    }
                });

    }


    /**
     * Info dialog titled with the version; its confirm listener does nothing.
     */
    @Override
    public void showVersionUpdateDialog(String version, String changeLog) {

        DialogHelper.showInfoSingleNew(this, version + "版本更新说明",
                changeLog, "我知道啦", new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
    }

    @Override
    public void showWifiAction(String action) {
        try {
            AppUtils.showCenterToast(this, action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 推送的渠道名称
    private String getPushChannelName(byte platform) {
        String push_channel_device = "jpush";//默认是jpush
        switch (platform) {
            case 1://小米
                push_channel_device = "xiaomi";
                break;
            case 2://华为
                push_channel_device = "huawei";
                break;
            case 8://fcm
                push_channel_device = "fcm";
                break;
            case 3://魅族
                push_channel_device = "meizu";
                break;
            case 5://vivo
                push_channel_device = "vivo";
                break;
            case 4://OPPO
                push_channel_device = "oppo";
                break;
        }
        return push_channel_device;
    }

    /**
     * Reports the given id and message as a push event with the current time and a fixed event
     * name.
     */
    @Override
    @Deprecated
    public void onSleepReport(String reportId, String message) {
        AppUtils.reportPushEvent(this, reportId, message,
                AppUtils.getCurrentTime(), "Information_SleepTime_Click");
    }


}
