package com.zenlenor.mostaza.dto;

/**
 * How a past order was paid: the payment method's name and image and the card's last digits.
 */
public class PaymentDetailsDTO {
    private String name;
    private String last_four_digits;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getLast_four_digits() {
        return last_four_digits;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
