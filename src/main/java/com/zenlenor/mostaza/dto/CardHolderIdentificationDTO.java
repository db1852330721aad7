package com.zenlenor.mostaza.dto;

/**
 * Card holder's identity document (type and number) sent with a card token request.
 */
public class CardHolderIdentificationDTO {
    private String type;
    private String number;

    public CardHolderIdentificationDTO(String type, String number) {
        this.type = type;
        this.number = number;
    }
}
