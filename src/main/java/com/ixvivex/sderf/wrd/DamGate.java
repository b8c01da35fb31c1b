/*
 * Holds the form values of one gate entry, all as strings: gate number, position, date and time
 * (each in a stored form and a shown form), and dcm and dcs. DamGateEntryAdapter writes into these
 * objects as the user edits a row and reads them back whenever the row is redrawn.
 */
package com.ixvivex.sderf.wrd;

public class DamGate
{
    /**
     * In DamGateEntryAdapter, date and time take the value held in the matching field's tag, while
     * dateShow and timeShow take that field's visible text.
     */
    private String gateNumber, position, date, dateShow, time, timeShow, dcm, dcs;

    public DamGate(String gateNumber, String position, String date, String dateShow, String time, String timeShow, String dcm, String dcs)
    {
        this.gateNumber= gateNumber;
        this.position = position;
        this.date = date;
        this.dateShow = dateShow;
        this.time = time;
        this.timeShow = timeShow;
        this.dcm = dcm;
        this.dcs = dcs;
    }

    /**
     * Starts every field as an empty string, never null. The adapter fills in the current date or
     * time when it finds an empty value, and it calls equals on these fields without null checks.
     */
    public DamGate()
    {
        gateNumber = "";
        this.position = "";
        this.date = "";
        this.dateShow = "";
        this.time = "";
        this.timeShow = "";
        this.dcm = "";
        this.dcs = "";
    }

    public String getDateShow() {
        return dateShow;
    }

    public String getTimeShow() {
        return timeShow;
    }

    public void setDateShow(String dateShow) {
        this.dateShow = dateShow;
    }

    public void setTimeShow(String timeShow) {
        this.timeShow = timeShow;
    }

    public void setGateNumber(String gateNumber) {
        this.gateNumber = gateNumber;
    }

    public String getGateNumber() {
        return gateNumber;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDcm() {
        return dcm;
    }

    public void setDcm(String dcm) {
        this.dcm = dcm;
    }

    public String getDcs() {
        return dcs;
    }

    public void setDcs(String dcs) {
        this.dcs = dcs;
    }

}
