/*
 * A callback contract that hands back a list of SpinnerItem together with the request code it
 * belongs to.
 */
package com.ixvivex.sderf.core;

import java.util.List;

public interface SpinnerListener {
    void onFill(List<SpinnerItem> spinnerItems, int requestCode);
}
