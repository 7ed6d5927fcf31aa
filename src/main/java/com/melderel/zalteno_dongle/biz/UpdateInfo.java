/*
 * Records which device an update job belongs to and its start time.
 */
package com.melderel.zalteno_dongle.biz;

public class UpdateInfo {
    public String device_id;
    public long start_time;
    public String job_id;
}
