/*
 * Plain data holder for a user profile: name, phone, body data, birthday, portrait, sleep and wake
 * times and the numeric account switches.
 */
package com.melderel.zalteno_dongle.biz;

/**
 * 个人信息
 */
public class UserInfo {
    public String user_name;
    public String phone;
    public int gender;
    public int weight;
    public int height;
    public int id;
    public String birthday;
    public String head_portrait_time;
    public String head_portrait_url;
    public String sleep_time;
    public String wake_time;
    public String signature;
    public int rest_switch;
    public int firmware_upgrade;
    public String rest_cycle;
    /**
     * Starts at 0 when left unset.
     */
    public int initial_password = 0;
    public int phone_bind_flag;
}
