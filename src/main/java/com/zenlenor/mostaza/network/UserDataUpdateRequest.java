package com.zenlenor.mostaza.network;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PATCH /app/customers. Every field is a reference type and Gson leaves nulls out, so
 * only the fields that were set are sent. Keys follow UserDTO where it has the same value
 * ("birth", "fcmToken").
 */
public class UserDataUpdateRequest {
    private String name;
    private String city;
    @SerializedName("birth")
    private String birthDay;
    private Boolean receivePush;
    private Integer gender_id;
    @SerializedName("fcmToken")
    private String fcm_token;
    private String password;

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * "yyyy-MM-dd".
     */
    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setReceivePush(boolean receivePush) {
        this.receivePush = receivePush;
    }

    public void setGender_id(Integer gender_id) {
        this.gender_id = gender_id;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
