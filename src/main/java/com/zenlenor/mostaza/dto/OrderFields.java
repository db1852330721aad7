/*
 * Gathers the customer's contact data, pickup time, delivery address and coordinates, customer id
 * and tax details for an order. It has setters and no getters, so it is filled one field at a
 * time.
 */
package com.zenlenor.mostaza.dto;

/**
 * Customer and delivery data of an order.
 */
public class OrderFields {
    private String name;
    private String telephone;
    private String email;
    private String note;
    /**
     * pickupTime is a plain String, and no format is checked here.
     */
    private String pickupTime;
    private String indicacionesRepartidor;
    private String address;
    private String flat;
    /**
     * customerId, latitude and longitude are primitives, so if never set they hold 0, not null.
     */
    private int customerId;
    private double latitude;
    private double longitude;
    /**
     * ruc and companyName stay null unless set.
     */
    private String ruc;
    private String companyName;

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setIndicacionesRepartidor(String indicacionesRepartidor) {
        this.indicacionesRepartidor = indicacionesRepartidor;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
