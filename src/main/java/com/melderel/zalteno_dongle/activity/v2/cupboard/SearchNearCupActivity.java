/*
 * Sets up a vertical list for nearby cupboards with a WeekContext presenter. It implements
 * NearCupboardActionListener, so it can act as both the presenter's listener and the adapter's.
 * onCreate builds the presenter first, then the layout manager and divider, and attaches the
 * adapter last with an empty JSONArray.
 */
package com.melderel.zalteno_dongle.activity.v2.cupboard;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.presenter.WeekContext;
import app.zalteno.core.view.NearCupboardActionListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.NearCuoBoardAdapter;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.ui.RecycleViewDivider;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索附近床柜
 */
@ContentView(R.layout.activity_search_near_cup)
@SuppressLint("NonConstantResourceId")
public class SearchNearCupActivity extends Base2Activity implements NearCupboardActionListener {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar14;

    @ViewInject(R.id.rv_cups)
    public RecyclerView cupList;

    public NearCuoBoardAdapter nearCupAdapter;

    public WeekContext presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the list is configured, and receives this activity both as context and as
        // listener.
        presenter = new WeekContext(this, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cupList.setLayoutManager(layoutManager);
        // The divider uses the line_gret_e4 color through getResources().getColor.
        cupList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.line_gret_e4)));

        // The list starts empty because the adapter gets a new JSONArray. This activity itself
        // never fills it.
        nearCupAdapter = new NearCuoBoardAdapter(this, new JSONArray(), this);
        cupList.setAdapter(nearCupAdapter);
    }
}
