package com.zenlenor.mostaza.dto;

/**
 * Coupon that can be used in an online order, with its promo.
 */
public class EcommerceCouponsDTO {
    private Promo promo;

    public Promo getPromo() {
        return promo;
    }
}
