/*
 * Carries one beacon reading: identifiers, distance, signal strength and timestamp as strings,
 * plus a position and an accuracy figure. Equality, hashing and ordering look only at coloocId.
 * Two readings with the same coloocId therefore count as one in hash sets and compare as 0 in
 * sorts, whatever their other values.
 */
package com.synevia.prod.model;

public class Beacon implements Comparable<Beacon> {

    /**
     * Number-like values such as distance and rssi are kept as strings, so callers must parse them
     * before doing arithmetic.
     */
    private String uuid, distance, major, minor, rssi, status,coloocId,proximityString;
    private String timestamp;
    private double lat, lang;
    private float accuracy;

    public Beacon() {

    }

    /**
     * Status, coloocId, proximityString, lat and lang are not set here; coloocId stays null until
     * setColoocId, and compareTo needs it non-null.
     */
    public Beacon(String uuid, String distance, String major, String minor, String rssi, String timestamp, float accuracy) {
        super();
        this.uuid = uuid;
        this.distance = distance;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.timestamp = timestamp;

        this.accuracy = accuracy;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColoocId() {
        return coloocId;
    }

    public void setColoocId(String coloocId) {
        this.coloocId = coloocId;
    }

    /**
     * These lowercase accessors read and write the same fields as getUuid, getRssi and the others,
     * so either spelling sees the same value.
     */
    public String getuuid() {
        return uuid;
    }
    public void setuuid(String uuid) {
        this.uuid = uuid;
    }
    public String getdistance() {
        return distance;
    }
    public void setdistance(String distance) {
        this.distance = distance;
    }
    public String getmajor() {
        return major;
    }
    public void setmajor(String major) {
        this.major = major;
    }
    public String getminor() {
        return minor;
    }
    public void setminor(String minor) {
        this.minor = minor;
    }
    public String getRssi() {
        return rssi;
    }
    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String gettimestamp() {
        return timestamp;
    }
    public void settimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLang() {
        return lang;
    }

    public void setLang(double lang) {
        this.lang = lang;
    }

    public String getProximityString() {
        return proximityString;
    }

    public void setProximityString(String proximityString) {
        this.proximityString = proximityString;
    }






    /**
     * Null and non-Beacon objects are not equal; two beacons with no coloocId yet are equal.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (!(o instanceof Beacon)) return false;
        Beacon c = (Beacon) o;
        if (! java.util.Objects.equals(coloocId, c.getColoocId())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Equal coloocIds give equal products, which keeps hashCode consistent with equals. A null
        // coloocId hashes to 0, and a large product wraps around in int arithmetic without error.
        return java.util.Objects.hashCode(getColoocId())*1111111;
    }

    @Override
    public int compareTo(Beacon other) {
        // Orders by String comparison, so "10" sorts before "9". A null coloocId on either side
        // throws NullPointerException.
        return coloocId.compareTo(other.getColoocId());
    }
}
