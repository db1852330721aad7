package com.zenlenor.mostaza.dto;

/**
 * Home slider: an image and where a tap leads ("ecommerce", "promos" or a URL).
 */
public class SliderHomeDTO {
    private String imageUrl;
    private String contentUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
