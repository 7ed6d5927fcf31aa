/*
 * Shows bed nicknames as selectable tags, styles the selected one, and reports a tap with the
 * NickBean and its current position to OnNickSelectListener.
 */
package com.melderel.zalteno_dongle.activity.adapter.v3;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.NickBean;

import java.util.ArrayList;

/**
 * @describe 多床选择昵称适配器
 */
public class BedNickAdapter extends BaseQuickAdapter<NickBean, BaseViewHolder> {

    public interface OnNickSelectListener{
        void onNickSelected(NickBean nickBean,int position);
    }

    public Context context;
    public OnNickSelectListener listener;

    public BedNickAdapter(Context context,int layoutResId, @Nullable ArrayList<NickBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NickBean item) {
        try {
            helper.setText(R.id.tvNick, item.nick);
            // The selected state and the nick_select or nick_unselect colour both follow
            // item.select; if the colour resource is missing, the catch keeps the text already
            // set.
            helper.getView(R.id.tvNick).setSelected(item.select);
            helper.setTextColor(R.id.tvNick, context.getResources().getColor(item.select ? R.color.nick_select : R.color.nick_unselect));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        helper.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set a tap does nothing. The adapter never changes select
                // itself, so the listener must update the beans and refresh.
                if (listener != null)
                    listener.onNickSelected(item,getItemPosition(item));
            }
        });
    }

    public void setListener(OnNickSelectListener listener) {
        this.listener = listener;
    }
}
