/*
 * Shows a List of DateItem as month cells. Each cell shows the item's name, a highlight background
 * when selected, a dot when it has a report, and dark or grey text depending on whether it can be
 * selected. Taps report the position to an optional OnMonthSelectListener. setItems swaps the list
 * without notifying the RecyclerView, so the caller refreshes it afterwards.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.sql.entity.DateItem;

import java.util.ArrayList;
import java.util.List;

public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {


    public OnMonthSelectListener listener = null;

    public Context context;

    /**
     * Replaced by the constructor's list, which must be non-null because getItemCount calls size
     * on it.
     */
    public List<DateItem> items = new ArrayList<>();

    public MonthAdapter(Context context, List<DateItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnMonthSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_month, parent, false));
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {

        // A null entry skips the bind entirely, leaving the holder as it was last bound.
        if (null != items && items.size() > 0 && items.get(position) != null) {
            DateItem dateItem = items.get(position);
            holder.nameText.setText(dateItem.getName());

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so a listener set after binding still receives taps; with
                    // none set, taps do nothing.
                    if (null != listener) {
                        listener.onItemClick(position);
                    }
                }
            });

            if (dateItem.isSelected()) {
                holder.nameText.setBackgroundResource(R.drawable.bg_r_91_month);
            } else {
                // Each state is set in both branches because holders are reused across months and
                // would otherwise keep an earlier cell's highlight, dot or colour.
                holder.nameText.setBackground(null);
            }

            if (dateItem.isHaveReport()) {
                holder.pointView.setVisibility(View.VISIBLE);
            } else {
                holder.pointView.setVisibility(View.GONE);
            }

            if (dateItem.isCanSelect()) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black_33));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.grey_bd));
            }
        }
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ConstraintLayout layout;
        public View pointView;

        public MonthViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.selectMonthName);
            layout = itemView.findViewById(R.id.ll_month_item);
            pointView = itemView.findViewById(R.id.view_point);
        }
    }

    public interface OnMonthSelectListener {
        void onItemClick(int position);
    }

    public List<DateItem> getItems() {
        return items;
    }

    public void setItems(List<DateItem> items) {
        this.items = items;
    }
}
