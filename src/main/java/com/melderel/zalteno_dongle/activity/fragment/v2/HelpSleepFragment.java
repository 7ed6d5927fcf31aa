/*
 * Hosts three child pages in a tab strip over a ViewPager and passes events to a BedPresenter. The
 * presenter is built in onCreate with this fragment as its BedView, gets the activity again in
 * onViewCreated, is told of onResume, and receives each ValueHolder posted on the EventBus through
 * requestData. The view comes from the @ContentView layout through Base2Fragment's injection.
 * After that, initPages fills the pager and initTabs links tab taps and page swipes both ways. Tab
 * entries and page fragments live in fields, so a new view for the same instance reuses them.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.alarm.presenter.BedPresenter;
import app.badge.AppUtils;
import app.api.ValueHolder;
import c.d0.a.f.view.LabelItem;
import app.zalteno.core.view.BedView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep.AntiSnoreFragment;
import com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep.DialyFragment;
import com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep.YogaFragment;
import com.melderel.zalteno_dongle.util.viewpager.NoScrollViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_help_sleep)
@SuppressLint("ValidFragment")
@Deprecated
public class HelpSleepFragment extends Base2Fragment implements BedView {
    public Context context;
    @ViewInject(R.id.ctl)
    public CommonTabLayout tabLayout;
    @ViewInject(R.id.vp_help_sleep)
    public NoScrollViewPager viewPager;
    public FragmentsAdapter pagerAdapter;
    /**
     * initTabs reads titles, selectedIcons and unselectedIcons together by index i below
     * titles.length, so the icon arrays need at least as many entries as titles.
     */
    public String[] titles = {"作息", "助眠", "打鼾干预"};
    public int[] unselectedIcons = {0, 0, 0};
    public int[] selectedIcons = {0, 0, 0};
    public ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public BedPresenter presenter;

    public HelpSleepFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // context is assigned three times: by newInstance, here from getContext, and in
            // onViewCreated from the activity. showToast uses whichever was assigned last.
            context = (Context) getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built in onCreate, before onResume, which calls it without a null check.
        presenter = new BedPresenter(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        presenter.setContext(getActivity());
        // initPages runs first so that the pager already has its adapter when initTabs calls
        // setCurrentItem(0). ViewPager ignores setCurrentItem while it has no adapter.
        initPages();
        initTabs();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The context passed in lasts only until onCreate replaces it.
     */
    public static HelpSleepFragment newInstance(Context context) {
        HelpSleepFragment fragment = new HelpSleepFragment();
        fragment.context = context;
        return fragment;
    }

    private void initPages() {
        try {
            // Pages are built only while the list is empty. The list outlives the
            // view, so a later onViewCreated does not add the pages a second time.
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            if (fragments.size() == 0) {
                fragments.add(DialyFragment.newInstance(getActivity()));
                fragments.add(YogaFragment.newInstance(getActivity()));
                fragments.add(AntiSnoreFragment.newInstance(getActivity()));
            }
            // A new adapter on the child fragment manager is made for each view, but it serves the
            // same fragment instances from the list.
            pagerAdapter = new FragmentsAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // A limit of 2 with three pages keeps every page alive: from page 0, pages 1 and 2 are
            // both within two steps.
            viewPager.setOffscreenPageLimit(2);
        } catch (Exception e) {
            // An exception here is printed, and view creation continues with whatever was set up
            // before it.
            e.printStackTrace();
        }
    }

    private void initTabs() {
        // Tab entries are added once per instance. Data and listeners are set on each new view.
        if (tabEntities.size() == 0) {
            for (int i = 0; i < titles.length; i++) {
                tabEntities.add(new LabelItem(titles[i], selectedIcons[i], unselectedIcons[i]));
            }
        }

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tapping tab i shows page i, which relies on tabs and pages being in the same
                // order.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.setNoScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping to a page moves the tab highlight to match, so the two stay in step
                // whichever one the user touches.
                tabLayout.setCurrentTab(position);
            }
        });

        viewPager.setCurrentItem(0);
    }

    //事件领受--------------------------------------------------------------------------------------------------------------------
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder params) {
        // Every ValueHolder posted on the default EventBus between onCreate and onDestroy is
        // forwarded to the presenter on the main thread.
        presenter.handleEvent(params);

    }

    public void showToast(String text) {
        AppUtils.showBottomToast(context, text);
    }

    public class FragmentsAdapter extends FragmentPagerAdapter {
        @SuppressLint("WrongConstant")
        public FragmentsAdapter(FragmentManager fm) {
            // With this behavior only the page on screen reaches the resumed state, and the others
            // stay at most started, so a page's onResume runs when it is selected.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
            // getCount reads the fragments list while this reads titles, so the two must stay the
            // same length or a title lookup goes out of range.
            return titles[position];
        }
    }
}
