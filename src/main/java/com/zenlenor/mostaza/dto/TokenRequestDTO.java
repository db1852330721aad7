/*
 * Bundles card number, expiry, security code, holder name and identity document into one object.
 * It is set once through the constructor and has no getters or setters.
 */
package com.zenlenor.mostaza.dto;

/**
 * Card data sent to Payway to obtain a payment token.
 */
public class TokenRequestDTO {
    private String card_number;
    /**
     * Month and year are strings, so a leading zero the caller passes is kept.
     */
    private String card_expiration_month;
    private String card_expiration_year;
    private String security_code;
    private String card_holder_name;
    /**
     * Held by reference, not copied.
     */
    private CardHolderIdentificationDTO card_holder_identification;

    public TokenRequestDTO(String card_number, String card_expiration_month, String card_expiration_year,
                           String security_code, String card_holder_name,
                           CardHolderIdentificationDTO card_holder_identification) {
        this.card_number = card_number;
        this.card_expiration_month = card_expiration_month;
        this.card_expiration_year = card_expiration_year;
        this.security_code = security_code;
        this.card_holder_name = card_holder_name;
        this.card_holder_identification = card_holder_identification;
    }
}
