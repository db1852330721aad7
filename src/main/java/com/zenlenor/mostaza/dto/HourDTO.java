package com.zenlenor.mostaza.dto;

/**
 * Pickup time slot of a local. The app only counts the entries; no field is read.
 */
public class HourDTO {
}
