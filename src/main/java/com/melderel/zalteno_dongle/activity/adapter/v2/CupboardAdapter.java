/*
 * Lists cupboard entries from a JSONArray, re-parsing each element's string form into its own
 * JSONObject. Each row shows the device id's last nine characters, the bed type, the custom name,
 * and a bind or unbind label chosen by "select_status". Delete and bind taps pass the row
 * position, and detail taps pass the device_id, to the BedView2 listener. setCupboards swaps the
 * array without notifying the RecyclerView, and cupboards must be non-null because getItemCount
 * reads its length.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.zalteno.core.view.BedView2;

import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CupboardAdapter extends RecyclerView.Adapter<CupboardAdapter.ViewHolder> {

    public Context context;
    public JSONArray cupboards;
    public BedView2 listener;

    public void setCupboards(JSONArray cupboards) {
        this.cupboards = cupboards;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so ids shift when earlier rows change.
        return position;
    }

    public CupboardAdapter(Context context, JSONArray cupboards, BedView2 listener) {
        this.context = context;
        this.cupboards = cupboards;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return cupboards.length();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_cupboard, parent, false);

        return new ViewHolder(view, new CupboardItemListener() {

        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {

            // Keeps the holder bound to this position only, so its listeners always belong to this
            // row.
            holder.setIsRecyclable(false);

            final JSONObject item = new JSONObject(cupboards.getString(position));
            try {
                String id = item.getString("device_id");
                // Always keeps the last nine characters, so "ABCDEFGHIJKLMNOP" becomes
                // "HIJKLMNOP". An id shorter than nine throws StringIndexOutOfBoundsException,
                // which is no JSONException and so is caught by neither handler here.
                holder.idText.setText(String.format(context.getResources().getString(R.string.id_input), id.substring(id.length() - 9)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //床型号
            try {
                // bed_type goes into the view held as bedNameText, while custom_name below goes
                // into typeText.
                holder.bedNameText.setText(String.format(context.getResources().getString(R.string.bed_type_input), item.getString("bed_type")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //床昵称
            try {
                try {
                    holder.typeText.setText(item.getString("custom_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // true shows the unbind string and false the bind string; a missing key leaves the
                // button's text as inflated.
                if (item.getBoolean("select_status")) {
                    holder.bindButton.setText(context.getResources().getString(R.string.unbind));
                } else {
                    holder.bindButton.setText(context.getResources().getString(R.string.bind_bed));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            //删除按钮
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Qualified to reach the adapter's BedView2 rather than the holder's
                        // listener field of the same name; the position is the one captured at
                        // this bind.
                        CupboardAdapter.this.listener.onCupDeleted(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //绑定按钮
            holder.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CupboardAdapter.this.listener.onCupSelected(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //点击打开详情
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The detail area passes the raw, unshortened device_id.
                        CupboardAdapter.this.listener.showToast(item.getString("device_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //listener
        public CupboardItemListener listener;

        //view
        public LinearLayout detailLayout;
        public TextView typeText;
        public TextView bedNameText;
        public TextView deleteButton;
        public TextView bindButton;
        public TextView idText;

        /**
         * The given listener is only stored; all clicks go through the adapter's listener instead.
         */
        public ViewHolder(View itemView, CupboardItemListener listener) {
            super(itemView);
            detailLayout = itemView.findViewById(R.id.ll_detail);
            idText = itemView.findViewById(R.id.tv_cup_id);
            typeText = itemView.findViewById(R.id.tv_cup_type);
            bedNameText = itemView.findViewById(R.id.tv_bed_name);

            deleteButton = itemView.findViewById(R.id.bt_delete);
            bindButton = itemView.findViewById(R.id.bt_bind_or_unbind);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface CupboardItemListener {

    }

}
