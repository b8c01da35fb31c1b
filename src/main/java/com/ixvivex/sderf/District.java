/*
 * Holds one map point: its name and fixed coordinates, a set of weather readings kept as display
 * strings, and the map marker drawn for it. The short constructor starts every reading as "N/A".
 * Setters overwrite the readings when a weather reply arrives, and the marker is attached
 * separately through setMarker.
 */
package com.ixvivex.sderf;

import com.google.android.gms.maps.model.Marker;

public class District {
    private final String name;
    private final double lat;
    private final double lng;
    private String temperature;
    private String wind;
    private String humidity;
    private String visibility;
    private String pressure;
    private String dew;
    private String date;
    private String cap;
    private String sky;
    /**
     * Fixed per instance: the full constructor always sets it true, and the short one takes it
     * from the caller.
     */
    private final boolean isDist;
    /**
     * Null until setMarker is called; code that updates the marker's icon or title needs it set
     * first.
     */
    private Marker marker;

    public District(String name, double lat, double lng, boolean isDist) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        // Each reading starts as "N/A", so a row can be shown before any reply comes back.
        temperature = "N/A";
        wind = "N/A";
        humidity = "N/A";
        visibility = "N/A";
        pressure = "N/A";
        dew = "N/A";
        date = "N/A";
        cap = "N/A";
        sky = "N/A";
        this.isDist = isDist;
    }

    /**
     * Builds a point whose readings are already known; it is always marked true and starts without
     * a marker.
     */
    public District(String name, double lat, double lng, String temperature, String wind, String humidity, String visibility, String pressure, String dew, String date, String cap, String sky) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.temperature = temperature;
        this.wind = wind;
        this.humidity = humidity;
        this.visibility = visibility;
        this.pressure = pressure;
        this.dew = dew;
        this.date = date;
        this.cap = cap;
        this.sky = sky;
        isDist = true;
    }

    public boolean isDist() {
        return isDist;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getDew() {
        return dew;
    }

    public void setDew(String dew) {
        this.dew = dew;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getSky() {
        return sky;
    }

    public void setSky(String sky) {
        this.sky = sky;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
