/*
 * Describes a store with its position, opening time, payment methods and delivery settings.
 * distanceInKm is the only field with a setter; the rest are read-only here.
 */
package com.zenlenor.mostaza.dto;

import java.util.List;

/**
 * A local (store). distanceInKm is not sent by the server; the app sets it from the user's
 * location.
 */
public class LocalDTO {
    private String id;
    private String name;
    private String address;
    private String time;
    private String code;
    private String deliveryItemCode;
    private double lat;
    private double lng;
    /**
     * Boxed, so getDistanceInKm returns null until a distance is set, while lat and lng default to
     * 0.
     */
    private Double distanceInKm;
    /**
     * Two payment lists are kept: method objects with their card types, and plain strings.
     */
    private List<LocalPaymentMethodDTO> localPaymentMethods;
    private List<String> payment_methods;
    private boolean delivery;
    private int deliveryTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTime() {
        return time;
    }

    public String getCode() {
        return code;
    }

    public String getDeliveryItemCode() {
        return deliveryItemCode;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Double getDistanceInKm() {
        return distanceInKm;
    }

    /**
     * Takes a primitive double, so this setter can never clear the distance back to null.
     */
    public void setDistanceInKm(double distanceInKm) {
        this.distanceInKm = distanceInKm;
    }

    public List<LocalPaymentMethodDTO> getLocalPaymentMethods() {
        return localPaymentMethods;
    }

    public List<String> getPayment_methods() {
        return payment_methods;
    }

    public boolean getDelivery() {
        return delivery;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }
}
