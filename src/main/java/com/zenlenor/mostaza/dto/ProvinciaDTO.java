package com.zenlenor.mostaza.dto;

/**
 * Province of the locals list. No field of it is read by the app.
 */
public class ProvinciaDTO {
}
