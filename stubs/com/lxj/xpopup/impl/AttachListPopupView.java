// Stand-in for XPopup's com.lxj.xpopup.impl.AttachListPopupView: an attached list whose tapped item goes to the OnSelectListener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends AttachPopupView {
    private final int bindLayoutId;
    private final int bindItemLayoutId;
    private String[] data = new String[0];
    private int[] iconIds;
    private OnSelectListener selectListener;

    public AttachListPopupView(Context context, int bindLayoutId, int bindItemLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        this.bindItemLayoutId = bindItemLayoutId;
    }

    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        this.data = data;
        this.iconIds = iconIds;
        return this;
    }

    public AttachListPopupView setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    @Override
    protected View createContent() {
        if (bindLayoutId != 0) {
            return LayoutInflater.from(getContext()).inflate(bindLayoutId, this, false);
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        return list;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ViewGroup list = (ViewGroup) contentView;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.length; i++) {
            // With no item layout, each row is a bare TextView, so no icon is shown even when
            // iconIds are given. XPopup's default item layout, unlike this, has both an icon view
            // and a text view.
            View item = bindItemLayoutId != 0 ? inflater.inflate(bindItemLayoutId, list, false) : new TextView(getContext());
            TextView text = find(item, "tv_text", TextView.class);
            if (text != null) {
                text.setText(data[i]);
            }
            ImageView icon = find(item, "iv_image", ImageView.class);
            if (icon != null) {
                if (iconIds != null && i < iconIds.length) {
                    icon.setImageResource(iconIds[i]);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
            final int position = i;
            item.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onSelect(position, data[position]);
                }
                dismiss();
            });
            list.addView(item);
        }
    }

    /** The view with the given id name, else the first of the given type. */
    private <T extends View> T find(View root, String idName, Class<T> type) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View byId = id != 0 ? root.findViewById(id) : null;
        if (type.isInstance(byId)) {
            return type.cast(byId);
        }
        return first(root, type);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
