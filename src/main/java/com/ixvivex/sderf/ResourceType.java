/*
 * Holds one resource type's key, display value and category plus a selection flag and quantity,
 * which plus and minus keep in step so that check is false once count reaches zero.
 */
package com.ixvivex.sderf;

import java.io.Serializable;

public class ResourceType implements Serializable {
    private final String key;
    private final String value;
    private boolean check;
    private int count;
    private final String category;

    public ResourceType(String key, String value, String category, boolean check, int count) {
        this.key = key;
        this.value = value;
        this.category = category;
        this.check = check;
        this.count = count;
    }

    public String getCategory() {
        return category;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isCheck() {
        return check;
    }

    public int getCount() {
        return count;
    }

    public void minus() {
        // Decrements only above zero: 2 becomes 1 with check true, 1 becomes 0 with check cleared,
        // and 0 stays 0.
        if (count > 0) {
            check = true;
            count--;
            if (count == 0)
                check = false;
        }
    }

    public void plus() {
        check = true;
        count++;
    }

    public void change() {
        // The condition assigns the flipped flag and then sets the count from it: false,0 becomes
        // true,1 and true,5 becomes false,0.
        if (check = !this.check) {
            count = 1;
        } else {
            count = 0;
        }
    }
}
