/*
 * Grid adapter that shows each string in the months list as one text cell, reusing cell views
 * through a holder kept in the view's tag.
 */
package app.zalteno.ui.month;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melderel.zalteno_dongle.R;

import java.util.ArrayList;

/**
 * 月份选择的gridlistview的 adapter
 */
public class MonthAdapter2 extends BaseAdapter {

    public LayoutInflater inflater;

    /**
     * Kept by reference, so changes the caller makes to this list are seen by later calls.
     */
    public ArrayList<String> months;

    public MonthAdapter2(Context context, ArrayList<String> months) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.months = months;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int position) {
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_month, null);
            holder = new MonthViewHolder();
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
            convertView.setTag(holder);
        } else {
            holder = (MonthViewHolder) convertView.getTag();
        }

        String month = months.get(position);
        // A null entry leaves the text unchanged, which on a recycled view is the month shown
        // there before.
        if (month != null) {
            holder.monthText.setText(month);
        }

        return convertView;
    }

    public class MonthViewHolder {
        public TextView monthText;
        /**
         * Never assigned in getView, so it stays null.
         */
        public View divider;
    }
}
