/*
 * Describes one size choice: catalog identity (id, name_es, art_codigo, image, position), the
 * totem addition template and menu item ids, capability flags for additions and ingredients, a
 * price and a parent order number. It is a plain bean with the implicit no-argument constructor
 * and pass-through getters and setters. Fields that are never set read as null, false or 0.
 */
package com.zenlenor.mostaza.dto;

public class ProductSizeDTO {
    private String id;
    private String name_es;
    private String imageUrl;
    private String art_codigo;
    private int orderposition;
    private String totemTemplateAdditionsId;
    private String totemMenuItemId;
    private boolean hasAdditions;
    private boolean canCreateAdditions;
    private boolean canEditAdditions;
    private boolean canConfigureIngredients;
    private boolean canEditIngredents;
    /**
     * A binary double, so decimal prices are approximations, and totals can differ from exact
     * decimal sums by a small rounding error.
     */
    private double price;
    /**
     * ProductDTO has an int field with the same name next to its idProductOrder. OrderDTO keeps
     * sizes and products in separate lists, and neither class links a size to a product. An unset
     * value reads as 0, the same as a real zero.
     */
    private int parentIdProductOrder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName_es() {
        return name_es;
    }

    public void setName_es(String name_es) {
        this.name_es = name_es;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getArt_codigo() {
        return art_codigo;
    }

    public void setArt_codigo(String art_codigo) {
        this.art_codigo = art_codigo;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public void setOrderposition(int orderposition) {
        this.orderposition = orderposition;
    }

    public String getTotemTemplateAdditionsId() {
        return totemTemplateAdditionsId;
    }

    public void setTotemTemplateAdditionsId(String totemTemplateAdditionsId) {
        this.totemTemplateAdditionsId = totemTemplateAdditionsId;
    }

    public String getTotemMenuItemId() {
        return totemMenuItemId;
    }

    public void setTotemMenuItemId(String totemMenuItemId) {
        this.totemMenuItemId = totemMenuItemId;
    }

    /**
     * As in ProductDTO, the is-prefixed getters expose bean properties named hasAdditions,
     * canCreateAdditions and so on.
     */
    public boolean isHasAdditions() {
        return hasAdditions;
    }

    public void setHasAdditions(boolean hasAdditions) {
        this.hasAdditions = hasAdditions;
    }

    public boolean isCanCreateAdditions() {
        return canCreateAdditions;
    }

    public void setCanCreateAdditions(boolean canCreateAdditions) {
        this.canCreateAdditions = canCreateAdditions;
    }

    public boolean isCanEditAdditions() {
        return canEditAdditions;
    }

    public void setCanEditAdditions(boolean canEditAdditions) {
        this.canEditAdditions = canEditAdditions;
    }

    public boolean isCanConfigureIngredients() {
        return canConfigureIngredients;
    }

    public void setCanConfigureIngredients(boolean canConfigureIngredients) {
        this.canConfigureIngredients = canConfigureIngredients;
    }

    public boolean isCanEditIngredents() {
        return canEditIngredents;
    }

    public void setCanEditIngredents(boolean canEditIngredents) {
        this.canEditIngredents = canEditIngredents;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getParentIdProductOrder() {
        return parentIdProductOrder;
    }

    public void setParentIdProductOrder(int parentIdProductOrder) {
        this.parentIdProductOrder = parentIdProductOrder;
    }
}
