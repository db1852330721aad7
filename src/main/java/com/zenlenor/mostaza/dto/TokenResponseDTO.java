package com.zenlenor.mostaza.dto;

/**
 * Payway answer to a token request: the payment token and the card's bin.
 */
public class TokenResponseDTO {
    private String token;
    private String bin;

    public String getToken() {
        return token;
    }

    public String getBin() {
        return bin;
    }
}
