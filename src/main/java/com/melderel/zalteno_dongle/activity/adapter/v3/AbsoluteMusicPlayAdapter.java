/*
 * Binds a list of RecommendMusic tracks and highlights the one whose isChecked flag marks it as
 * playing. It offers play, share, favorite and, in edit mode, delete-selection actions through
 * OnMusicActionListener. editMode turns the share icon into a check mark and sends both the row
 * tap and that icon's tap to onCheckToggle. The adapter changes no item state itself and leaves
 * that to the listener.
 */
package com.melderel.zalteno_dongle.activity.adapter.v3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.badge.AppUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RecommendMusic;

import java.util.List;

/**
 * @describe 音效列表
 */
public class AbsoluteMusicPlayAdapter extends BaseQuickAdapter<RecommendMusic, BaseViewHolder> {

    public OnMusicActionListener listener;
    public boolean editMode = false;
    /**
     * Shown instead of the duration on the playing row; setPlayingText only stores it, so the text
     * updates at that row's next bind.
     */
    public String playingText="";
    public boolean hideFavorite = false;

    public AbsoluteMusicPlayAdapter(int layoutResId, @Nullable List<RecommendMusic> data, boolean hideFavorite) {
        super(layoutResId, data);
        this.hideFavorite = hideFavorite;
    }


    @Override
    public void convert(@NonNull BaseViewHolder helper, RecommendMusic item) {
        if (editMode)
            helper.setImageResource(R.id.iv_share, item.isCheckedDelete ? R.mipmap.icon_music_select : R.mipmap.icon_music_unselect);
        else
            helper.setImageResource(R.id.iv_share, R.mipmap.icon_favority_share);
        // A playing row swaps its index number for the playing indicator and uses the highlight
        // colours for name and time.
        helper.setVisible(R.id.iv_music_playing, item.isChecked);// 是否正在播放
        helper.setVisible(R.id.tv_position, !item.isChecked);
        helper.setTextColor(R.id.tv_music_name, this.getContext().getResources().getColor(item.isChecked ? R.color.report_limitline : R.color.black_33));
        helper.setTextColor(R.id.tv_music_time, this.getContext().getResources().getColor(item.isChecked ? R.color.bt_share : R.color.grey_89));
        helper.setText(R.id.tv_music_name, item.music_name);// 音乐名称
        // hideFavorite only hides the icon, and its click handler below is still set. An
        // is_favorite of 1 selects the filled icon; any other value selects the empty one.
        helper.setVisible(R.id.iv_favority, !hideFavorite); // 收藏icon
        helper.setImageResource(R.id.iv_favority, item.is_favorite == 1 ? R.mipmap.icon_favority_selected : R.mipmap.icon_favority_unselected);
        // Numbers are one-based: the item at index 0 shows 1.
        helper.setText(R.id.tv_position, (getItemPosition(item) + 1) + "");// 序号
        // duration is multiplied by 1000 before formatting, so a value of 95 is passed as 95000.
        helper.setText(R.id.tv_music_time, item.isChecked ? playingText : AppUtils.formatDuration(item.duration * 1000));// 音乐时长
        // 点击播放
        helper.getView(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (editMode) {
                        // Passes the current isCheckedDelete value, before any change; the
                        // listener decides the new value.
                        listener.onCheckToggle(getItemPosition(item), item.isCheckedDelete);
                    }else {
                        listener.onPlay(getItemPosition(item));
                    }
                }
            }
        });
        // 删除或者分享
        helper.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (editMode) {
                        listener.onCheckToggle(getItemPosition(item), item.isCheckedDelete);
                    }else {
                        listener.onShare(getItemPosition(item));
                    }
                }
            }
        });
        // 收藏或者取消收藏
        helper.getView(R.id.iv_favority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Favorite taps reach the listener in edit mode too.
                    listener.onFavorite(getItemPosition(item));
                }
            }
        });
    }

    public void setListener(OnMusicActionListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setPlayingText(String playingText){
        this.playingText = playingText;
    }
    public interface OnMusicActionListener {
        void onCheckToggle(int position, boolean isChecked);
        void onPlay(int position);
        void onShare(int position);
        void onFavorite(int position);
    }
}
