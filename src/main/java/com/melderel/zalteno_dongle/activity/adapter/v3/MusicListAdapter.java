/*
 * Binds each RecommendMusic to one row of a BaseQuickAdapter list: its name, its 1-based position,
 * and either that number or a playing icon, chosen by isChecked. The adapter never changes
 * isChecked itself. A row tap only reports the item's index through OnItemClickListener, so the
 * owner of the list must update the flags and redraw.
 */
package com.melderel.zalteno_dongle.activity.adapter.v3;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RecommendMusic;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseQuickAdapter<RecommendMusic, BaseViewHolder> {

    public Context context;
    public List<RecommendMusic> musicList = new ArrayList<>();
    public int selectedPosition = 0;

    public MusicListAdapter(Context context, int layoutResId, List<RecommendMusic> list, int selectedPosition) {
        super(layoutResId, list);
        this.context = context;
        this.musicList = list;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, final RecommendMusic item) {
        // A checked item hides its number and shows the playing icon. Both hidden states use
        // INVISIBLE rather than GONE, so the row keeps its width either way.
        if (item.isChecked) {
            helper.getView(R.id.tv_position).setVisibility(View.INVISIBLE);
            helper.setVisible(R.id.iv_music_playing, true);
        } else {
            helper.getView(R.id.tv_position).setVisibility(View.VISIBLE);
            helper.setVisible(R.id.iv_music_playing, false);
        }

        helper.setText(R.id.tvBedName, item.music_name);
        // getItemPosition looks the item up in the adapter's data, so the third item (index 2)
        // shows "3". If the same object appears twice, both rows show the first index.
        helper.setText(R.id.tv_position, String.valueOf(getItemPosition(item) + 1));

        helper.getView(R.id.cl_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index is looked up at click time rather than captured at bind time, so
                    // it follows the item if the list was replaced after this row was bound.
                    listener.onItemClick(getItemPosition(item));
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int childPosition);
    }

    public OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
