/*
 * Shows a favourites screen with two pages, a FavoriteMusicFragment and an AbsoluteMusicFragment.
 * A tab strip is bound to a NoScrollViewPager, and the activity toggles an edit mode that it
 * coordinates with those fragments through coded messages sent by AppUtils.postEventMessage.
 * Entering edit mode posts 273 (page 0) or 281 (page 1) with count 0. Cancel, back, a page change
 * while editing, or an incoming 282 post both codes with count 1 and restore the header. The
 * listeners share isEditing, currentPage and chooseState. chooseState comes from incoming 280
 * messages and is sent back with 278 or 279 when the select button is clicked.
 */
package com.melderel.zalteno_dongle.activity.v3.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.badge.AppUtils;
import app.api.ValueHolder;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v3.AbsoluteMusicFragment;
import com.melderel.zalteno_dongle.activity.fragment.v3.FavoriteMusicFragment;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;
import com.melderel.zalteno_dongle.util.viewpager.NoScrollViewPager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_favorite_music)
@SuppressLint("NonConstantResourceId")
public class FavoriteMusicActivity extends BaseActivity {
    @ViewInject(R.id.tv_choose)
    public TextView chooseText;

    @ViewInject(R.id.tv_cancel)
    public TextView cancelText;

    @ViewInject(R.id.ivTip)
    public ImageView tipIcon;

    @ViewInject(R.id.tvTitle)
    public TextView titleText;

    @ViewInject(R.id.ivBack)
    public ImageView backIcon;

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tl_1)
    public SlidingTabLayout tabLayout;

    @ViewInject(R.id.vp_data_viewpager)
    public NoScrollViewPager viewPager;

    /**
     * The order must match titles. Index 0 is the favourites fragment and index 1 the album
     * fragment built with argument 2, and currentPage uses these same indexes to pick which codes
     * to post.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public final String[] titles = {"单曲", "专辑"};
    /**
     * True from enterEditMode until cancel, back, a page change or a 282 message. The back paths
     * only notify the fragments while this is set.
     */
    public boolean isEditing = false;
    /**
     * Holds 0 or 1, copied from the count of the last 280 message, and is sent unchanged as the
     * count of 278 or 279 in onBatchActionClick.
     */
    public int chooseState = 0;
    /**
     * Changed only in onPageSelected; its starting value 0 matches the first page shown.
     */
    public int currentPage = 0;

    @Override
    public void initView() {
        super.initView();

        fragments.add(FavoriteMusicFragment.newInstance(this));
        fragments.add(AbsoluteMusicFragment.newInstance(this, 2));
        // The adapter reads the fragments list, so both fragments must be added before the adapter
        // is set.
        viewPager.setAdapter(new FavoriteMusicPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager, titles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moving the pager from a tab click also fires onPageSelected below, so a tab
                // switch while editing leaves edit mode too.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // This runs before the page listener is added, so it never reaches onPageSelected, and
        // currentPage keeps its initial 0.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // A page change during editing posts both exit codes with count 1, so each
                // fragment leaves edit mode whichever page was being edited, then the header is
                // restored.
                if (isEditing) {
                    AppUtils.postEventMessage(281, 1, "");
                    AppUtils.postEventMessage(273, 1, "");

                    chooseText.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                    tipIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.VISIBLE);

                    isEditing = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initLayout() {
        backIcon.setImageResource(R.mipmap.icon_heat_back);
        titleText.setText("我喜欢的");
        tipIcon.setImageResource(R.mipmap.icon_favorite_category);
        tipIcon.setVisibility(View.VISIBLE);
        // The fake status bar view is sized by ImmersionBar so the header content sits below the
        // system status bar.
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the UMeng share API, which needs it to finish its own
        // share or login callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Both back paths set result 2002 before finishing, so the caller gets the same result
        // from the hardware back key and from the back icon.
        setResult(2002);
        // Exit codes are posted only while editing. The header is not reset because the activity
        // is finishing anyway.
        if (isEditing) {
            AppUtils.postEventMessage(273, 1, "");
            AppUtils.postEventMessage(281, 1, "");
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestData(ValueHolder message) {
        // Codes other than 280 and 282 are ignored here.
        switch (message.getCode()) {
            case 280: // 全选or全不选
                // A count other than 0 or 1 leaves both the button text and chooseState unchanged.
                if (message.getCount() == 0) {
                    chooseText.setText("全选");
                    chooseState = 0;
                } else if (message.getCount() == 1) {
                    chooseText.setText("全不选");
                    chooseState = 1;
                }
                break;

            // 282 ends edit mode from outside the activity, using the same steps as the cancel
            // button.
            case 282:
                AppUtils.postEventMessage(281, 1, "");
                AppUtils.postEventMessage(273, 1, "");

                chooseText.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
                tipIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);

                isEditing = false;
                break;
        }
    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        setResult(2002);
        if (isEditing) {
            AppUtils.postEventMessage(273, 1, "");
            AppUtils.postEventMessage(281, 1, "");
        }
        finish();
    }

    @Event(R.id.ivTip)
    private void enterEditMode(View view) {
        // Only the visible page's fragment is told to enter edit mode, with count 0: page 0 gets
        // 273 and page 1 gets 281.
        if (currentPage == 0) {
            AppUtils.postEventMessage(273, 0, "");
        } else {
            AppUtils.postEventMessage(281, 0, "");
        }

        // While editing, the select and cancel texts replace the tip and back icons; every exit
        // path swaps them back.
        chooseText.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        tipIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);

        isEditing = true;
    }

    @Event(R.id.tv_choose)
    private void onBatchActionClick(View view) {
        // The current select state goes to the visible page only. For example, after a 280 with
        // count 1 on page 1, a click posts 279 with count 1.
        if (currentPage == 0) {
            AppUtils.postEventMessage(278, chooseState, "");
        } else {
            AppUtils.postEventMessage(279, chooseState, "");
        }
    }

    @Event(R.id.tv_cancel)
    private void exitEditMode(View view) {
        // Both codes are sent, not only the current page's, so either fragment that is still in
        // edit mode is reset.
        AppUtils.postEventMessage(273, 1, "");
        AppUtils.postEventMessage(281, 1, "");

        chooseText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        tipIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);

        isEditing = false;
    }

    /**
     * Serves fragments and titles by position. getCount comes from the list size, so titles needs
     * at least as many entries as fragments.
     */
    public class FavoriteMusicPagerAdapter extends FragmentPagerAdapter {

        public FavoriteMusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
