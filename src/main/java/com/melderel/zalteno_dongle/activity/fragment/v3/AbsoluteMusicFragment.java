/*
 * Shows music albums in a two-column grid and opens a detail or favorites screen when one is
 * tapped. With type 0 the grid holds eight fixed categories, and a favorites entry is put at the
 * top once the presenter returns favorite data. With type 2 the grid shows the user's favorite
 * albums, which can be multi-selected and deleted. MusicListPresenter answers through
 * showRecommend and showAlbums. Event-bus ValueHolder messages in requestData switch edit mode,
 * select or clear all, and trigger refetches, and the fragment posts code 280 back with the
 * current select-all state.
 */
package com.melderel.zalteno_dongle.activity.fragment.v3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.BedApi;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.bed.control.MusicListPresenter;
import app.presenter.music.AlbumListListener;

import com.alibaba.fastjson.JSONObject;
import com.lzx.starrysky.SongInfo;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v3.AbsoluteMusicAdapter;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;
import com.melderel.zalteno_dongle.activity.v3.music.AbsoluteMusicActivity;
import com.melderel.zalteno_dongle.activity.v3.music.FavoriteMusicActivity;
import com.melderel.zalteno_dongle.model.AlbumBean;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;
import com.melderel.zalteno_dongle.sql.entity.SleepSetting;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.fragment_absolute_music)
@SuppressLint("ValidFragment")
public class AbsoluteMusicFragment extends Base3Fragment implements AlbumListListener {

    /**
     * Set by newInstance or filled from getContext() in onCreate; used for toasts and for reading
     * the user id when deleting.
     */
    public Context context;

    /**
     * 0 shows the fixed categories plus the favorites entry; 2 shows the favorite albums fetched
     * from the presenter; any other value leaves albumList empty, so only the empty view appears.
     */
    public int type = 0;

    @ViewInject(R.id.recyclerView)
    public RecyclerView recyclerView;
    public AbsoluteMusicAdapter adapter;

    public List<AlbumBean> albumList = new ArrayList<>();

    public MusicListPresenter presenter;

    /**
     * Guards against adding the favorites entry twice, because both showRecommend and showAlbums
     * can add it; onActivityResult clears it when it rebuilds the list.
     */
    public boolean hasFavorite = false;

    @ViewInject(R.id.tv_delete)
    public TextView deleteView;

    /**
     * Recomputed by refreshDeleteButton; onDeleteClicked does nothing while it is false.
     */
    public boolean hasChecked;

    /**
     * Favorite albums last delivered by showAlbums; selection, select-all and delete all work on
     * this list, not on albumList.
     */
    public List<AlbumBean> albums = new ArrayList<>();

    public List<SongInfo> songList = new ArrayList<>();

    public SleepSetting sleepSetting;

