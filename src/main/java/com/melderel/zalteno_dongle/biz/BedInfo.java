/*
 * Plain data holder for one bed device: side, name, address, id, bind flag and versions.
 */
package com.melderel.zalteno_dongle.biz;

public class BedInfo {
    public int bed_side;
    public String custom_name;
    public String ip_address;
    public String device_id;
    public int bind_flag;
    public String software_version;
    public String hardware_version;

}
