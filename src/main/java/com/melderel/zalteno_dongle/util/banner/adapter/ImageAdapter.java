package com.melderel.zalteno_dongle.util.banner.adapter;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

import app.model.music.item.BannerItem;

/**
 * Banner slides from BannerItems: the item's drawable, or its url when it has no drawable.
 */
public class ImageAdapter extends BannerImageAdapter<BannerItem> {

    public ImageAdapter(List<BannerItem> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerItem data, int position, int size) {
        if (data.image != null) {
            holder.imageView.setImageResource(data.image);
        } else {
            Glide.with(holder.itemView).load(data.url).into(holder.imageView);
        }
    }
}
