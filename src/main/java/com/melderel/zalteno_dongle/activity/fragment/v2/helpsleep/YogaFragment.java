/*
 * Shows three tiles on a help-sleep screen, and each one opens another screen when tapped. Two of
 * them open web pages whose address carries the stored user id, and the third opens an experience
 * screen. Clicks are bound to the layout ids by annotation, so onViewCreated sets up no listeners.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.badge.ActivityNavigator;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.ValueHolder;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.fragment_yoga)
@SuppressLint({"ValidFragment", "NonConstantResourceId"})
public class YogaFragment extends Base3Fragment {

    public Context context;

    @ViewInject(R.id.cl_experience)
    public ConstraintLayout experienceLayout;

    @ViewInject(R.id.cl_knowledge)
    public ConstraintLayout knowledgeLayout;

    @ViewInject(R.id.cl_yoga)
    public ConstraintLayout yogaLayout;

    // Context is set directly. onCreate falls back to getContext when the instance was built some
    // other way, such as by system recreation.
    public static YogaFragment newInstance(Context mContext) {
        YogaFragment fragment = new YogaFragment();
        fragment.context = mContext;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (context == null) {
                context = getContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Adds the stored user id to the yoga page address as the user_id parameter, or -1 when none
    // is stored. The page opens in a web page screen whose title is the yoga string.
    @Event(R.id.cl_yoga)
    private void onYogaClick(View view) {
        LogUtils.logDebug("++=goYoga");
        ActivityNavigator.openWebPage(getActivity(), "https://download.bedapp.example/web/yoga.html?user_id=" + ((int) SharedPrefs.get(getContext(), "userid", -1)), getResources().getString(R.string.help_sleep_yoga));
    }


    @Event(R.id.cl_experience)
    private void onExperienceClick(View view) {
        LogUtils.logDebug("++=goExperience");
        ActivityNavigator.openExperience2(getActivity());
    }

    // Same pattern as the yoga tile, with the knowledge page and the tip title. The user id is
    // read at tap time, so a change to the stored id is picked up on the next tap.
    @Event(R.id.cl_knowledge)
    private void onKnowledgeClick(View view) {
        LogUtils.logDebug("++=goKnowledge");
        ActivityNavigator.openWebPage(getActivity(), "https://download.bedapp.example/web/knowledge.html?user_id=" + ((int) SharedPrefs.get(getContext(), "userid", -1)), getResources().getString(R.string.help_sleep_tip));
    }

    // Receives EventBus events on the main thread but does nothing with them.
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder valueHolder) {

    }
}
