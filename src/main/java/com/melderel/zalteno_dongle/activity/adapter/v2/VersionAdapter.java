/*
 * Lists upgrade records from a JSONArray, each row showing a version label and a features text
 * that can be expanded or collapsed. expandedStates holds one flag per position and must be filled
 * by setItems before rows are bound, because the constructor leaves it empty. A row tap toggles
 * that flag, redraws the list and passes the entry to the VersionCallback.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.common.callback.VersionCallback;

import com.melderel.zalteno_dongle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 升级记录列表适配器
public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.ViewHolder> {
    public JSONArray items;
    /**
     * Parallel to items by index: true shows the features text of that row, false hides it.
     */
    public List<Boolean> expandedStates = new ArrayList<>();
    public Context context;
    public VersionCallback listener;

    public VersionAdapter(Context context, JSONArray items, VersionCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    /**
     * Inserts a false flag at each index from 0 to n-1 so every entry starts collapsed; it does
     * not notify the adapter, so the caller must.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        for (int i =0 ;i<items.length();i++){
            expandedStates.add(i, false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_version, parent, false);
        return new ViewHolder(root, new VersionItemCallback() {
        });
    }

    /**
     * 列表绑定事件
     * @param holder        列表项视图绑定
     * @param position      当前索引
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Marked non-recyclable, so this holder keeps the row it was bound for.
            holder.setIsRecyclable(false);
            // Each entry is parsed from its string form. A non-object entry, or a missing version
            // or features key, throws JSONException, caught below, and leaves the row partly
            // filled and without a click handler.
            JSONObject object = new JSONObject(items.getString(position));
            String version = object.getString("version");
            holder.versionView.setText(
                String.format(
                    context.getResources().getString(R.string.version_input),
                    version
                )
            );
            holder.contentView.setText(object.getString("features"));
            // Expanded rows show the text with chevron_up; collapsed rows use GONE so the text
            // takes no space, with chevron_down. get(position) throws IndexOutOfBoundsException if
            // expandedStates has fewer entries than items, and the JSONException catch does not
            // handle that.
            if (expandedStates.get(position)) {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.chevronView.setImageResource(R.mipmap.chevron_up);
            } else {
                holder.contentView.setVisibility(View.GONE);
                holder.chevronView.setImageResource(R.mipmap.chevron_down);
            }
            // A click flips the flag for the bound position, then rebinds every row so the new
            // state is drawn, and hands the entry to the listener.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (expandedStates.get(position)) {
                            expandedStates.set(position, false);
                        } else {
                            expandedStates.set(position, true);
                        }
                        notifyDataSetChanged();
                        // The listener receives the object parsed at bind time, not a fresh read
                        // of items.
                        listener.onItemClicked(object);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView versionView;
        public TextView contentView;
        public ImageView chevronView;
        public ConstraintLayout layoutView;
        public VersionItemCallback callback;

        public ViewHolder(View itemView, VersionItemCallback callback) {
            super(itemView);
            versionView = itemView.findViewById(R.id.tv_version);
            contentView = itemView.findViewById(R.id.tv_content);
            chevronView = itemView.findViewById(R.id.iv_chevron);
            layoutView = itemView.findViewById(R.id.cl_version);
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface VersionItemCallback {

    }
}
