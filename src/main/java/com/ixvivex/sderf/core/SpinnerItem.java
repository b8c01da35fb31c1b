/*
 * A Serializable key/value pair used by the spinner lists, with an optional extra object and a
 * check flag that the multi-select screen toggles. The key string identifies an item for duplicate
 * checks, highlighting and position lookup, and the value is the text shown.
 */
package com.ixvivex.sderf.core;

import java.io.Serializable;

public class SpinnerItem implements Serializable {
    private final String keyString;
    private final String value;
    /**
     * Must be serializable, or null, for the item to pass through a Bundle.
     */
    private final Object extra;
    private boolean check;

    public SpinnerItem(String keyString, String value) {
        this.keyString = keyString;
        this.value = value;
        this.extra = null;
    }

    public SpinnerItem(String keyString, String value, Object extra) {
        this.keyString = keyString;
        this.value = value;
        this.extra = extra;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public Object getExtra() {
        return extra;
    }

    public String getKeyString() {
        return keyString;
    }

    public String getValue() {
        return value;
    }

    /**
     * Flips the flag; the multi-select check box calls this on each click.
     */
    public void change() {
        check = !check;
    }
}
