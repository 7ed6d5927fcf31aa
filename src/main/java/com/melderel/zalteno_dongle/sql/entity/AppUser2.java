/*
 * A data holder for the app's user profile, filled by Gson from JSON and read back through
 * getters. Annotated fields take their snake_case JSON keys. Fields without annotations take keys
 * equal to their own names under Gson's default naming. Times, the cycle and the birthday are kept
 * as raw strings, so any format rules live with whoever writes or reads them.
 */
package com.melderel.zalteno_dongle.sql.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 实现App中用户的对象类
 */
public class AppUser2 {
    public int id;
    public String phone;
    /**
     * 用户性别
     */
    public int gender;
    /**
     * Kept as text rather than a date type, so no parsing or validation happens when it is set.
     */
    public String birthday;
    /**
     * Height and weight are plain ints, matched to the keys "height" and "weight"; no unit or
     * range is enforced here.
     */
    public int height;
    public int weight;
    /**
     * Maps the JSON key "user_name" onto userName.
     */
    @SerializedName("user_name")
    public String userName;
    /**
     * 晚睡提醒开关
     */
    @SerializedName("rest_switch")
    public int restSwitch;
    /**
     * Sleep and wake times are stored as given strings and are read from "sleep_time" and
     * "wake_time".
     */
    @SerializedName("sleep_time")
    public String sleepTime;
    @SerializedName("wake_time")
    public String wakeTime;
    /**
     * The rest cycle arrives as one string from "rest_cycle"; how it encodes days is not
     * interpreted here.
     */
    @SerializedName("rest_cycle")
    public String restCycle;
    /**
     * 手机号码绑定标志
     */
    @SerializedName("phone_bind_flag")
    public int phoneBindFlag;
    /**
     * 头像时间
     */
    @SerializedName("head_portrait_time")
    public String headPortraitTime;
    /**
     * 头像的URL
     */
    @SerializedName("head_portrait_url")
    public String headPortraitUrl;
    /**
     * Read from "advance_remind_time" as an int; the setter accepts any int, including negatives.
     */
    @SerializedName("advance_remind_time")
    public int advanceRemindTime;

    /**
     * Returns the stored value unchanged, so an unset field yields the int default of 0.
     */
    public int getAdvanceRemindTime() {
        return advanceRemindTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public String getHeadPortraitTime() {
        return headPortraitTime;
    }

    public String getHeadPortraitUrl() {
        return headPortraitUrl;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public int getPhoneBindFlag() {
        return phoneBindFlag;
    }

    public String getRestCycle() {
        return restCycle;
    }

    public int getRestSwitch() {
        return restSwitch;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getWakeTime() {
        return wakeTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setAdvanceRemindTime(int advanceRemindTime) {
        this.advanceRemindTime = advanceRemindTime;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeadPortraitTime(String headPortraitTime) {
        this.headPortraitTime = headPortraitTime;
    }

    public void setHeadPortraitUrl(String headPortraitUrl) {
        this.headPortraitUrl = headPortraitUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneBindFlag(int phoneBindFlag) {
        this.phoneBindFlag = phoneBindFlag;
    }

    public void setRestCycle(String restCycle) {
        this.restCycle = restCycle;
    }

    public void setRestSwitch(int restSwitch) {
        this.restSwitch = restSwitch;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWakeTime(String wakeTime) {
        this.wakeTime = wakeTime;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Prints under the label "AppUser" and lists every field except advanceRemindTime, with text
     * fields in single quotes.
     */
    @Override
    public String toString() {
        return "AppUser{" +
                "id=" + id +
                ", phone='" + phone + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", userName='" + userName + '\'' +
                ", restSwitch=" + restSwitch +
                ", sleepTime='" + sleepTime + '\'' +
                ", wakeTime='" + wakeTime + '\'' +
                ", restCycle='" + restCycle + '\'' +
                ", phoneBindFlag=" + phoneBindFlag +
                ", headPortraitTime='" + headPortraitTime + '\'' +
                ", headPortraitUrl='" + headPortraitUrl + '\'' +
                '}';
    }
}
