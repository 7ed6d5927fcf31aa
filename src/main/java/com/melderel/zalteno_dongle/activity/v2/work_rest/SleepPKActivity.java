/*
 * Shows a weekly PK comparison for the seven days ending on the date passed as the "date" intent
 * extra. onCreate draws placeholder values, fills the range label and sends
 * SleepRequests.getPkResult with the stored login name. The reply comes back through requestData,
 * where code 196 fills in the beat percentage, the average duration and the three day counts with
 * their circle progress bars. Sharing draws the whole layout into a PNG, saves it through
 * ImageUtils and sends it with a line of text through the share library's ShareAction.
 * setLinearShare swaps the share button for the llScan area while the image is taken and switches
 * back when the board or the share ends.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.ImageUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.presenter.device.ListenerMarker;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.ui.CircleProgress;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.format.DateTimeFormat;

/**
 * @Description:作息Pk
 */
@ContentView(R.layout.activity_sleep_p_k)
@SuppressLint("NonConstantResourceId")
public class SleepPKActivity extends Base2Activity implements ListenerMarker {

    /**
     * Root layout of the result; sharePK draws this view into the shared image.
     */
    @ViewInject(R.id.clPK)
    public ConstraintLayout clPK;
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar21;
    @ViewInject(R.id.ivShare)
    public ImageView ivShare;
    @ViewInject(R.id.tv_avg_time)
    public TextView tvAvgTime;
    @ViewInject(R.id.tv_days)
    public TextView tvDays;
    @ViewInject(R.id.tv_beat_num)
    public TextView tvBeatNum;
    @ViewInject(R.id.tv_debt_days)
    public TextView tvDebtDays;
    @ViewInject(R.id.tv_enough_days)
    public TextView tvEnoughDays;
    @ViewInject(R.id.tv_much_days)
    public TextView tvMuchDays;
    @ViewInject(R.id.cp_debt)
    public CircleProgress cpDebt;
    @ViewInject(R.id.cp_enough)
    public CircleProgress cpEnough;
    @ViewInject(R.id.cp_much)
    public CircleProgress cpMuch;
    /**
     * Shown only while sharing, in place of the share button, so it appears in the captured image.
     */
    @ViewInject(R.id.llScan)
    public LinearLayout llScan;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar21.setNavigationIcon(R.mipmap.icon_back);
        toolbar21.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.finishActivity(SleepPKActivity.this);
            }
        });
        // Placeholders come first, so the screen shows zero values and a sample range until the
        // reply arrives.
        initView();
        LogUtils.logDebug("+++开始加载数据");
        String startTime = getIntent().getStringExtra("date");
        // If StringUtils.isEmpty(startTime) holds, only a toast is shown. No request is sent and the range set in
        // initView stays.
        if (StringUtils.isEmpty(startTime)) {
            showMessage("PK日期异常，请尝试重新进入");
        } else {
            // Expects a yyyy-MM-dd string; showDays catches a parse failure and leaves the
            // placeholder range, but the request below is still sent with the raw value.
            showDays(startTime);
            // The login name falls back to an empty string when none is stored; the reply arrives
            // in requestData with code 196.
            SleepRequests.getPkResult(this, (String) SharedPrefs.get(this, "loginname", ""), 0, startTime);
        }
        // Starts in the normal state: back icon and share button shown, llScan hidden.
        setLinearShare(true);
    }

    //初始化数据
    private void initView() {
        initProgress();
        setAverageTime(0, 0);
        tvDays.setText("2020-01-01~2020-01-07");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestData(ValueHolder valueHolder) {
        super.requestData(valueHolder);
        // Only code 196 is handled here; other codes get only the base class call above.
        switch (valueHolder.getCode()) {
            case 196:
                handleTipResult(valueHolder);
                break;
        }
    }

    private void showMessage(String msg) {
        AppUtils.showBottomToast(this, msg);
    }

    //信息提示处理
    private void handleTipResult(ValueHolder valueHolder) {
        try {
            // A count of 0 means the data is the result JSON; any other count means the data is a
            // message string, which is shown as a toast.
            if (valueHolder.getCount() == 0) {
                JSONObject jsonObject = new JSONObject((String) valueHolder.getData());
                //打败了多少用户
                int i = jsonObject.getInt("PK_result");
                showBeatNum(i);
                //周统计数据
                JSONObject statistical = jsonObject.getJSONObject("statistical");
                //平均时长
                try {
                    // Average is in minutes: 450 gives 7 hours and 30 minutes. If the key is
                    // missing, only the duration keeps its placeholder and the day counts below
                    // are still read.
                    int average = statistical.getInt("average");
                    setAverageTime(average / 60, average % 60);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //欠债不足
                int insufficient = statistical.getInt("insufficient");
                //充足
                int sufficient = statistical.getInt("sufficient");
                //过度
                int much = statistical.getInt("much");

                // Reached only when all three counts were read; if one is missing, control jumps
                // to the outer catch and the counts and bars stay untouched.
                setNumberOfDays(insufficient, sufficient, much);
            } else {
                showMessage((String) valueHolder.getData());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers progress listeners on all three bars that do nothing with the progress values.
     */
    private void initProgress() {
        cpDebt.setOnProgressListener(new CircleProgress.OnProgressListener() {
            @Override
            public void onProgress(float progress, float maxProgress, float speed) {
            }
        });
        cpEnough.setOnProgressListener(new CircleProgress.OnProgressListener() {
            @Override
            public void onProgress(float progress, float maxProgress, float speed) {
            }
        });
        cpMuch.setOnProgressListener(new CircleProgress.OnProgressListener() {
            @Override
            public void onProgress(float progress, float maxProgress, float speed) {
            }
        });
    }

    //设置百分比
    private void showBeatNum(int beat) {
        // R.string.beat_percent is a format string that takes the integer from PK_result.
        tvBeatNum.setText(String.format(getResources().getString(R.string.beat_percent), beat));
    }

    //平均睡眠时长
    public void setAverageTime(int hours, int minutes) {
        try {
            //显示平均睡眠时长
            String sTime = AppUtils.buildDurationText(this, hours, minutes);
            tvAvgTime.setText(sTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示时间
    private void showDays(String startTime) {
        try {
            // Parsing is strict to yyyy-MM-dd; a bad string throws, is caught, and the label stays
            // as it was. The range shown is that day and the six before it, joined by a tilde.
            DateTime dateTime = DateTime.parse(startTime, DateTimeFormat.forPattern("yyyy-MM-dd"));
            String endTime = dateTime.toString("yyyy-MM-dd");
            startTime = dateTime.minusDays(6).toString("yyyy-MM-dd");
            tvDays.setText(startTime + "~" + endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置天数
    private void setNumberOfDays(int debt, int enough, int much) {
        try {
            tvDebtDays.setText(String.format(getResources().getString(R.string.any_day), debt));
            tvEnoughDays.setText(String.format(getResources().getString(R.string.any_day), enough));
            tvMuchDays.setText(String.format(getResources().getString(R.string.any_day), much));

            // Each count becomes its share of a seven-day week, formatted with zero decimals by
            // AppUtils.formatFloat, parsed back and truncated to int.
            int debtfloat = (int) Float.parseFloat(AppUtils.formatFloat((float) debt / 7 * 100, 0));
            int enoughfloat = (int) Float.parseFloat(AppUtils.formatFloat((float) enough / 7 * 100, 0));
            int muchfloat = (int) Float.parseFloat(AppUtils.formatFloat((float) much / 7 * 100, 0));
            //防止出现计算精度的问题
            if (much != 0 && debtfloat + enoughfloat + muchfloat >= 100) {
                muchfloat = 100 - debtfloat - enoughfloat;
            }

            try {
                // Each bar is set 100 ms later through its own Handler on the current thread's
                // looper. Lambdas need effectively final values, which is why muchfloat is copied
                // into finalMuchfloat.
                Handler handler1 = new Handler();
                handler1.postDelayed(() -> cpDebt.setProgress(debtfloat), 100);
                Handler handler2 = new Handler();
                handler2.postDelayed(() -> cpEnough.setProgress(enoughfloat), 100);
                int finalMuchfloat = muchfloat;
                Handler handler3 = new Handler();
                handler3.postDelayed(() -> cpMuch.setProgress(finalMuchfloat), 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //分享作息PK
    public void sharePK(View view) {
        try {
            //隐藏分享按钮
            setLinearShare(false);

            // Rounded-square item backgrounds, a white board, no indicator and a cancel button.
            ShareBoardConfig config = new ShareBoardConfig();
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE, 20);
            config.setShareboardBackgroundColor(Color.WHITE);
            config.setIndicatorVisibility(false);
            config.setCancelButtonVisibility(true);

            //设置dismiss监听
            config.setOnDismissListener(new PopupWindow.OnDismissListener() {
                // Dismissing the board restores the share button and back icon, whether or not a
                // platform was picked.
                @Override
                public void onDismiss() {
                    //显示分享按钮
                    setLinearShare(true);
                }
            });

            // The board offers only the two WEIXIN platforms.
            new ShareAction(SleepPKActivity.this)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            LogUtils.logDebug("++share+" + share_media.toString() + snsPlatform.toString());
                            if (snsPlatform.mPlatform == null) {
                                return;
                            }
                            // The platform is compared through its JSON form, so the compared
                            // strings include their quotes, as in "\"WEIXIN\"".
                            String oauthString = JsonUtils.toJson(snsPlatform.mPlatform);
                            if (oauthString == null) {
                                return;
                            }
                            //当微信分享
                            if (oauthString.equals("\"WEIXIN\"") || oauthString.equals("\"WEIXIN_CIRCLE\"")) {//分享到wx的
                                // Both platforms need the WEIXIN client; if it is missing, the
                                // normal state is restored and a toast is shown before any image
                                // is made.
                                if (!UMShareAPI.get(SleepPKActivity.this).isInstall(SleepPKActivity.this, SHARE_MEDIA.WEIXIN)) {
                                    //显示分享按钮
                                    setLinearShare(true);
                                    showMessage("您当前未安装微信");
                                    return;
                                }
                            }
                            view.setDrawingCacheEnabled(true); //允许当前控件可以进行缓存
                            //调用下面这个方法才能够获取到bitmap对象
                            view.buildDrawingCache();
                            // The bitmap comes from the drawing cache, so it must be saved before
                            // destroyDrawingCache below releases the cache.
                            Bitmap bitmap = view.getDrawingCache();
                            //视图转图片
                            Uri uri = ImageUtils.saveBitmap(SleepPKActivity.this, bitmap, Bitmap.CompressFormat.PNG, 90, true);
                            //注：切记要释放Bitmap
                            view.destroyDrawingCache();
                            view.setDrawingCacheEnabled(false);
                            try {
                                LogUtils.logDebug("++share_PATH+" + "适配android10," + ImageUtils.getPath(SleepPKActivity.this, uri));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A null uri means saving failed; the user is asked to allow storage
                            // access and nothing is shared.
                            if (uri == null) {
                                LogUtils.logDebug("+++图片路径异常");
                                showMessage("请前往设置允许应用读写权限");
                                return;
                            }
                            //shareAction
                            new ShareAction(SleepPKActivity.this).setPlatform(share_media)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onStart(SHARE_MEDIA share_media) {

                                        }

                                        // A result, an error or a cancel each restore the normal
                                        // state; onStart leaves it as it is.
                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {
                                            //显示分享按钮
                                            setLinearShare(true);
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                            //显示分享按钮
                                            setLinearShare(true);
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA share_media) {
                                            //显示分享按钮
                                            setLinearShare(true);
                                        }
                                    }).withText("我正在使用智能电动床")
                                    .withMedia(new UMImage(SleepPKActivity.this, new File(ImageUtils.getPath(SleepPKActivity.this, uri))))
                                    .share();
                        }
                    }).open(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLinearShare(boolean show) {
        //显示或隐藏分享按钮
        try {
            // Hiding also removes the back icon, which keeps it out of the capture. The icon and
            // the visibility changes have separate try blocks, so a failure in one does not block
            // the other.
            toolbar21.setNavigationIcon(show?getResources().getDrawable(R.mipmap.icon_back) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ivShare.setVisibility(show?View.VISIBLE:View.INVISIBLE);
            // llScan is always the opposite of ivShare, visible exactly while the share button is
            // hidden.
            llScan.setVisibility(show?View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.ivShare)
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivShare:
                // Taps that FastClickGuard reports as too quick return at once, so they neither
                // log nor open a board.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // The usage log call has its own try block, so a failure there does not stop the
                // share.
                try {
                    //分享作息PK
                    SleepRequests.submitClassification(this, "操作使用", "分享", "作息PK", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passes the root layout, so the whole result screen becomes the shared image.
                sharePK(clPK);
                break;
        }
    }
}
