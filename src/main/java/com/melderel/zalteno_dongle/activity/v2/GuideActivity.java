/*
 * Full-screen introduction built from a background banner and a foreground banner of three images
 * each. The guide ends when the enter button is pressed, or on a leftward fling of at least a
 * third of the screen width on the last page. Both exits go through finishGuide, which routes by
 * stored prefs: logged-in users go to elder mode or the main screen depending on "old_mode", and
 * everyone else goes to login. dispatchTouchEvent feeds every event to gestureDetector, so
 * onCreate must build it through initScreenMetrics before touches arrive.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import app.badge.ActivityNavigator;
import app.badge.SharedPrefs;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Introduction Activity
 *
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends Base2Activity {
    @ViewInject(R.id.banner_guide_background)
    public BGABanner backgroundBanner; //背景轮播控件

    @ViewInject(R.id.banner_guide_foreground)
    public BGABanner foregroundBanner; //前景轮播控件

    /**
     * Built in initGestureDetector, called from initScreenMetrics. It is null before onCreate
     * finishes.
     */
    public GestureDetector gestureDetector;
    /**
     * One third of the screen width in pixels, used as the minimum fling distance. A
     * 1080-pixel-wide screen gives 360.
     */
    public int screenThird;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setupEnterButton();
        initBanners();
        // Also creates the gesture detector, so this call must stay in onCreate.
        initScreenMetrics();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only watches each event. Its result is ignored, so the banners still
        // receive every touch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void setupEnterButton() {
        // The enter button leads to the same exit as the fling on the last page.
        backgroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, 0, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                finishGuide(GuideActivity.this);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets the background banner to white every time the screen returns to the foreground.
        backgroundBanner.setBackgroundResource(android.R.color.white);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initBanners() {
        BGALocalImageSize config = new BGALocalImageSize(750, 1334, 320, 570);
        // Both banners get three images, which is why the fling check treats index 2 as the last
        // page.
        backgroundBanner.setData(config, ImageView.ScaleType.CENTER_CROP, R.mipmap.intro1, R.mipmap.intro2, R.mipmap.intro3);

        foregroundBanner.setData(config, ImageView.ScaleType.FIT_XY, R.mipmap.intro_foreground_1, R.mipmap.intro_foreground_2, R.mipmap.intro_foreground_3);
    }

    // 引导页最后一个界面滑入主页
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Index 2 is the third and last page, so flings on earlier pages are ignored.
                if (2 == backgroundBanner.getCurrentItem()) {
                    // Positive when the finger moves right to left. For example, with screenThird
                    // at 360, a fling from 900 to 500 gives 400, which ends the guide.
                    float x = e1.getRawX() - e2.getRawX();
                    if (x >= screenThird) {
                        finishGuide(GuideActivity.this);
                        return true;
                    }
                }
                // Returning false leaves shorter flings, and flings on other pages, unconsumed.
                return false;
            }
        });
    }

    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenThird = dm.widthPixels / 3;
        initGestureDetector();
    }

    /**
     * Static entry point shared by the enter-button delegate and the fling listener.
     */
    public static void finishGuide(GuideActivity activity) {
        activity.navigateNext();
    }

    private void navigateNext() {
        // Routing by prefs: without "loginstatus" the user goes to login. Otherwise "old_mode"
        // chooses between elder mode and the main screen, and each path finishes this activity.
        if ((boolean) SharedPrefs.get(this, "loginstatus", false)) {
            if ((boolean) SharedPrefs.get(this, "old_mode", false)) {
                ActivityNavigator.openOldModeAndFinish(this);
            } else ActivityNavigator.openMainAndFinish(this);
        } else {
            ActivityNavigator.openLoginAndFinish(this);
        }
    }


}
