/*
 * Shows a cupboard status screen whose injected views cover the city, outdoor weather, room
 * readings, an air panel and a connect icon. onCreate sets up the toolbar's back arrow and then
 * calls init. init schedules a fixed city label and starts the connect icon's animation. No other
 * readout is written by this class, so those views keep whatever the layout gives them. The back
 * row handled by onBackClick goes to the cupboard list, while the toolbar arrow closes the screen.
 */
package com.melderel.zalteno_dongle.activity.v2.cupboard;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.badge.ActivityNavigator;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cupboard)
@SuppressLint("NonConstantResourceId")
public class CupboardActivity extends Base2Activity {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar12;

    @ViewInject(R.id.tv_city)
    public TextView cityText;

    @ViewInject(R.id.tv_outsude_weather)
    public TextView outsideWeatherText;

    @ViewInject(R.id.tv_outside_temp)
    public TextView outsideTempText;

    @ViewInject(R.id.tv_outsude_pm25)
    public TextView outsidePm25Text;

    @ViewInject(R.id.tv_outsude_humidity)
    public TextView outsideHumidityText;

    @ViewInject(R.id.tv_room_temp)
    public TextView roomTempText;

    @ViewInject(R.id.tv_room_pm25)
    public TextView roomPm25Text;

    @ViewInject(R.id.tv_room_humidity)
    public TextView roomHumidityText;

    @ViewInject(R.id.iv_bg_air)
    public ImageView airBgImage;

    @ViewInject(R.id.iv_air_close)
    public ImageView airCloseImage;

    @ViewInject(R.id.iv_air_open)
    public ImageView airOpenImage;

    @ViewInject(R.id.cl_air_level)
    public ConstraintLayout airLevelLayout;

    @ViewInject(R.id.tv_level_1)
    public TextView level1Text;

    @ViewInject(R.id.iv_level_1)
    public ImageView level1Image;

    @ViewInject(R.id.tv_level_2)
    public TextView level2Text;

    @ViewInject(R.id.iv_level_2)
    public ImageView level2Image;

    @ViewInject(R.id.tv_level_3)
    public TextView level3Text;

    @ViewInject(R.id.iv_level_3)
    public ImageView level3Image;

    @ViewInject(R.id.iv_connect)
    public ImageView connectImage;

    @Event({R.id.ll_back})
    private void onBackClick(
            View view
    ) {
        // Opens the cupboard list screen instead of closing this one, which is the job of the
        // toolbar arrow set up in onCreate.
        ActivityNavigator.openMyCupboard(this);
    }

    private void init() {
        // The label is posted to the main looper with a 1000 ms delay, so the city text changes
        // about a second after creation. The animation on the next line starts at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> cityText.setText("秀洲区"), 1000);
        startConnectAnimation();
    }

    private void startConnectAnimation() {
        Animation animation;
        try {
            // If the animation resource is missing, the NotFoundException is printed and caught,
            // so the icon just stays still and the screen keeps running.
            animation = AnimationUtils.loadAnimation(this, R.anim.load_animation);
            connectImage.startAnimation(animation);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected toolbar is only touched after super.onCreate has returned.
        toolbar12.setNavigationIcon(R.mipmap.icon_back);
        toolbar12.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.finishActivity(CupboardActivity.this);
            }
        });
        // init runs last, after the toolbar is configured, so both the delayed label and the
        // animation start from a fully built screen.
        init();
    }
}
