package com.zenlenor.mostaza.dto;

/**
 * Common answer of the login and account calls: the session token, whether this was the user's
 * first login, and a message.
 */
public class ResponseDTO {
    private String token;
    private boolean isFirstLogin;
    private String response;

    public String getToken() {
        return token;
    }

    public boolean getIsFirstLogin() {
        return isFirstLogin;
    }

    public String getResponse() {
        return response;
    }
}
