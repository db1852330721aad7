package com.zenlenor.mostaza.dto;

import java.util.List;

/**
 * Promo as sent with home promos and e-commerce coupons. cinetType "PXF" means a fixed price;
 * otherwise discountRate percent is taken off the chosen articles.
 */
public class Promo {
    private Long id;
    private String name;
    private String description;
    private String imageUrl;
    private String price;
    private String cinetType;
    private String cinetCode;
    private String discountRate;
    private String productsQuantity;
    private String productsEqualQuantity;
    private List<Article> articles;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Same value as getImageUrl().
     */
    public String getImage() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getCinetType() {
        return cinetType;
    }

    public String getCinetCode() {
        return cinetCode;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public String getProductsQuantity() {
        return productsQuantity;
    }

    public String getProductsEqualQuantity() {
        return productsEqualQuantity;
    }

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * Menu article (by art code) included in the promo, and how many units of it.
     */
    public static class Article {
        private String code;
        private int quantity;

        public String getCode() {
            return code;
        }

        public int getQuantity() {
            return quantity;
        }
    }
}
