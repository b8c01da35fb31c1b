/*
 * Holds one row of reservoir history as plain strings: six slot values, a date and a rainfall
 * figure. Fields are final and set only in the constructor, so an instance never changes once
 * built, and values are kept exactly as read, with no parsing.
 */
package com.ixvivex.sderf.wrd;

public class Reservoir {
    private final String d8;
    private final String d12;
    private final String d16;
    private final String d20;
    private final String d24;
    private final String d4;
    private final String date;
    private final String rainFall;

    /**
     * Argument order matters because every argument is a String: the six slot values come first,
     * then date, then rainFall.
     */
    public Reservoir(String d8, String d12, String d16, String d20, String d24, String d4, String date, String rainFall) {
        this.d8 = d8;
        this.d12 = d12;
        this.d16 = d16;
        this.d20 = d20;
        this.d24 = d24;
        this.d4 = d4;
        this.date = date;
        this.rainFall = rainFall;
    }

    public String getD8() {
        return d8;
    }

    public String getD12() {
        return d12;
    }

    public String getD16() {
        return d16;
    }

    public String getD20() {
        return d20;
    }

    public String getD24() {
        return d24;
    }

    public String getD4() {
        return d4;
    }

    public String getDate() {
        return date;
    }

    public String getRainFall() {
        return rainFall;
    }
}
