/*
 * Lists beds for firmware upgrades, one row per DeviceUpdate, showing nickname, shortened device
 * id, bed type, firmware version and an action button. onBindViewHolder derives the button's label
 * and enabled state from the device's success, need_upgrade, device_status and job_id fields. A
 * tap on an enabled button calls setRetry with the row's position on the DeviceUpdateListener. A
 * null devices list counts as empty.
 */
package com.melderel.zalteno_dongle.activity.adapter.v3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.presenter.music.DeviceUpdateListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.biz.DeviceUpdate;

import java.util.ArrayList;
import java.util.List;

public class BedsForHardAdapter extends RecyclerView.Adapter<BedsForHardAdapter.ViewHolder> {
    public List<DeviceUpdate> devices;
    public Context context;
    public DeviceUpdateListener upgradeListener;


    public BedsForHardAdapter(Context context, List<DeviceUpdate> devices, DeviceUpdateListener upgradeListener) {
        this.context = context;
        this.devices = devices;
        this.upgradeListener = upgradeListener;
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public void setDevices(List<DeviceUpdate> devices){
        // Maps null to a new empty list; no notify call is made here, so the caller must refresh
        // the adapter.
        if (devices == null)this.devices = new ArrayList<DeviceUpdate>();
        else this.devices = devices;
    }

    /**
     * 生成单个列表项
     *
     * @param parent   --父布局
     * @param viewType --视图类型
     * @return ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_bed_for_hard, parent, false);
        return new ViewHolder(root, new BedsForHardItemCallback() {
        });
    }

    /**
     * 列表绑定事件
     *
     * @param holder   绑定对象
     * @param position 索引
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        try {
            DeviceUpdate device = devices.get(position);
            holder.nickView.setText(device.custom_name);
            try {

                // Ids longer than nine characters show only their last nine, so a twelve-character
                // id shows characters 3 to 11; shorter ids show in full.
                if (device.device_id.length() > 9) {
                    holder.idView.setText(device.device_id.substring(device.device_id.length() - 9));
                } else {
                    holder.idView.setText(device.device_id);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.typeView.setText(device.bed_type);
            holder.versionView.setText(device.firmware_version);
            // A success of -1 means no upgrade result is recorded, and the label then comes from
            // need_upgrade and status. 0 shows "升级中..." with the button enabled; 1 or 2 shows
            // "更新失败" disabled. Any other value leaves the button unchanged.
            if (device.success != -1) {
                if (device.success == 0) {
                    holder.upgradeButton.setText("升级中...");
                    holder.upgradeButton.setEnabled(true);
                } else if (device.success == 1 || device.success == 2) {
                    holder.upgradeButton.setText("更新失败");
                    holder.upgradeButton.setEnabled(false);
                }
            } else {
                if (device.need_upgrade == 0) { // 已是最新版
                    holder.upgradeButton.setText("已是最新");
                    holder.upgradeButton.setEnabled(false);
                } else {// 需要升级
                    // OFFLINE is checked before job_id, so an offline device shows "设备离线" whatever
                    // its job. A null device_status throws here, and the outer catch leaves the
                    // button label as it was.
                    if (device.device_status.equals("OFFLINE")) {// 设备离线
                        holder.upgradeButton.setText("设备离线");
                        holder.upgradeButton.setEnabled(false);
                    } else {// 设备未离线
                        // Only an empty job_id together with the status ONLINE enables "立即升级"; a
                        // non-empty job_id or any other status shows "设备异常" disabled.
                        if (device.job_id == null || device.job_id.length() == 0) {// job_id 为空
                            if (device.device_status.equals("ONLINE")) {// 设备在线可以升级
                                holder.upgradeButton.setText("立即升级");
                                holder.upgradeButton.setEnabled(true);
                            } else {// 设备状态异常
                                holder.upgradeButton.setText("设备异常");
                                holder.upgradeButton.setEnabled(false);
                            }
                        } else {// job_id  不为空
                            holder.upgradeButton.setText("设备异常");
                            holder.upgradeButton.setEnabled(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Registered outside the try above, so a row whose bind threw still gets the handler.
            // A disabled button delivers no click, so only enabled labels reach setRetry.
            // upgradeListener must be non-null by then, because this try covers only registration.
            holder.upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    upgradeListener.setRetry(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 自定义类
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView upgradeButton;
        public TextView nickView;
        public TextView idView;
        public TextView typeView;
        public TextView versionView;

        public BedsForHardItemCallback callback;

        public ViewHolder(View itemView, BedsForHardItemCallback callback) {
            super(itemView);
            upgradeButton = itemView.findViewById(R.id.tvUpdate);
            nickView = itemView.findViewById(R.id.tvNick);
            idView = itemView.findViewById(R.id.tvId);
            typeView = itemView.findViewById(R.id.tvType);
            versionView = itemView.findViewById(R.id.tvVersion);
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {

        }
    }


    public interface BedsForHardItemCallback {

    }
}
