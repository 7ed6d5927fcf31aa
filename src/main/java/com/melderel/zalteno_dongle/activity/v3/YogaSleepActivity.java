/*
 * Menu screen with three tiles: one opens an in-app experience screen, and the other two open web
 * pages in the in-app viewer with the stored user id added as a query parameter. Each tile logs a
 * debug line before navigating. The toolbar's back icon closes the screen through
 * ActivityNavigator. The class is subscribed for bus responses but ignores them.
 */
package com.melderel.zalteno_dongle.activity.v3;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.badge.ActivityNavigator;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.ValueHolder;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_yoga_sleep)
public class YogaSleepActivity extends Base2Activity {

    @ViewInject(R.id.cl_experience)
    public ConstraintLayout experience_cl;

    @ViewInject(R.id.cl_yoga)
    public ConstraintLayout yoga_cl;

    @ViewInject(R.id.cl_knowledge)
    public ConstraintLayout knowledge_cl;

    @Event(R.id.cl_experience)
    private void onExperienceClick(View view) {
        LogUtils.logDebug("++=goExperience");
        ActivityNavigator.openExperience2(this);
    }

    @Event(R.id.cl_knowledge)
    private void onKnowledgeClick(View view) {
        LogUtils.logDebug("++=goKnowledge");
        // userid is read as an int with a default of -1, so a user with no stored id opens the
        // page with user_id=-1; a stored value that is not an Integer would throw
        // ClassCastException on this cast.
        final String userId = String.valueOf((int) SharedPrefs.get(
                YogaSleepActivity.this,
                "userid", -1));
        final String url = "https://download.vendor.example/web/knowledge.html?user_id=" + userId;
        // The viewer's title comes from the help_sleep_tip string resource.
        ActivityNavigator.openWebPage(YogaSleepActivity.this,
                url, getResources().getString(R.string.help_sleep_tip));
    }

    @Event(R.id.cl_yoga)
    private void onYogaClick(View view) {
        LogUtils.logDebug("++=goYoga");
        // Same user-id lookup and -1 default as the knowledge tile.
        final String userId = String.valueOf((int) SharedPrefs.get(
                YogaSleepActivity.this,
                "userid", -1));
        final String url = "https://download.vendor.example/web/yoga.html?user_id=" + userId;
        // The viewer's title comes from the help_sleep_yoga string resource.
        ActivityNavigator.openWebPage(YogaSleepActivity.this,
                url, getResources().getString(R.string.help_sleep_yoga));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        // Back goes through ActivityNavigator.finishActivity rather than finish().
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.finishActivity(YogaSleepActivity.this);
            }
        });
    }

    /**
     * Empty override: bus responses reach this screen but are dropped, and the base class's
     * requestData is not called.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder response) {

    }
}
