package com.zenlenor.mostaza.dto;

import java.util.ArrayList;

/**
 * Named group of promos, shown as a tab or a row.
 */
public class GroupDTO {
    private String name;
    private ArrayList<PromoDTO> promos;

    public String getName() {
        return name;
    }

    public ArrayList<PromoDTO> getPromos() {
        return promos;
    }
}
