package com.ixvivex.sderf.core;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private final double min;
    private final double max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Checks the text that would result from the edit: source put in place of dest's
            // dstart..dend.
            double input = Double.parseDouble(String.format("%s%s%s", dest.subSequence(0, dstart),
                    source.subSequence(start, end), dest.subSequence(dend, dest.length())));
            // Returning null keeps the edit; the empty string below drops it.
            if (isInRange(min, max, input)) return null;
        } catch (NumberFormatException numberFormatException) {
            // Not a number: reject the input below
        }
        return "";
    }

    /**
     * Inclusive on both ends, and min and max may be given in either order, e.g. (10, 0) still
     * accepts 5.
     */
    private boolean isInRange(double a, double b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
