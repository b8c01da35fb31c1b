/*
 * Callback that delivers a filled list together with an int id.
 */
package com.ixvivex.sderf.core;

import java.util.List;

public interface ListListener<T> {
    void onFill(List<T> list, int id);
}
