package com.zenlenor.mostaza.network;

/**
 * OAuth token answer of POST /oauth/token, with the standard keys access_token, refresh_token
 * and token_type.
 */
public class AccessTokenOur {
    private String access_token;
    private String refresh_token;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
