/*
 * Holds the chosen local's id, opening time, coordinates, name and address, and has only setters.
 */
package com.zenlenor.mostaza.dto;

/**
 * Local the order is placed at.
 */
public class SelectedRestaurant {
    /**
     * An int here, while LocalDTO keeps its id as a String, so copying one across needs a
     * conversion.
     */
    private int id;
    private String time;
    private double lat;
    private double lng;
    private String name;
    private String address;

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
