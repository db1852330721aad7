/*
 * Holds one home carousel entry. Its fields are set only through the constructor, since the class
 * has no setters.
 */
package com.zenlenor.mostaza.dto;

/**
 * Home carousel entry: an image or a video, and the URL it opens.
 */
public class HomeItemDTO {
    /**
     * The id and orderPosition are boxed Longs, so they can be null where no value was given.
     */
    private Long id;
    private String contentUrl;
    private String videoUrl;
    private String image1Url;
    private Long orderPosition;

    public HomeItemDTO(Long id, String contentUrl, String videoUrl, String image1Url, Long orderPosition) {
        this.id = id;
        this.contentUrl = contentUrl;
        this.videoUrl = videoUrl;
        this.image1Url = image1Url;
        this.orderPosition = orderPosition;
    }

    public Long getId() {
        return id;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImage1Url() {
        return image1Url;
    }
}
