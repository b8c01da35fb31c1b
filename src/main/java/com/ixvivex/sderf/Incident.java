/*
 * Holds one incident record as strings, all fixed at construction except the status and the map
 * Marker attached later. The status code drives the flag drawable, the status label and
 * completion: "1", "2" and "3" are the open stages, and any other value counts as completed. Being
 * Serializable lets the record travel in an Intent extra, which is how ImageActivity receives it.
 */
package com.ixvivex.sderf;

import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Incident implements Serializable {
    private final String id, type, description, mobile, district, tehsil, village, town,
            name, address, lat, lng, nap, photo, incidentType, level, date, reportedDate;

    private String status;
    /**
     * Set by IncidentMapActivity when it places this incident's marker, so that a list row can
     * find and animate it; null until then.
     */
    private Marker marker;

    public void setMarker(Marker marker) {
        this.marker = marker;
    }


    public Marker getMarker() {
        return marker;
    }

    /**
     * Arguments bind in parameter order, where reportedDate comes before date, unlike the field
     * declaration; swapping them would swap the two times the adapters show.
     */
    public Incident(String id, String type, String description, String mobile, String district,
             String tehsil, String village, String town, String name, String address,
             String lat, String lng, String nap, String photo, String incidentType,
             String level, String reportedDate, String date, String status) {
        this.id = id;
        this.type = type;
        this.description = description;
        this.mobile = mobile;
        this.district = district;
        this.tehsil = tehsil;
        this.village = village;
        this.town = town;
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.nap = nap;
        this.photo = photo;
        this.incidentType = incidentType;
        this.level = level;
        this.reportedDate = reportedDate;
        this.date = date;
        this.status = status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDistrict() {
        return district;
    }

    public String getTehsil() {
        return tehsil;
    }

    public String getVillage() {
        return village;
    }

    public String getTown() {
        return town;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        // Removes every occurrence of the text "null" and trims, so "12 Main Road null" becomes
        // "12 Main Road".
        return address.replace("null", "").trim();
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getNap() {
        return nap;
    }

    public String getPhoto() {
        return photo;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public String getLevel() {
        return level;
    }

    public String getDate() {
        return date;
    }

    public String getReportedDate() {
        return reportedDate;
    }

    public boolean isPhoto() {
        // False for an empty photo value or the literal text "null"; photo must not itself be
        // null, since equals is called on it.
        return !photo.equals("") && !photo.equals("null");
    }

    public int getImage() {
        // Status "1" maps to flag4, "2" to flag3, "3" to flag2 and anything else to flag1; status
        // must be non-null here and in the two methods below.
        return status.equals("1") ? R.drawable.flag4 :
                status.equals("2") ? R.drawable.flag3 :
                        status.equals("3") ? R.drawable.flag2 : R.drawable.flag1;
    }

    public String getStatusName() {
        return status.equals("1") ? "Incident Reported" :
                status.equals("2") ? "Moving for Operation" :
                        status.equals("3") ? "In Progress" : "Completed";
    }

    public boolean isComplete() {
        return !status.equals("1") &&
                !status.equals("2") &&
                !status.equals("3");
    }
}
