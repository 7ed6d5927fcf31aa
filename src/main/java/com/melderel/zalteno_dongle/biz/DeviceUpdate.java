/*
 * Plain data holder for one row of the firmware update list: device identity, versions, job fields
 * and a selection flag.
 */
package com.melderel.zalteno_dongle.biz;

public class DeviceUpdate {
    public String device_id;
    public String custom_name;
    /**
     * Starts at -1 rather than 0 until it is assigned, and success does the same.
     */
    public int need_upgrade = -1;
    public String ip_address;
    public String bed_type;
    public String device_status;
    public String firmware_version;
    public String latest_version;
    public String errorMessage;
    public int success = -1;
    public String job_id;
    public long start_time = 0;
    public String gmt_active;
    public String gmt_create;
    public String gmt_online;
    public int bed_type_id;
    public boolean select_status;
}
