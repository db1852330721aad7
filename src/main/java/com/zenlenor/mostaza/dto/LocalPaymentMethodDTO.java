package com.zenlenor.mostaza.dto;

import java.util.List;

/**
 * Payment method a local accepts, with the card types it covers.
 */
public class LocalPaymentMethodDTO {
    private int id;
    private List<TotemPaymentTypeDTO> totemPaymentTypes;

    public int getId() {
        return id;
    }

    public List<TotemPaymentTypeDTO> getTotemPaymentTypes() {
        return totemPaymentTypes;
    }
}
