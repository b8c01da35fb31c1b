/*
 * Image view that measures with its height spec in place of its width spec, so an exact height
 * gives an equal width.
 */
package com.ixvivex.sderf.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class imageViewBox extends AppCompatImageView {
    public imageViewBox(Context context) {
        super(context);
    }

    public imageViewBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public imageViewBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Square view: width follows the height spec
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent's width constraint is ignored: with an exact 200px height spec, the view also
        // measures 200px wide.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);

    }
}
