package com.zenlenor.mostaza.dto;

/**
 * Country the app can work in, with the base URLs of its services.
 */
public class CountryDTO {
    private String code;
    private String name;
    /**
     * Admin API base URL.
     */
    private String url;
    private String url_commerce;
    private String url_share;
    private boolean delivery;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_commerce() {
        return url_commerce;
    }

    public String getUrl_share() {
        return url_share;
    }

    public boolean isDelivery() {
        return delivery;
    }
}
