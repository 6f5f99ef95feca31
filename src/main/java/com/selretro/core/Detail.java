/*
 * Holds one selectable item: a numeric id, a display name, an optional short name, an optional
 * related id and a mutable checked flag. It is Serializable, so lists of it can travel in a
 * Bundle, as SpinnerManager does. Each constructor fills the fields it does not take with "" for
 * the short name and 0 for rId.
 */
package com.selretro.core;

import java.io.Serializable;

public class Detail implements Serializable {

    private final String name;
    private final int id;
    private final int rId;
    private final String short_name;

    private boolean check;

    public Detail(int id, String name, String sname, boolean check) {
        this.name = name;
        this.short_name = sname;
        this.id = id;
        this.rId = 0;
        this.check = check;
    }

    public Detail(int id, String name, int rId, boolean check) {
        this.name = name;
        this.short_name = "";
        this.id = id;
        this.rId = rId;
        this.check = check;
    }

    public Detail(int id, String name, boolean check) {
        this.name = name;
        this.short_name = "";
        this.id = id;
        this.rId = 0;
        this.check = check;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getName() {
        return this.name;
    }

    public String getShortName() {
        return this.short_name;
    }

    public int getId() {
        return this.id;
    }

    public int getRId() {
        return this.rId;
    }

}
