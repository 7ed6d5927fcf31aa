/*
 * Shows a RecyclerView list of beds from a JSONArray, one row per entry, with the custom name, the
 * bed type, the last nine characters of device_id and a bind button. onBindViewHolder parses each
 * entry into a JSONObject and fills the row field by field. Most fields have their own catch, so a
 * missing key leaves only that view unfilled. Tapping an enabled bind button hands the entry at
 * that position in items to the SetupCallback given to the constructor.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.lib.callback.SetupCallback;

import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 搜索列表适配器
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    /**
     * Entries are read by index and must each be a JSON object or its string form, because binding
     * parses items.getString(position).
     */
    public JSONArray items;
    public Context context;
    public JSONObject cachedObject = null;
    public SetupCallback listener;

    public SearchAdapter(Context context, JSONArray items, SetupCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    // 更新数据源函数
    public void setItems(JSONArray items) {
        // Only swaps the reference and makes no notify call, so the caller must notify the adapter
        // for rows to redraw with the new data.
        this.items = items;
    }

    /**
     * 生成单个列表项
     * @param parent --父布局
     * @param viewType --视图类型
     * @return ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_new_bed, parent, false);
        return new ViewHolder(root, new SearchItemCallback() {
        });
    }

    /**
     * 列表绑定事件
     * @param holder 绑定对象
     * @param position 索引
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Marked non-recyclable, so this holder is not put back in the pool and handed to
            // another entry.
            holder.setIsRecyclable(false);
            JSONObject object = new JSONObject(items.getString(position));
            String id = object.getString("device_id");
            // device_id must have at least nine characters: a twelve-character id shows characters
            // 3 to 11. A shorter id makes substring throw StringIndexOutOfBoundsException, which
            // the JSONException catch below does not handle.
            holder.idView.setText(
                String.format(
                    context.getResources().getString(R.string.id_input),
                    id.substring(id.length() - 9)
                )
            );
            try {
                // A bind_flag of 0 means unbound: label bind_bed, full opacity, clickable. Any
                // other value shows be_binded at half opacity and disables the button, so no click
                // reaches the listener. A missing flag leaves the button as it was.
                holder.bindButton.setText(context.getResources().getString(object.getInt("bind_flag") == 0 ? R.string.bind_bed : R.string.be_binded));
                holder.bindButton.setAlpha(object.getInt("bind_flag") == 0 ? 1f : 0.5f);
                holder.bindButton.setEnabled(object.getInt("bind_flag") == 0);
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                holder.typeView.setText(
                    String.format(
                        context.getResources().getString(R.string.bed_type_input),
                        object.getString("bed_type")
                    )
                );
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                holder.nameView.setText(object.getString("custom_name"));
            }catch (JSONException e){
                e.printStackTrace();
            }
            // The click reads items at click time with the position captured at bind time, so
            // after setItems the entry passed can differ from the one shown until the row is
            // rebound.
            holder.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listener.handleResponse(items.getJSONObject(position));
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


    // 自定义类

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView nameView;
        public TextView idView;
        public TextView typeView;
        public TextView bindButton;
        public ImageView iconView;
        public SearchItemCallback callback;

        public ViewHolder(View itemView, SearchItemCallback callback) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_bed_name);
            idView = itemView.findViewById(R.id.tv_bed_id);
            typeView = itemView.findViewById(R.id.tv_bed_type);
            bindButton = itemView.findViewById(R.id.bt_bind);
            iconView = itemView.findViewById(R.id.iv_icon);
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface SearchItemCallback {

    }
}
