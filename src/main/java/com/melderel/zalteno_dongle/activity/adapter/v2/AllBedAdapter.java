/*
 * Shows one RecyclerView row per element of a JSONArray of beds, each element re-parsed from its
 * string form into a separate JSONObject. A row shows the device id shortened by shortenId, the
 * bed type and the custom name. Its connect or disconnect button takes its text and style from
 * "select_status", which also sets the info block's opacity. Detail taps send the device_id, and
 * button taps send the row position, to the AllBedView listener. setBeds swaps the array without
 * notifying the RecyclerView, so the caller must refresh it; beds must be non-null because
 * getItemCount reads its length.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.smartbed.app.view.AllBedView;

import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBedAdapter extends RecyclerView.Adapter<AllBedAdapter.ViewHolder> {

    public Context context;
    public JSONArray beds;
    public AllBedView listener;

    public void setBeds(JSONArray beds) {
        this.beds = beds;
    }

    public AllBedAdapter(Context context, JSONArray beds, AllBedView listener) {
        this.context = context;
        this.beds = beds;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return beds.length();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_bind, parent, false);

        ViewHolder viewHolder = new ViewHolder(view, new BedItemListener() {

        });

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {

            // This holder is never handed to another position, so each row keeps the views and
            // listeners from its own bind.
            holder.setIsRecyclable(false);

            // getString returns the element's JSON text, so item is a new object and reading it
            // never touches beds.
            final JSONObject item = new JSONObject(beds.getString(position));

            try {
                String id = item.getString("device_id");
                holder.idText.setText(String.format(context.getResources().getString(R.string.id_input), shortenId(id)));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            //透明化
            try {

                boolean selected = item.getBoolean("select_status");

                // Selected beds draw at full opacity and the rest at half; a missing key leaves
                // the previous alpha.
                holder.infoLayout.setAlpha(selected ? 1.0f : 0.5f);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //床型号
            try {
                holder.typeText.setText(String.format(context.getResources().getString(R.string.bed_type_input), item.getString("bed_type")));
            } catch (Exception e) {
                e.printStackTrace();
            }


            //床昵称
            try {
                try {
                    holder.nameText.setText(item.getString("custom_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //解绑绑按钮
            try {
                // A selected bed offers the disconnect action with an outlined style; an
                // unselected one offers connect with white text on a filled background.
                if (item.getBoolean("select_status")) {
                    holder.actionText.setText("取消连接");
                    holder.actionText.setTextColor(Color.parseColor("#3F51B5"));
                    holder.actionText.setBackgroundResource(R.drawable.bg_border_r_81_main);
                } else {
                    holder.actionText.setText("连接");
                    holder.actionText.setTextColor(Color.WHITE);
                    holder.actionText.setBackgroundResource(R.drawable.bg_blue_61);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            //点击打开详情
            holder.detailLayout.setOnClickListener(view -> {
                try {
                    listener.onDetailClick(item.getString("device_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            holder.actionText.setOnClickListener(view -> {
                try {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    listener.onBindClick(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Only ids of exactly 16 characters are trimmed, to their last 9: "ABCDEFGHIJKLMNOP" becomes
     * "HIJKLMNOP". Ids of other lengths, and null, come back unchanged.
     */
    private String shortenId(String fullId) {
        try {

            if (fullId != null && fullId.length() == 16) {
                return fullId.substring(fullId.length() - 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return fullId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //view
        public RelativeLayout parentLayout;
        public LinearLayout infoLayout;
        public LinearLayout detailLayout;

        public TextView nameText;
        public TextView typeText;
        public TextView actionText;

        public TextView idText;

        public ViewHolder(View itemView, BedItemListener listener) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent);

            infoLayout = itemView.findViewById(R.id.llInfo);
            detailLayout = itemView.findViewById(R.id.llDetail);

            nameText = itemView.findViewById(R.id.tvBedName);
            typeText = itemView.findViewById(R.id.tvBedType);
            actionText = itemView.findViewById(R.id.tvSelectOrUnselect);

            idText = itemView.findViewById(R.id.tvBedId);

        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface BedItemListener {

    }
}
