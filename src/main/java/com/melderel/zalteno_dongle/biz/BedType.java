/*
 * Plain data holder for a bed type's id, name, timings and speeds.
 */
package com.melderel.zalteno_dongle.biz;

public class BedType {
    public String bed_type;
    public int id;
    public int lift_time;
    public int hold_duration;
    public int up_speed;
    public int down_speed;

}
