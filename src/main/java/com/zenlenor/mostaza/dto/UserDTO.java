/*
 * Carries one customer's profile between the app and the JSON that Gson reads and writes; the
 * constructor sets every field at once, and each getter and setter reads or replaces a single
 * field with no checks or conversion.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

public class UserDTO {

    public UserDTO(int customerID, String username, String name, String birth,
            Boolean receivePush, String temporalPassword, Integer numberCoupons,
            Integer historicalDownloads, Boolean enabled, String fcmToken, String city) {
        this.customerID = customerID;
        this.username = username;
        this.name = name;
        this.birth = birth;
        this.receivePush = receivePush;
        this.temporalPassword = temporalPassword;
        this.numberCoupons = numberCoupons;
        this.historicalDownloads = historicalDownloads;
        this.enabled = enabled;
        this.fcmToken = fcmToken;
        this.city = city;
    }

    /**
     * Gson reads and writes this field under the JSON key "id"; the other fields have no
     * annotation and use their own field names as keys.
     */
    @SerializedName("id")
    private int customerID;
    
    private String username;
    private String name;
    private String birth;
    /**
     * The Boolean and Integer fields are boxed, so each is null when its key is absent from the
     * JSON, and unboxing one, as in if (getEnabled()), then throws NullPointerException.
     */
    private Boolean receivePush;
    private String temporalPassword;
    private Integer numberCoupons;
    private Integer historicalDownloads;
    private Boolean enabled;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * customerID is a primitive int, so a missing "id" reads back as 0 rather than null.
     */
    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public Boolean getReceivePush() {
        return receivePush;
    }

    public void setReceivePush(Boolean receivePush) {
        this.receivePush = receivePush;
    }

    public String getTemporalPassword() {
        return temporalPassword;
    }

    public void setTemporalPassword(String temporalPassword) {
        this.temporalPassword = temporalPassword;
    }

    public Integer getNumberCoupons() {
        return numberCoupons;
    }

    public void setNumberCoupons(Integer numberCoupons) {
        this.numberCoupons = numberCoupons;
    }

    public Integer getHistoricalDownloads() {
        return historicalDownloads;
    }

    public void setHistoricalDownloads(Integer historicalDownloads) {
        this.historicalDownloads = historicalDownloads;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    /**
     * fcmToken and city are declared after the accessors but are serialized like the fields above,
     * under the keys "fcmToken" and "city".
     */
    private String fcmToken;
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
