/*
 * Holds one weather entry as four strings and maps its type to a display colour and icon. Both
 * mappings match the type case-insensitively against four known kinds and fall back to a default
 * for anything else.
 */
package com.ixvivex.sderf;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class Weather {

    private final String type;
    private final String hours;
    private final String date;
    private final String expectedHours;

    /**
     * The parameters run type, hours, expectedHours, date, which differs from the field order, so
     * callers must pass expectedHours third.
     */
    public Weather(String type, String hours, String expectedHours, String date) {
        this.type = type;
        this.hours = hours;
        this.expectedHours = expectedHours;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }


    public String getExpectedHours() {
        return expectedHours;
    }
    

    public String getHours() {
        return hours;
    }

    public int getColor(Context context) {
        // Lowercasing first lets "Sunny" or "SUNNY" match, and a null type throws here. Unmatched
        // types, e.g. "fog", get colorPrimary.
        switch (type.toLowerCase()) {
            case "sunny": {
                return ContextCompat.getColor(context, R.color.orange);
            }
            case "light rain": {
                return ContextCompat.getColor(context, R.color.blue_light);
            }
            case "heavy rain": {
                return ContextCompat.getColor(context, R.color.gray);
            }
            case "cloudy":{
                return ContextCompat.getColor(context, R.color.blue);
            }
            default:
                return ContextCompat.getColor(context, R.color.colorPrimary);
        }
    }

    public int getImage(Context context) {
        // Uses the same four kinds as getColor. Any other type reuses the sunny icon, so an
        // unknown type looks sunny.
        switch (type.toLowerCase()) {
            case "sunny": {
                return R.drawable.sunny_round;
            }
            case "light rain": {
                return R.drawable.light_rain_round;
            }
            case "heavy rain": {
                return R.drawable.heavy_rain_round;
            }
            case "cloudy":{
                return R.drawable.cloudy_round;
            }
            default:
                return R.drawable.sunny_round;
        }
    }
}
