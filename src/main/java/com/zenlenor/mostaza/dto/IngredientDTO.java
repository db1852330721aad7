package com.zenlenor.mostaza.dto;

/**
 * Ingredient removed from a product of the order. parent is the product's id and
 * parentIdProductOrder its place in the order.
 */
public class IngredientDTO {
    private String name_es;
    private String imageUrl;
    private String name_invoice;
    private String parent;
    private int parentIdProductOrder;

    public void setName_es(String name_es) {
        this.name_es = name_es;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName_invoice(String name_invoice) {
        this.name_invoice = name_invoice;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setParentIdProductOrder(int parentIdProductOrder) {
        this.parentIdProductOrder = parentIdProductOrder;
    }
}
