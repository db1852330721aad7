package com.zenlenor.mostaza.dto;

/**
 * Promo featured on the home screen.
 */
public class PromoHomeDTO {
    private Promo promo;

    public Promo getPromo() {
        return promo;
    }
}