    /**
     * context lives in a field, and type is also kept in the arguments so a recreated instance
     * restores it in onCreate. An instance made without arguments keeps type 0 and takes its
     * context in onCreate.
     */
    public static AbsoluteMusicFragment newInstance(Context context, int type){
        AbsoluteMusicFragment f = new AbsoluteMusicFragment();
        f.context = context;
        f.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // A value stored in the arguments wins over the field, falling back to the field when
            // the key is missing.
            type = getArguments().getInt("type", type);
        }
        try {
            if (context == null){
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
        // Must run after the view is injected, since updateLayout uses recyclerView right away.
        updateLayout();
    }

    public void updateLayout(){
        presenter = new MusicListPresenter(this, getActivity());
        // The user id comes from shared preferences with -1 as the default, so a missing id still
        // sends a request, with -1.
        presenter.requestFavoriteMusic((Integer)SharedPrefs.get(getActivity(), "userid", -1));
        presenter.requestFavoriteAlbums((Integer) SharedPrefs.get(getActivity(), "userid", -1));

        if (type == 0){
            String[] labels = new String[] {"助眠系列","放松系列","舒眠解压","消除疲劳","镇静系列","增强信心",
                    "增进食欲", "增强记忆力"};
            String[] ids = new String[]{"201", "202", "203", "204", "205", "206", "207", "208"};

            // Cleared first so a second call does not leave duplicate categories; labels[i] pairs
            // with ids[i], so both arrays must keep the same length and order.
            albumList.clear();
            for (int i = 0; i < labels.length; i++){
                AlbumBean bean = new AlbumBean();
                bean.music_type_name = labels[i];
                bean.music_type = ids[i];
                albumList.add(bean);
            }
        }

        View emptyView = View.inflate(getActivity(), R.layout.view_empty_favorite, null);

        // GridLayoutManager extends LinearLayoutManager, so this gives two columns scrolling
        // vertically.
        LinearLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);

        adapter = new AbsoluteMusicAdapter(R.layout.item_absolute_music, albumList, type);
        recyclerView.setAdapter(adapter);

        // Shown while the adapter's list is empty, e.g. a type 2 fragment with no favorite albums.
        adapter.setEmptyView(emptyView);
        adapter.setListener(new AbsoluteMusicAdapter.OnMusicSelectListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                // Stores the inverse of the flag the adapter reports, using the position as an
                // index into albums, then refreshes the delete button and the select-all state.
                albums.get(position).isChecked = !isChecked;
                adapter.notifyItemChanged(position);

                refreshDeleteButton();
                refreshSelectAll();
            }

            @Override
            public void onItemAction(long id, int operation) {

            }

            @Override
            public void onMusicPicked(String albumId, String albumName) {
                // "209" 为"我喜欢的"入口
                if (hasFavorite && albumId.equals("209")){
                    // The request codes differ, but onActivityResult ignores them and refreshes
                    // after either screen returns.
                    startActivityForResult(new Intent(getActivity(), FavoriteMusicActivity.class), 1002);
                } else {
                    Intent intent = new Intent(getActivity(), AbsoluteMusicActivity.class);
                    intent.putExtra("type", albumId);
                    intent.putExtra("type_name", albumName);
                    startActivityForResult(intent, 1001);
                }
            }
        });

    }

    @Override
    public void showResponse(MusicResponse response) {

    }

    @Override
    public void showRecommend(List<RecommendMusic> musics) {
        // Only the first non-null result for a type 0 fragment adds the entry; later calls return
        // early until onActivityResult resets hasFavorite.
        if (musics == null || type != 0 || hasFavorite){
            return;
        }
        hasFavorite = true;
        // Always true here because of the early return above.
        if (type == 0){
            AlbumBean bean = new AlbumBean();
            bean.music_type_name = "我喜欢的";
            bean.music_type = "209";
            albumList.add(0, bean);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the eight categories and drops the favorites entry; the two requests below then
        // add it back once a result arrives, so the list reflects changes made on the screen just
        // closed.
        if (type == 0){
            hasFavorite = false;
            String[] labels = new String[] {"助眠系列","放松系列","舒眠解压","消除疲劳","镇静系列","增强信心",
                    "增进食欲", "增强记忆力"};
            String[] ids = new String[]{"201", "202", "203", "204", "205", "206", "207", "208"};

            albumList.clear();
            for (int i = 0; i < labels.length; i++){
                AlbumBean bean = new AlbumBean();
                bean.music_type_name = labels[i];
                bean.music_type = ids[i];
                albumList.add(bean);
            }

            adapter.setList(albumList);
        }
        presenter.requestFavoriteMusic((Integer)SharedPrefs.get(getActivity(), "userid", -1));
        presenter.requestFavoriteAlbums((Integer) SharedPrefs.get(getActivity(), "userid", -1));
    }

    @Override
    public void next() {

    }

    @Override
    public void showTitle(String title) {
        AppUtils.showCenterToast(context, title);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder value) {
        switch (value.getCode()){
            case 270:
                presenter.requestFavoriteMusic((Integer)SharedPrefs.get(getActivity(), "userid", -1));
                break;
            case 272:
                // A count of 0 shows the success toast and anything else the failure toast; either
                // way the favorite albums are fetched again and code 282 is posted.
                if (value.getCount() == 0){
                    showTitle("操作成功");
                } else {
                    showTitle("操作失败");
                }
                presenter.requestFavoriteAlbums((Integer) SharedPrefs.get(getActivity(), "userid", -1));
                AppUtils.postEventMessage(282, 0, "");
                break;
            case 279: // 全选或取消全选
                // Count 0 checks every album and any other count unchecks all; notifying inside
                // the loop redraws once per album.
                if (value.getCount() == 0){
                    for (int i = 0; i < albums.size(); i++){
                        albums.get(i).isChecked = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < albums.size(); i++){
                        albums.get(i).isChecked = false;
                        adapter.notifyDataSetChanged();
                    }
                }
                refreshDeleteButton();
                refreshSelectAll();
                break;
            case 281:// 更改状态
                // Only deleteView and the adapter's edit mode change; the selection flags in
                // albums are kept.
                if (value.getCount() == 0){ // 显示多选
                    deleteView.setVisibility(View.VISIBLE);
                    if (adapter != null){
                        adapter.setEditMode(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    deleteView.setVisibility(View.GONE);
                    if (adapter != null){
                        adapter.setEditMode(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                refreshSelectAll();
                break;
        }
    }

    @Override
    public void showAlbums(List<AlbumBean> albums) {
        if (albums != null){
            this.albums = albums;
            if (type == 0){
                if (!hasFavorite){
                    hasFavorite = true;
                    AlbumBean bean = new AlbumBean();
                    bean.music_type_name = "我喜欢的";
                    bean.music_type = "209";
                    albumList.add(0, bean);
                    adapter.notifyDataSetChanged();
                }
            } else if (type == 2){
                adapter.setList(albums);
            }

        } else {
            if (type == 2){
                this.albums.clear();
                adapter.setList(this.albums);
            }
        }
        refreshDeleteButton();
    }

    @Event({R.id.tv_delete})
    private void onDeleteClicked(View view) {
        if (!hasChecked){
            return;
        }
        // Collects the music_type of each checked album; e.g. with albums "201" and "205" checked
        // the body carries user_id and music_type_list ["201","205"].
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++){
            if (albums.get(i).isChecked){
                ids.add(albums.get(i).music_type);
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", (Integer) SharedPrefs.get(context, "userid", -1));
            object.put("music_type_list", ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.deleteFavoriteAlbum(getActivity(), object.toJSONString());
    }

    private void refreshDeleteButton(){
        hasChecked = false;
        for (int i = 0; i < albums.size(); i++){
            if (albums.get(i).isChecked){
                hasChecked = true;
                break;
            }
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set from its
        // minimum size first, or the icon would not show.
        if (hasChecked){
            Drawable drawable = getResources().getDrawable(R.mipmap.img_music_delete_selected);
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            deleteView.setCompoundDrawables(null, drawable, null, null);
            deleteView.setTextColor(getResources().getColor(R.color.red_delete));
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.img_music_delete_unselected);
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            deleteView.setCompoundDrawables(null, drawable, null, null);
            deleteView.setTextColor(getResources().getColor(R.color.grey_82));
        }
    }

    private void refreshSelectAll(){
        // With no albums nothing is posted. Otherwise code 280 is posted with 0 at the first
        // unchecked album or with 1 when all are checked; e.g. 3 albums with 2 checked post 280
        // with 0.
        if (albums.size() > 0){
            boolean isAllChecked = true;
            for (int i = 0; i < albums.size(); i++){
                if (!albums.get(i).isChecked){
                    isAllChecked = false;
                    AppUtils.postEventMessage(280,0,"");
                    break;
                }
            }
            if (isAllChecked){
                AppUtils.postEventMessage(280,1,"");
            }
        }
    }
}
