/*
 * Pairs a nickname with a selected flag; the empty constructor leaves null and false.
 */
package com.melderel.zalteno_dongle.model;

public class NickBean {
    public String nick;
    public boolean select;

    public NickBean() {
    }

    public NickBean(String nick, boolean select) {
        this.nick = nick;
        this.select = select;
    }

}
