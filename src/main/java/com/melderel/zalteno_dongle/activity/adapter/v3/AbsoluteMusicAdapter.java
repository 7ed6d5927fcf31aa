/*
 * Binds album entries into a BaseQuickAdapter, showing each name, a fixed image chosen by its
 * music_type code and, in edit mode, a selection mark. selectionMode and editMode together decide
 * what a row tap does: pick the album through OnMusicSelectListener or report its check state so
 * the caller can change it.
 */
package com.melderel.zalteno_dongle.activity.adapter.v3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.AlbumBean;

import java.util.List;

/**
 * @describe 专辑适配器
 */
public class AbsoluteMusicAdapter extends BaseQuickAdapter<AlbumBean, BaseViewHolder> {

    public OnMusicSelectListener listener;
    public boolean editMode=false;
    /**
     * With 0, every tap is a pick. With 2, the selection mark's visibility also follows editMode.
     * With any other value, taps pick outside edit mode and report check state inside it.
     */
    public int selectionMode=0;

    public AbsoluteMusicAdapter(int layoutResId, @Nullable List<AlbumBean> data, int selectionMode) {
        super(layoutResId, data);
        this.selectionMode = selectionMode;
    }


    @Override
    public void convert(@NonNull BaseViewHolder helper, AlbumBean item) {
        // Outside edit mode the mark's image is not set here, so it keeps what the layout or an
        // earlier bind gave it.
        if (editMode) {
            helper.setImageResource(R.id.iv_selected, item.isChecked ? R.mipmap.icon_music_select : R.mipmap.icon_music_unselect);
        }
        if (selectionMode == 2)
            helper.setVisible(R.id.iv_selected, editMode);
        helper.setText(R.id.tv_name, item.music_type_name);// 名称
        // Codes 201 to 208 map to the eight fixed images and 209 to the favorite image; any other
        // code leaves img_music unchanged.
        switch (item.music_type) {// 歌曲图片
            case "201":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_1);
                break;
            case "202":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_2);
                break;
            case "203":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_3);
                break;
            case "204":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_4);
                break;
            case "205":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_5);
                break;
            case "206":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_6);
                break;
            case "207":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_7);
                break;
            case "208":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_8);
                break;
            case "209":
                helper.setImageResource(R.id.img_music, R.mipmap.img_absolute_music_favorite);
                break;
        }
        helper.getView(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                if (selectionMode == 0) {
                    listener.onMusicPicked(item.music_type, item.music_type_name);
                } else {
                    if (!editMode) {
                        listener.onMusicPicked(item.music_type, item.music_type_name);
                    } else {
                        // Passes the current isChecked value and the item's position looked up at
                        // click time. The adapter does not flip isChecked itself, so the listener
                        // must update it and refresh the row.
                        listener.onCheckChanged(getItemPosition(item), item.isChecked);
                    }
                }
            }
        });
    }

    public void setListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; rows change at their next bind, so the caller has to notify the
     * adapter.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public interface OnMusicSelectListener {
        void onMusicPicked(String music_type, String music_type_name);
        void onCheckChanged(int position, boolean isChecked);
        void onItemAction(long id, int action);
    }
}
