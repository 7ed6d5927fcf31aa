/*
 * Binds white-noise items: each row shows the name, loads img_url with Glide, and sets its
 * background from a checked or unchecked set for one of five category values. The category field
 * is shared by every row. setCategory does not redraw anything, so the caller must refresh the
 * adapter for existing rows to pick up the new backgrounds. Taps go out through
 * OnNoiseItemClickListener.onItemClick with the item's current index, and the adapter never
 * changes isChecked itself.
 */
package com.melderel.zalteno_dongle.activity.adapter.v3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RecommendMusic;

import java.util.List;

public class WhiteNoiseAdapter extends BaseQuickAdapter<RecommendMusic, BaseViewHolder> {

    public Context context;
    /**
     * Picks one of five background sets, 0 to 4. Any other value sets no background, so ll_main
     * keeps whatever it already had, which on a recycled view is the previous item's.
     */
    public int category = 0;

    public WhiteNoiseAdapter(Context context, int layoutResId, @Nullable List<RecommendMusic> list) {
        super(layoutResId, list);
        this.context = context;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, final RecommendMusic item) {
        // Example: a checked item with category 1 gets bg_music_rain, and the same item unchecked
        // gets bg_music_normal_rain.
        if (item.isChecked) {
            switch (category) {
                case 0:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_all);
                    break;
                case 1:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_rain);
                    break;
                case 2:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_natural);
                    break;
                case 3:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_life);
                    break;
                case 4:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_animal);
                    break;
            }
        } else {
            switch (category) {
                case 0:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_normal_all);
                    break;
                case 1:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_normal_rain);
                    break;
                case 2:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_normal_natural);
                    break;
                case 3:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_normal_life);
                    break;
                case 4:
                    helper.getView(R.id.ll_main).setBackgroundResource(R.drawable.bg_music_normal_animal);
                    break;
            }
        }

        helper.setText(R.id.tv_name, item.music_name);
        // Loading into the same ImageView again replaces Glide's earlier request on it, so a
        // recycled row switches to the new item's image request.
        Glide.with(context).load(item.img_url).into((ImageView) helper.getView(R.id.img_music));
        helper.getView(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(getItemPosition(item));
                }
            }
        });
    }

    public WhiteNoiseAdapter.OnNoiseItemClickListener listener;

    public void setListener(WhiteNoiseAdapter.OnNoiseItemClickListener listener) {
        this.listener = listener;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Of the three callbacks, only onItemClick is invoked in this adapter, but implementers must
     * still supply all three.
     */
    public interface OnNoiseItemClickListener {
        void onItemCheckChanged(int position, boolean checked);

        void onItemClick(int position);

        void onItemIdClick(long id, int selectedPosition);

    }
}
