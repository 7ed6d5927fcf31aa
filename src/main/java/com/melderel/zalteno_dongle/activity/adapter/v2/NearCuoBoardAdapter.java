/*
 * Creates one row per element of the beds JSONArray from the item_near_cupboard layout, and each
 * holder looks up its id, type and bind views. onBindViewHolder leaves those views as inflated.
 * setBeds swaps the array without notifying the RecyclerView, and beds must be non-null because
 * getItemCount reads its length.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.zalteno.core.view.NearCupboardActionListener;

import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;

public class NearCuoBoardAdapter extends RecyclerView.Adapter<NearCuoBoardAdapter.ViewHolder> {

    public Context context;
    public JSONArray beds;
    public NearCupboardActionListener listener;

    public void setBeds(JSONArray beds) {
        this.beds = beds;
    }


    public NearCuoBoardAdapter(Context context, JSONArray beds, NearCupboardActionListener listener) {
        this.context = context;
        this.beds = beds;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so they shift when earlier rows change.
        return position;
    }

    @Override
    public int getItemCount() {
        return beds.length();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_near_cupboard, parent, false);

        // Each holder receives its own empty NearCupboardItemListener, which it only stores.
        ViewHolder viewHolder = new ViewHolder(view, new NearCupboardItemListener() {

        });

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //listener
        public NearCupboardItemListener listener;

        //view
        public TextView idText;
        public TextView typeText;
        public TextView bindText;

        public ViewHolder(View itemView, NearCupboardItemListener listener) {
            super(itemView);

            idText = itemView.findViewById(R.id.tv_cup_id);
            typeText = itemView.findViewById(R.id.tv_cup_type);
            bindText = itemView.findViewById(R.id.bt_bind);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface NearCupboardItemListener {

    }
}
