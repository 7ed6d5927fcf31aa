package com.melderel.zalteno_dongle.activity.fragment.v2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.bed.control.SleepReportPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import com.bed.common.util.JumpHelper;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.model.music.item.BannerItem;
import app.model.music.item.LoopBean;
import app.api.ValueHolder;
import app.dialog.span.SpanBuilder;
import app.dialog.span.TextPair;
import app.zalteno.common.view.KnowledgeView;
import app.presenter.music.MusicSearchListener;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.BaseFragment;
import com.melderel.zalteno_dongle.model.ShareBean;
import com.melderel.zalteno_dongle.util.banner.adapter.ImageAdapter;
import com.melderel.zalteno_dongle.util.banner.adapter.ImageNetAdapter;
import com.melderel.zalteno_dongle.util.image.RoundImageView;
import com.melderel.zalteno_dongle.util.js.KnowledgeScript;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.util.BannerUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

import org.greenrobot.eventbus.ThreadMode;

@SuppressLint({"ValidFragment", "NonConstantResourceId"})
@ContentView(R.layout.fragment_main3)
public class Main3Fragment extends BaseFragment implements MusicSearchListener, AppBarLayout.OnOffsetChangedListener, KnowledgeView,
    View.OnClickListener {

  // Starts as whatever newInstance received, is replaced by getContext() in onCreate and by the
  // activity in onViewCreated, and showDetails refetches it if it is still null.
  public Context context;

  public ImageView topImage;
  public AppBarLayout appBar;
  public View bgContent;
  public View openToolbar;
  public View openToolbarBg;
  public View closeToolbar;
  public View closeToolbarBg;
  public Banner banner;
  public RoundImageView noBannerImage;
  public TextView lookMoreText;
  public TextView punchText;
  public TextView punchResultText;
  public TextView punchTimeText;
  public TextView shareText;

  public RelativeLayout fastLayout;
  public RelativeLayout workRestLayout;
  public RelativeLayout musicLayout;
  public RelativeLayout snoreLayout;
  public RelativeLayout yogaLayout;

  public RelativeLayout restLengthLayout;
  public RelativeLayout snoreReportLayout;

  public RoundImageView punchClockBg;
  public LinearLayout punchTimeLayout;
  public LinearLayout restDurationLayout;
  public TextView finalRestText;

  // rest
  public TextView restLengthText;
  public TextView restTodayText;


  // snore report
  public TextView finalSnoreText;
  public TextView snoreMaxDbText;
  public TextView snoreMaxTimeText;
  public SleepReportPresenter presenter;


  // Seconds from AppUtils.currentTimeSeconds; onPause subtracts resumeTime from it to get the time
  // spent on this screen.
  public double pauseTime; // 暂停时的时间
  public double resumeTime; // 恢复时候的时间

  // The context stored here is overwritten in onCreate and onViewCreated, so it only matters for
  // code that runs before those callbacks.
  public static Main3Fragment newInstance(Context context) {
    Main3Fragment fragment = new Main3Fragment();
    fragment.context = context;
    return fragment;
  }

  @Override
  public void onClick(View v) {
    // Dispatches on the clicked view id: each case opens a screen or asks the presenter to act,
    // then reports an analytics event stamped with the current time; the work/rest tile is the
    // only case that reports nothing.
    switch (v.getId()) {
      case R.id.tv_look_more:
        ActivityNavigator.openKnowledge(getActivity());
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "Home_Article_More_Click");
        break;
      case R.id.tv_punch:
        // The guard is keyed on this view id, so a rapid second tap breaks out before both saving
        // the punch and reporting the click.
        if (FastClickGuard.isFastClickFor(R.id.tv_punch)) {
          break;
        }
        presenter.saveSleepDate();
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "Home_Clock_Click");
        break;
      case R.id.tv_share:
        presenter.requestMainInfo();
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "Home_ClockShare_Click");
        break;
      case R.id.rl_fast:
        ActivityNavigator.openExperience2(getActivity());
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "Home_SleepAssist_Click");
        break;

      case R.id.rl_work_rest:
        ActivityNavigator.openDiary(getActivity());
        break;
      case R.id.rl_yoga:
        ActivityNavigator.openYogaHelp(getActivity());
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "Home_SleepYoga_Click");
        break;
      case R.id.rl_music:
        ActivityNavigator.openMusic(getActivity());
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "Home_SleepMusic_Click");
        break;
      case R.id.rl_snore:
        presenter.refreshSleepMode();
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "Home_AntiSnore_Click");
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Takes the host context before the presenter is built, because the presenter is constructed
    // with it and with this fragment as its view.
    try {
      this.context = getContext();
    } catch (Exception e) {
      e.printStackTrace();
    }

    presenter = new SleepReportPresenter(getContext(), this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The presenter is released first; the WebView is stopped, emptied and destroyed in that
    // order, and nulling the field makes getWebView return null afterwards. If the view was never
    // created, the resulting exception is caught here.
    presenter.onDestroy();
    try {
      webView.stopLoading();
      webView.removeAllViews();
      webView.destroy();
      webView = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Pairs with addOnOffsetChangedListener in onViewCreated.
    appBar.removeOnOffsetChangedListener(this);
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    // AppBarLayout reports zero when fully expanded and negative values as it collapses, so the
    // absolute value runs from 0 up to the total scroll range.
    offset = Math.abs(offset);
    int total = appBarLayout.getTotalScrollRange();

    // The open toolbar stays visible until the bar is fully collapsed; only an offset equal to the
    // range swaps in the closed toolbar.
    if (offset < total) {
      openToolbar.setVisibility(View.VISIBLE);
      closeToolbar.setVisibility(View.GONE);
    } else {
      closeToolbar.setVisibility(View.VISIBLE);
      openToolbar.setVisibility(View.GONE);
    }

    // 根据偏移量设置bgContent背景色的透明度 (0-255)
    final int alpha = (int) ((float) offset / total * 255.0F);
    bgContent.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
  }

  @Override
  public void onPause() {
    super.onPause();
    // Reports the stay duration with three decimals; for example, resume at 100.0 and pause at
    // 112.3456 report "12.346".
    pauseTime = AppUtils.currentTimeSeconds();
    double result = pauseTime - resumeTime;
    AppUtils.reportStayEvent(context, String.format("%.3f", result), "Home_PageView_HomePage");
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeTime = AppUtils.currentTimeSeconds();
  }

  @Override
  public void onStart() {
    super.onStart();
    // 开始动画
    banner.start();
  }

  @Override
  public void onStop() {
    super.onStop();
    // 停止动画
    banner.stop();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Switches both the fragment and the presenter to the activity context, which the later Glide
    // and toast calls use.
    this.context = getActivity();
    presenter.setContext(getActivity());
    topImage = view.findViewById(R.id.ivMainTop);
    appBar = view.findViewById(R.id.app_bar);
    bgContent = view.findViewById(R.id.bg_content);
    openToolbar = view.findViewById(R.id.include_toolbar_open);
    openToolbarBg = view.findViewById(R.id.bg_toolbar_open);
    closeToolbar = view.findViewById(R.id.include_toolbar_close);
    closeToolbarBg = view.findViewById(R.id.bg_toolbar_close);
    banner = view.findViewById(R.id.banner_main);
    noBannerImage = view.findViewById(R.id.riv_no_banner);
    lookMoreText = view.findViewById(R.id.tv_look_more);
    punchText = view.findViewById(R.id.tv_punch);
    punchResultText = view.findViewById(R.id.tv_punch_text);
    punchTimeText = view.findViewById(R.id.tv_punch_time);
    shareText = view.findViewById(R.id.tv_share);

    fastLayout = view.findViewById(R.id.rl_fast);
    workRestLayout = view.findViewById(R.id.rl_work_rest);
    musicLayout = view.findViewById(R.id.rl_music);
    snoreLayout = view.findViewById(R.id.rl_snore);
    yogaLayout = view.findViewById(R.id.rl_yoga);
    // 显示打卡情况
    punchClockBg = view.findViewById(R.id.riv_bg_punch_clock);
    punchTimeLayout = view.findViewById(R.id.ll_punch_time);
    restDurationLayout = view.findViewById(R.id.llRestDuration);
    finalRestText = view.findViewById(R.id.tv_final_rest_desp);
    restLengthLayout = view.findViewById(R.id.rl_rest_length);
    restLengthText = view.findViewById(R.id.tv_rest_length);
    restTodayText = view.findViewById(R.id.tv_rest_today_duration);
    snoreReportLayout = view.findViewById(R.id.rl_snore_report);
    finalSnoreText = view.findViewById(R.id.tv_final_snore_desp);
    snoreMaxDbText = view.findViewById(R.id.tv_snore_max_db);
    snoreMaxTimeText = view.findViewById(R.id.tv_snore_max_time);


    // All eight click targets route into onClick above, and this fragment also follows the app bar
    // offset until onDestroy removes it.
    yogaLayout.setOnClickListener(this);
    snoreLayout.setOnClickListener(this);
    fastLayout.setOnClickListener(this);
    workRestLayout.setOnClickListener(this);
    musicLayout.setOnClickListener(this);
    punchText.setOnClickListener(this);
    shareText.setOnClickListener(this);
    lookMoreText.setOnClickListener(this);
    appBar.addOnOffsetChangedListener(this);
    // Runs last, after every view the page callbacks might touch has been bound.
    initWebView(view);
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void requestData(ValueHolder v) {
    presenter.onEvent(v);
  }

  // Exposed to page JavaScript under the name "knowledgeScript" and constructed with this
  // fragment.
  public KnowledgeScript knowledgeBridge;

  // Public, and also reached through the static getWebView from the anonymous and inner client
  // classes.
  public WebView webView;

  /**
   * 初始化WebView
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView(View view) {
    // The bridge is registered before any page loads, then the clients and settings are applied,
    // and the page is requested last.
    webView = view.findViewById(R.id.wv);
    knowledgeBridge = new KnowledgeScript(this);
    webView.addJavascriptInterface(knowledgeBridge, "knowledgeScript");

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Reveals the WebView at full progress; onPageFinished does the same, so whichever fires
        // first shows it.
        if (newProgress == 100) {
          getWebView(Main3Fragment.this).setVisibility(View.VISIBLE);

        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Only logs the title; the try also catches a null title, on which contains would throw.
        LogUtils.logDebug("ErrorerrorCodetitle" + title);

        // 根据标题判断 404/500 页面，暂未处理
        try {
          if (title.contains("404")) {
          }
          if (title.contains("500")) {

          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    webView.setWebViewClient(new MainWebViewClient());
    webView.setVerticalScrollBarEnabled(false);
    // A transparent background lets the fragment's own background show until the page paints.
    webView.setBackgroundColor(getResources().getColor(R.color.transparent));
    webView.setHorizontalScrollBarEnabled(false);
    WebSettings settings = webView.getSettings();
    // 设置webView加载中不用缓存
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setJavaScriptEnabled(true);
    // Single-column layout, zoom off and text zoom fixed at 100 percent keep the page from
    // following system font scaling; file and file-URL access are all turned off.
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportZoom(false);
    settings.setTextZoom(100);
    settings.setAllowFileAccess(false);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);

    // user_id comes from the "userid" preference (default -1) and phone from "user_account"
    // (default ""). The casts require the stored values to be an Integer and a String, or a
    // ClassCastException is thrown. For example, id 42 and account "abc" give the query
    // user_id=42&phone=abc.
    webView.loadUrl("https://knowledge.example/main_knowledge.html?user_id="
        + (int) SharedPrefs.get(getContext(), "userid", -1)
        + "&phone=" + (String) SharedPrefs.get(context, "user_account", ""));
  }


  // A non-static inner class, so it reaches the fragment through Main3Fragment.this.
  public class MainWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String s) {
      super.onPageFinished(view, s);
      getWebView(Main3Fragment.this).setVisibility(View.VISIBLE);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      try {
        //网络未连接
        if (WebViewClient.ERROR_HOST_LOOKUP == error.getErrorCode()) {
          return;

        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      int statusCode = errorResponse.getStatusCode();
      // 忽略子资源 favicon 的错误
      try {
        // Only failed favicon requests for sub-resources return early. getPath() may be null, and
        // the NullPointerException that follows is caught below.
        if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Any certificate error cancels the load, so such a page is never shown.
      handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Navigation within the knowledge site stays inside this WebView; other links open outside
      // the app. The request-based overload on newer platforms falls back to this method by default.
      AppUtils.loadOnSite(view, url, "knowledge.example");
      // Returning true stops the WebView from loading the URL itself, so every navigation goes
      // through loadOnSite.
      return true;
    }

    @Override
    @SuppressWarnings("Deprecated")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      try {
        // 仅处理 6.0 以下的版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          //网络未连接
          if (WebViewClient.ERROR_HOST_LOOKUP == errorCode) {
            return;

          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  // Used by the WebView clients to reach the field; it returns null after onDestroy.
  public static WebView getWebView(Main3Fragment fragment) {
    return fragment.webView;
  }


  @Override
  public void showAlbums(boolean isSuccess, List<BannerItem> banners) {
    // On success with an empty list, get(0) throws and the exception is caught, so the placeholder
    // and the existing adapter stay as they were.
    try {
      if (isSuccess) {
        LogUtils.logDebug(banners.get(0).toString());
        noBannerImage.setVisibility(View.GONE);

        List<BannerItem> datas = banners;
        // 设置数据
        banner.setAdapter(new ImageAdapter(datas))
            // 设置监听
            .setOnBannerListener((data, position) -> {
              // A global fast-click guard, not keyed on an id as the punch button is.
              if (FastClickGuard.isFastClick()) {
                return;
              }
              BannerItem banner = (BannerItem) data;
              int jumpType = banner.jumpType;
              // jumpType 0 opens the title as a web page; jumpType 1 splits the title on '+'. For
              // example, "A+B" jumps with value "A" and name "B", and "A" or "A+" (split drops the
              // trailing empty part) jumps with name "". "A+B+C" shows a toast, and any other
              // jumpType does nothing.
              if (jumpType == 0) {
                ActivityNavigator.openWebPage(getActivity(), banner.title, "");
              } else if (1 == jumpType) {
                String[] t = banner.title.split("\\+");
                if (t.length == 2) {
                  String v = t[0];
                  String n = t[1];
                  JumpHelper.jump(context, v, n, 0);
                } else if (1 == t.length) {
                  String v = t[0];
                  String n = "";
                  JumpHelper.jump(context, v, n, 0);

                } else {
                  AppUtils.showCenterToast(getContext(), "null");
                }
              }

            })
            // 设置指示器
            .setIndicator(new RectangleIndicator(getContext()))
            .setIndicatorSelectedWidth((int) BannerUtils.dp2px(8))
            .setIndicatorNormalWidth((int) BannerUtils.dp2px(4))
            .setIndicatorSpace((int) BannerUtils.dp2px(4))
            .setIndicatorSelectedColorRes(R.color.bga_point_select)
            .setIndicatorNormalColorRes(R.color.bga_point_unselect)
            .setIndicatorHeight((int) BannerUtils.dp2px(4))
            .setIndicatorRadius((int) BannerUtils.dp2px(2));
      } else {
        // A failed load shows the placeholder only when the carousel has no items yet, so earlier
        // content stays on screen.
        if (null == banner || null == banner.getAdapter() || 0 == banner.getAdapter().getItemCount()) {
          noBannerImage.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  @Override
  public void share(ShareBean shareBean) {
  }


  @Override
  public void showPair(String url, String text) {
    ActivityNavigator.openUrl(getActivity(), url, text);

  }

  @Override
  public void showPair2(String url, String text) {
    ActivityNavigator.openWebPage(getActivity(), url, text);

  }

  @Override
  public void jumpTo(String value, String name) {
    JumpHelper.jump(getContext(), value, name, 0);
  }

  @Override
  public void setCount(int state) {
    if (state == 0) {
      ActivityNavigator.openSnoreSleeping(getActivity());
    } else if (state == 1) {
      ActivityNavigator.openSnoreStepOne(getActivity());
    } else if (state == 2 || state == 3) {
      ActivityNavigator.openSnoreStepTwo(getActivity(), false);
    }
  }

  @Override
  public void openDetail(String url) {
    LogUtils.logDebug("+h5 :url= " + url);
    ActivityNavigator.openHelpSleepDetail(getActivity(), url, getResources().getString(R.string.small_knowledge));
  }

  /**
   * 显示网络轮播数据
   *
   * @param isSuccess
   * @param songs
   */
  @Override
  public void showSongs(boolean isSuccess, List<LoopBean> songs) {
    try {
      if (isSuccess) {
        // An empty list on success throws here and is caught, leaving the carousel and placeholder
        // unchanged.
        LogUtils.logDebug("banner first=" + songs.get(0).toString());
        noBannerImage.setVisibility(View.GONE);

        List<LoopBean> datas = songs;
        // 设置数据
        banner.setAdapter(new ImageNetAdapter(datas))
            // 设置监听
            .setOnBannerListener((data, position) -> {
              // The presenter handles the click. The item is then cast to LoopBean, which holds
              // because the adapter is built from the LoopBean list, and its name is sent as the
              // event label.
              presenter.onBannerClicked(data, position);

              LoopBean bean = (LoopBean) data;
              String label = bean.name;
              AppUtils.reportClickEvent(context, AppUtils.getCurrentTime(), label, "Home_Banner_Click");
            })
            // 设置指示器
            .setIndicator(new RectangleIndicator(getContext()))
            .setIndicatorSelectedWidth((int) BannerUtils.dp2px(8))
            .setIndicatorNormalWidth((int) BannerUtils.dp2px(4))
            .setIndicatorSelectedColorRes(R.color.bga_point_select)
            .setIndicatorNormalColorRes(R.color.bga_point_unselect)
            .setIndicatorHeight((int) BannerUtils.dp2px(4))
            .setIndicatorRadius((int) BannerUtils.dp2px(2));
      } else {
        if (null == banner || null == banner.getAdapter() || 0 == banner.getAdapter().getItemCount()) {
          noBannerImage.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 更新当前按钮的状态
   *
   * @param wake
   */
  @Override
  public void setEnabledFlag(boolean wake) {
    try {
      // The "_1" image is the not-yet-punched variant, the same one showResult uses when
      // hasClocked is false. Only a missing resource is caught here.
      Glide.with(getActivity()).load(wake ? R.mipmap.bg_main_wake_1 : R.mipmap.bg_main_sleep_1).into(punchClockBg);
      punchText.setText(getResources().getString(wake ? R.string.wake_punch : R.string.sleep_punch));
      punchResultText.setText(getResources().getString(wake ? R.string.wake_punch_success : R.string.sleep_punch_success));

    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

  }

  /**
   * 显示主界面的打卡数据
   *
   * @param wake       状态
   * @param hasClocked 是否打卡了
   * @param clockTime  打卡时间
   */
  @Override
  public void showResult(boolean wake, boolean hasClocked, String clockTime) {
    try {
      if (hasClocked) {
        // The "_2" images mark a completed punch; the wake or sleep flavour follows the wake flag,
        // as in setEnabledFlag.
        Glide.with(getActivity()).load(wake ? R.mipmap.bg_main_wake_2 : R.mipmap.bg_main_sleep_2).into(punchClockBg);

      } else {
        Glide.with(getActivity()).load(wake ? R.mipmap.bg_main_wake_1 : R.mipmap.bg_main_sleep_1).into(punchClockBg);

      }
      // Spaces out the separator, so "07:30" is shown as "07 : 30".
      punchTimeText.setText(clockTime.replace(":", " : "));
      // INVISIBLE rather than GONE keeps both views' space, so swapping the time row and the punch
      // button does not shift the card.
      punchTimeLayout.setVisibility(hasClocked ? View.VISIBLE : View.INVISIBLE);
      punchText.setVisibility(hasClocked ? View.INVISIBLE : View.VISIBLE);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void showText(String msg) {
    AppUtils.showCenterToast(context, msg);
  }

  @Override
  public void showDetails(boolean hasSleep, String todayDuration, boolean showRestDuration, String dayDuration, String finalRestDesp) {
    try {
      // Covers a call that arrives before onCreate or onViewCreated has set the context.
      if (null == context) {
        context = getContext();
      }

      //是否有休息数据
      if (hasSleep) {
        // 总休息时长
        restTodayText.setText(todayDuration);
        finalRestText.setVisibility(View.INVISIBLE);
        restLengthLayout.setVisibility(View.VISIBLE);

        // 上一次休息时长
        TextPair data = new TextPair("", context.getResources().getString(R.string.main_duration_item_1),
            dayDuration, getResources().getString(R.string.hour),
            finalRestDesp, getResources().getString(R.string.minute));

        SpannableStringBuilder totalBuilder = new SpannableStringBuilder(data.joinPairs());
        LogUtils.logDebug("+++" + data.joinPairs());
        LogUtils.logDebug("+++" + data.middlePairsLength());
        LogUtils.logDebug("+++" + data.tailLength());

        restLengthText.setText(new SpanBuilder(totalBuilder)
            .absoluteSizeDp(getContext(), data.headPairLength(), data.headPairLength() + data.middleLength(), 22)
            .absoluteSizeDp(getContext(), data.middlePairsLength(), data.middlePairsLength() + data.tailLength(), 22)
            .foregroundColor(getContext(), data.headPairLength(), data.headPairLength() + data.middleLength(), context.getResources().getColor(R.color.tv_rest_Length))
            .foregroundColor(getContext(), data.middlePairsLength(), data.middlePairsLength() + data.tailLength(), context.getResources().getColor(R.color.tv_rest_Length))
            .getSpannable());

      } else {
        // With no rest data, the description text replaces the rest-length block, again keeping
        // its space.
        finalRestText.setVisibility(View.VISIBLE);
        restLengthLayout.setVisibility(View.INVISIBLE);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      //是否有上一次休息记录
      restDurationLayout.setVisibility(showRestDuration ? View.VISIBLE : View.INVISIBLE);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 显示打鼾数据
   *
   * @param hasSnore         是否打鼾
   * @param maxVolume        最大音量
   * @param maxSnoreDuration 最长打鼾时间
   */
  @Override
  public void setRange(boolean hasSnore, int maxVolume, int maxSnoreDuration) {
    try {
      // The span range from 0 to headLength covers the number that comes first. For example,
      // 65 gives a length of 2.
      TextPair data = new TextPair(String.valueOf(maxVolume), getResources().getString(R.string.volumn));

      SpannableStringBuilder snoreBuilder = new SpannableStringBuilder(data.joinPairs());
      snoreMaxDbText.setText(new SpanBuilder(snoreBuilder)
          .absoluteSizeDp(getContext(), 0, data.headLength(), 22)
          .foregroundColor(getContext(), 0, data.headLength(), context.getResources().getColor(R.color.tv_rest_Length))
          .getSpannable());

      // Reuses the same span pattern for the longest snore duration with a minute unit. Both texts
      // are filled even when hasSnore is false, and the visibility swap below then hides them.
      data = new TextPair(String.valueOf(maxSnoreDuration), getResources().getString(R.string.minute));

      snoreBuilder = new SpannableStringBuilder(data.joinPairs());
      snoreMaxTimeText.setText(new SpanBuilder(snoreBuilder)
          .absoluteSizeDp(getContext(), 0, data.headLength(), 22)
          .foregroundColor(getContext(), 0, data.headLength(), context.getResources().getColor(R.color.tv_rest_Length))
          .getSpannable());


      // Exactly one of the "no snore" text and the snore report block is visible.
      finalSnoreText.setVisibility(hasSnore ? View.INVISIBLE : View.VISIBLE);
      snoreReportLayout.setVisibility(hasSnore ? View.VISIBLE : View.INVISIBLE);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
