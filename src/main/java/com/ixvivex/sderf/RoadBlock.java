/*
 * Immutable value object for one road block, holding text fields and two coordinate pairs. lat and
 * lng give the start point, and to_lat and to_lng give the end point. All fields are final and set
 * once in the constructor, and the getters only return them.
 */
package com.ixvivex.sderf;

public class RoadBlock {
    private final String id, from, to, district, date, address, type, my, b_root;
    private final double lat, lng;
    private final double to_lat;
    private final double to_lng;


    /**
     * b_root comes before my in the parameter list, the reverse of the field order, so callers
     * must pass them in this order.
     */
    public RoadBlock(String id, String from, String to, String district, String date, String address, String type, String b_root, String my,double lat, double lng, double to_lat, double to_lng) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.district = district;
        this.date = date;
        this.address = address;
        this.type = type;
        this.b_root = b_root;
        this.my = my;
        this.lat = lat;
        this.lng = lng;
        this.to_lat = to_lat;
        this.to_lng = to_lng;
    }

    public String getMy() {
        return my;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getTo_lat() {
        return to_lat;
    }

    public double getTo_lng() {
        return to_lng;
    }

    public String getBRoot() {
        return b_root;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getDistrict() {
        return district;
    }

    public String getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }
}
