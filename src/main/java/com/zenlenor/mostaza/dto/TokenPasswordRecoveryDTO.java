package com.zenlenor.mostaza.dto;

/**
 * Answer to a password recovery request: the token that authorises the password change.
 */
public class TokenPasswordRecoveryDTO {
    private String token;

    public String getToken() {
        return token;
    }
}
