/*
 * A ListView that measures itself tall enough to show every row instead of scrolling inside a
 * bounded height.
 */
package com.ixvivex.sderf.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a MeasureSpec's 30
        // size bits can hold. Under AT_MOST, ListView adds up its row heights, so the list grows
        // to fit all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
