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

import com.melderel.zalteno_dongle.R;

import m.k.f.e.a_2;
import m.k.f.e.c_2;

/**
 * Introduction Activity
 *
 */
@a_2(R.layout.activity_guide)
public class GuideActivity extends Base2Activity {
    @c_2(R.id.banner_guide_background)
    public BGABanner backgroundBanner; //背景轮播控件

    @c_2(R.id.banner_guide_foreground)
    public BGABanner foregroundBanner; //前景轮播控件

    public GestureDetector gestureDetector;
    public int screenThird;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setupEnterButton();
        initBanners();
    }

    private void setupEnterButton() {
        // The enter button lives on the background banner and goes to the same place as a
        // finishing swipe.
        backgroundBanner.a(R.id.btn_guide_enter, 0, new BGABanner.e_2() {
            @Override
            public void a() {
                finishGuide(GuideActivity.this);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        backgroundBanner.setBackgroundResource(android.R.color.white);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initBanners() {
        // One config is shared by both banners. Each gets three images, so the background and
        // foreground pages line up by index.
        b.b.a.c_2 config = new b.b.a.c_2(750, 1334, 320, 570);
        backgroundBanner.a(config, ImageView.ScaleType.CENTER_CROP, R.mipmap.intro1, R.mipmap.intro2, R.mipmap.intro3);

        foregroundBanner.a(config, ImageView.ScaleType.FIT_XY, R.mipmap.intro_foreground_1, R.mipmap.intro_foreground_2, R.mipmap.intro_foreground_3);
    }

    // 引导页最后一个界面滑入主页
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Only on the last page (index 2). A leftward fling makes e1 minus e2 positive,
                // and it must cover at least a third of the screen width: 360 px on a 1080 px
                // screen.
                if (2 == backgroundBanner.getCurrentItem()) {
                    float x = e1.getRawX() - e2.getRawX();
                    if (x >= screenThird) {
                        finishGuide(GuideActivity.this);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be set before the detector handles flings. While it is still 0, any leftward fling
        // would finish the guide.
        screenThird = dm.widthPixels / 3;
        initGestureDetector();
    }

    public static void finishGuide(GuideActivity activity) {
        activity.navigateNext();
    }

    /**
     * Logged-in users go to the elder-mode or normal home according to "old_mode". Everyone else
     * goes to login.
     */
    private void navigateNext() {
        if ((boolean) SharedPrefs.get(this, "loginstatus", false)) {
            if ((boolean) SharedPrefs.get(this, "old_mode", false)) {
                ActivityNavigator.openOldModeHome(this);
            } else ActivityNavigator.openHome(this);
        } else {
            ActivityNavigator.openLogin(this);
        }
    }


}
