/*
 * Holds one report entry, with a remark, photo, date and name fixed in the constructor and read
 * through getters.
 */
package com.ixvivex.sderf;

public class Report {

    private final String remark;
    private final String photo;
    private final String date;
    private final String name;

    public Report(String remark, String photo, String date, String name) {
        this.remark = remark;
        this.photo = photo;
        this.date = date;
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
