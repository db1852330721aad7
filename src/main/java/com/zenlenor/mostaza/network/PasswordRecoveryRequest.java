/*
 * Request body Gson serializes as one JSON field, "email", set by the constructor.
 */
package com.zenlenor.mostaza.network;

import com.google.gson.annotations.SerializedName;

public class PasswordRecoveryRequest {

    public PasswordRecoveryRequest(String email) {
        this.email = email;
    }

    @SerializedName("email")
    private String email;
}
