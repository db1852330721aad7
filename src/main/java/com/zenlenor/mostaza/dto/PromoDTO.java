package com.zenlenor.mostaza.dto;

/**
 * Promo that can be redeemed as a coupon. title and body are the text of its local notification.
 */
public class PromoDTO {
    private Long id;
    private String name;
    private String code;
    private String originalCode;
    private String imageUrl;
    private String description;
    private String title;
    private String body;
    private Integer validity_days;
    private Integer downloaded;
    private Integer available;
    private UsageMode usageMode;
    private boolean favorite;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getOriginalCode() {
        return originalCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public Integer getValidity_days() {
        return validity_days;
    }

    public Integer getDownloaded() {
        return downloaded;
    }

    public Integer getAvailable() {
        return available;
    }

    public UsageMode getUsageMode() {
        return usageMode;
    }

    /**
     * Stores the flag and returns it.
     */
    public boolean setFavorite(boolean favorite) {
        this.favorite = favorite;
        return favorite;
    }

    /**
     * Where the coupon can be used: code "S" in the store only, "A" in an app order only,
     * anything else both.
     */
    public static class UsageMode {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
