/*
 * One selectable entry in a list of weeks or months. It carries an id, a display name and three
 * flags that start false, so a new item has no report, cannot be selected and is not selected
 * until its setters are called.
 */
package com.melderel.zalteno_dongle.sql.entity;

/**
 * 记录日期（年第几周或月）的对象类
 */
public class DateItem {
    /**
     * 编号
     */
    public int id;
    /**
     * 星期或月的名称
     */
    public String name;
    /**
     * 当周或月已有报告
     */
    public boolean haveReport;
    /**
     * 当周或月的数据可以显示
     */
    public boolean canSelect;

    /**
     * 日期枚举已被选中
     */
    public boolean isSelected = false;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isCanSelect() {
        return this.canSelect;
    }

    public boolean isHaveReport() {
        return this.haveReport;
    }

    /**
     * Returns the field isSelected, which starts false and changes only through setSelected.
     */
    public boolean isSelected() {
        return this.isSelected;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setHaveReport(boolean haveReport) {
        this.haveReport = haveReport;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Overwrites the selection flag directly; any rule that only one item may be selected must be
     * kept by the caller.
     */
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
