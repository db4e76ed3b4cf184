/*
 * Holds one place shown in the picker: title, address, coordinates, distance and, once a snapshot
 * exists, file paths for the image and its thumbnail. Being Serializable lets the fragment put it
 * in a Bundle as the activity result, and being Comparable lets lists of places be ordered by
 * distance.
 */
package com.belrazo.binder.ui.location;

import java.io.Serializable;

public class MXPlace implements Serializable,Comparable<MXPlace> {
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    private double distance;

    private String originalPath;
    private String thumbnailPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        return "MXPlace{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", originalPath='" + originalPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    @Override
    public int compareTo(MXPlace another) {
        // Distances are truncated to int before comparing, so 3.2 and 3.9 compare equal while 2.9
        // sorts before 3.0; values past the int range saturate and NaN becomes 0.
        return Integer.valueOf((int)distance).compareTo(Integer.valueOf((int)another.distance));
    }
}
