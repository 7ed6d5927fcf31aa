/*
 * Shows a vertical list of music groups, where each outer row holds a title and a nested
 * MusicListAdapter over data.get(position). Selection is shared across all groups. A tap on any
 * inner row clears isChecked on every item in every group, sets it on the tapped one, redraws the
 * outer list, and then reports the group and child index through OnChildItemClickListener. The
 * outer and inner adapters read the same RecommendMusic objects, which is how the flag written
 * here reaches MusicListAdapter.convert.
 */
package com.melderel.zalteno_dongle.activity.adapter.v3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RecommendMusic;

import java.util.ArrayList;
import java.util.List;

public class MusicRvAdapter extends RecyclerView.Adapter<MusicRvAdapter.ViewHolder> {

    public Context context;
    public List<List<RecommendMusic>> data = new ArrayList<>();

    public MusicRvAdapter(Context context, List<List<RecommendMusic>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View this_view = LayoutInflater.from(context).inflate(R.layout.item_music_list, parent, false);
        return new ViewHolder(this_view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Row 0 gets one fixed title. Every other row, including any third or later group, gets
        // the second title.
        if (position == 0) {
            holder.title.setText("白噪音");
        } else {
            holder.title.setText("我喜欢的");
        }
        holder.data.clear();
        holder.data.addAll(data);

        // A recycled holder keeps its inner adapter and only swaps the list.
        if (holder.adapter == null) {
            holder.adapter = new MusicListAdapter(context, R.layout.item_bind_music, data.get(position), position);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            holder.recyclerView.setLayoutManager(manager);
            holder.recyclerView.setAdapter(holder.adapter);

        } else {
            holder.adapter.setList(data.get(position));
        }
        // The listener is replaced on every bind so that it captures this bind's position. The
        // inner adapter keeps only the latest one.
        holder.adapter.setListener(new MusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition) {
                // Example: with groups of 3 and 5 items, tapping child 2 of group 1 clears all 8
                // flags and then sets data[1][2]. At most one item is left checked across the
                // whole structure.
                for (int i = 0; i < data.size(); i++) {
                    for (int j = 0; j < data.get(i).size(); j++) {
                        data.get(i).get(j).isChecked = false;
                    }
                }
                data.get(position).get(childPosition).isChecked = true;
                // Rebinding every outer row hands each inner adapter its list again through
                // setList, which redraws the playing icons. The outside listener is called only
                // after this.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onChildItemClick(position, childPosition);
                }
            }
        });
    }

    /**
     * Looks up its views once in the constructor. An id missing from item_music_list leaves that
     * field null, and onBindViewHolder only touches title and recyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public MusicListAdapter adapter;
        public List<List<RecommendMusic>> data = new ArrayList<>();
        public RelativeLayout parent;
        public LinearLayout info;
        public LinearLayout detail;
        public TextView title;
        public RecyclerView recyclerView;
        public TextView bedType;
        public TextView selectOrUnselect;
        public TextView bedId;

        public ViewHolder(View view) {
            super(view);
            parent = itemView.findViewById(R.id.parent);
            info = itemView.findViewById(R.id.llInfo);
            detail = itemView.findViewById(R.id.llDetail);
            title = itemView.findViewById(R.id.tv_title);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            bedType = itemView.findViewById(R.id.tvBedType);
            selectOrUnselect = itemView.findViewById(R.id.tvSelectOrUnselect);
            bedId = itemView.findViewById(R.id.tvBedId);
        }
    }

    public interface OnChildItemClickListener {
        void onChildItemClick(int groupPosition, int childPosition);
    }

    public OnChildItemClickListener listener;

    public void setListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so group 0 has id 0, and an id moves with its position if
        // groups are inserted or removed.
        return position;
    }
}
