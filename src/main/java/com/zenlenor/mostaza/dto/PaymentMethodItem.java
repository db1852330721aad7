/*
 * Holds a card payment method's name, id and image for one spinner row.
 */
package com.zenlenor.mostaza.dto;

/**
 * Row of the card payment method spinner.
 */
public class PaymentMethodItem {
    private String name;
    private int id;
    private String image;

    public PaymentMethodItem(String name, int id, String image) {
        this.name = name;
        this.id = id;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * A list adapter that renders items through toString, as Android's ArrayAdapter does, shows
     * just the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
