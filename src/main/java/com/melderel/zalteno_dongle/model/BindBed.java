/*
 * Plain data holder for one bound bed, with a getter and a setter for each field. It keeps two
 * pairs of a bed type name and numeric id, bed_type and real_bed_type, plus a selection flag and a
 * position.
 */
package com.melderel.zalteno_dongle.model;

public class BindBed {

    public String custom_name;

    public String device_id;

    public String bed_type;

    public int bed_type_id;

    /**
     * Separate from bed_type and bed_type_id; nothing in this class keeps the two pairs in step.
     */
    public String real_bed_type;

    public int real_bed_type_id;

    public boolean select_status;

    /**
     * Position is held as a String, not a number.
     */
    public String position;

    /**
     * Every accessor only reads or writes its field, with no checks, so null and empty values pass
     * through unchanged.
     */
    public String getCustom_name() {
        return custom_name;
    }

    public void setCustom_name(String custom_name) {
        this.custom_name = custom_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getBed_type() {
        return bed_type;
    }

    public void setBed_type(String bed_type) {
        this.bed_type = bed_type;
    }

    public int getBed_type_id() {
        return bed_type_id;
    }

    public void setBed_type_id(int bed_type_id) {
        this.bed_type_id = bed_type_id;
    }

    public String getReal_bed_type() {
        return real_bed_type;
    }

    public void setReal_bed_type(String real_bed_type) {
        this.real_bed_type = real_bed_type;
    }

    public int getReal_bed_type_id() {
        return real_bed_type_id;
    }

    public void setReal_bed_type_id(int real_bed_type_id) {
        this.real_bed_type_id = real_bed_type_id;
    }

    public boolean isSelect_status() {
        return select_status;
    }

    public void setSelect_status(boolean select_status) {
        this.select_status = select_status;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
