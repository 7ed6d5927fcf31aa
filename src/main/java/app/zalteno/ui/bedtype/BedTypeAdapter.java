/*
 * List adapter that renders bed types from a JSON array and highlights each item whose bed_type
 * text matches selectedBedType. The owner sets selectedBedType and selectedPosition and must
 * refresh the list itself, because the setters do not notify it. Each time a highlighted row is
 * rendered, getView reports that row's position to the listener, so the callback can repeat
 * whenever rows are redrawn.
 */
package app.zalteno.ui.bedtype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.zalteno.listener.BedTypeListener;

import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表类型选择界面的adapter
 */
public class BedTypeAdapter extends BaseAdapter {

    public BedTypeListener listener;

    public Context context;
    public JSONArray data;

    public BedTypeAdapter(Context context, JSONArray data, BedTypeListener listener) {
        super();
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    /**
     * 服务器推荐位置
     */
    public int selectedPosition = -1;

    /**
     * 判断是选择了某个位置，可能是是用户点击或者是服务器返回
     */
    public String selectedBedType = "";

    /**
     * 服务器返回的位置id
     */
    public int getSelectedPosition() {
        // This value is compared with each item's id in getView, not with a list position.
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // data must be non-null. Its length is the row count.
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject jsonObject = null;
        try {
            // Returns null when the entry at this position is not a JSON object.
            jsonObject = data.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type2, null);
            viewHolder = new ViewHolder(convertView);
            // The holder is kept in the view's tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Each entry is read as a string and parsed again, so both object entries and
            // JSON-text string entries work.
            String item = data.getString(position);
            JSONObject jsonObject = new JSONObject(item);
            // Selection is matched by bed_type text, so two items with the same name are both
            // highlighted.
            boolean isSelect = AppUtils.equalsSafe(selectedBedType, jsonObject.getString("bed_type"));
            viewHolder.typeName.setText(jsonObject.getString("bed_type"));
            viewHolder.icon.setImageResource(isSelect ? R.mipmap.icon_flat_selected : R.mipmap.icon_flat);
            // For example, with selectedPosition 3 only the item whose id is 3 shows the recommend
            // label. INVISIBLE rather than GONE keeps the row's layout the same.
            viewHolder.recommendText.setVisibility((selectedPosition == jsonObject.getInt("id")) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.recommendText.setTextColor(context.getResources().getColor(isSelect ? R.color.type_blue : R.color.tv_33));

            if (isSelect) {
                viewHolder.background.setVisibility(View.VISIBLE);
                viewHolder.typeName.setTextColor(context.getResources().getColor(R.color.type_blue));
            } else {
                viewHolder.background.setVisibility(View.INVISIBLE);
                viewHolder.typeName.setTextColor(context.getResources().getColor(R.color.tv_33));
            }

            // Runs while the list lays out rows, so the listener may be called more than once with
            // the same position.
            if (isSelect) {
                listener.onTypeSelected(position);
            }

        } catch (Exception e) {
            LogUtils.logDebug("+++++++++++++++==error adapter");
            e.printStackTrace();
        }

        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getSelectedBedType() {
        return selectedBedType;
    }

    public void setSelectedBedType(String selectedBedType) {
        this.selectedBedType = selectedBedType;
    }

    public class ViewHolder {

        public ConstraintLayout container;
        public ImageView icon;
        public TextView typeName, recommendText;
        public LinearLayout background;

        public ViewHolder(View convertView) {

            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            typeName = (TextView) convertView.findViewById(R.id.tv_type);
            recommendText = (TextView) convertView.findViewById(R.id.tv_final_recommend);
            container = (ConstraintLayout) convertView.findViewById(R.id.ll_type);
            background = (LinearLayout) convertView.findViewById(R.id.bg);
        }

    }

}
