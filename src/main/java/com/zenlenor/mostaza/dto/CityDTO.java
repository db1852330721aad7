package com.zenlenor.mostaza.dto;

/**
 * City of the locals list. No field of it is read by the app.
 */
public class CityDTO {
}
