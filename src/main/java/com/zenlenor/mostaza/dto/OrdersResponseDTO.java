package com.zenlenor.mostaza.dto;

/**
 * Answer to a posted order: its id and, for Mercado Pago and Bancard, the payment preference id.
 */
public class OrdersResponseDTO {
    private String orderId;
    private String preferenceId;

    public String getOrderId() {
        return orderId;
    }

    public String getPreferenceId() {
        return preferenceId;
    }
}
