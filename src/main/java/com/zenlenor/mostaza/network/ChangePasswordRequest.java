/*
 * Request body that Gson serializes as one JSON field, "password", set by the constructor.
 */
package com.zenlenor.mostaza.network;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    public ChangePasswordRequest(String password) {
        this.password = password;
    }

    @SerializedName("password")
    private String password;
}
