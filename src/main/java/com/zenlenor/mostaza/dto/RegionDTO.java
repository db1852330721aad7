package com.zenlenor.mostaza.dto;

/**
 * Promo region the user is in.
 */
public class RegionDTO {
    public Integer id;
}
