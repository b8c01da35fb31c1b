/*
 * A CardView that is always as tall as it is wide, because it measures itself using the width
 * constraint for both axes.
 */
package com.ixvivex.sderf.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class Box extends CardView {

    @SuppressWarnings("unused")
    public Box(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public Box(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @SuppressWarnings("unused")
    public Box(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Height follows width, keeping the card square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width of 200 px therefore yields a height of 200 px, whatever the parent offers for
        // height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
