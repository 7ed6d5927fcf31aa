/*
 * Feeds a Banner with slides whose pictures Glide loads from each LoopBean's imageUrl.
 * BannerImageAdapter keeps the list and calls onBindView once per slide shown.
 */
package com.melderel.zalteno_dongle.util.banner.adapter;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

import app.model.music.item.LoopBean;

/**
 * Banner slides loaded from the LoopBeans' image urls.
 */
public class ImageNetAdapter extends BannerImageAdapter<LoopBean> {

    public ImageNetAdapter(List<LoopBean> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerImageHolder holder, LoopBean data, int position, int size) {
        Glide.with(holder.itemView).load(data.imageUrl).into(holder.imageView);
    }
}
