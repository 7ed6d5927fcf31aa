package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.m.a.h_2;

import com.melderel.zalteno_dongle.R;

import m.k.f.e.a_2;
import m.k.f.e.b_2;
import m.k.f.e.c_2;

/**
 * Static page about sharing. The layout comes from the class annotation, and the base class binds
 * the annotated views.
 */
@a_2(R.layout.activity_author_about)
public class AuthorAboutActivity extends Base2Activity {
    @c_2(R.id.fakeStatusBar)
    public View statusBarView;

    @c_2(R.id.tvTitle)
    public TextView titleView;

    @b_2(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate must run first because Base2Activity injects titleView and statusBarView
        // there, and both are null before it.
        super.onCreate(savedInstanceState);
        titleView.setText("关于分享使用");
        // status bar padding and colour
        h_2.a(this, new View[]{statusBarView});
        h_2.j(this)
                .p(true)
                .h(R.color.white).l();
    }
}
