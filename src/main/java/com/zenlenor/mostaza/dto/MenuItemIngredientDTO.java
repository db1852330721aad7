/*
 * Joins one ingredient to one menu item by their ids, with a header flag and a sort position, all
 * bound to JSON keys.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItemIngredientDTO implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("totemIngredientId")
    private String totemIngredientId;
    @SerializedName("totemMenuItemId")
    private String totemMenuItemId;
    /**
     * Here on_header is a boolean, while IngredientsDTO binds the same key to a String, so the two
     * classes expect different JSON types for it.
     */
    @SerializedName("on_header")
    private boolean onHeader;
    @SerializedName("orderposition")
    private int orderPosition;

    /**
     * Order position is fixed at construction: it has a getter but no setter, unlike the other
     * fields.
     */
    public MenuItemIngredientDTO(String id, String totemIngredientId, String totemMenuItemId,
            boolean onHeader, int orderPosition) {
        this.id = id;
        this.totemIngredientId = totemIngredientId;
        this.totemMenuItemId = totemMenuItemId;
        this.onHeader = onHeader;
        this.orderPosition = orderPosition;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTotemIngredientId() {
        return totemIngredientId;
    }

    public void setTotemIngredientId(String totemIngredientId) {
        this.totemIngredientId = totemIngredientId;
    }

    public String getTotemMenuItemId() {
        return totemMenuItemId;
    }

    public void setTotemMenuItemId(String totemMenuItemId) {
        this.totemMenuItemId = totemMenuItemId;
    }

    public boolean isOnHeader() {
        return onHeader;
    }

    public void setOnHeader(boolean onHeader) {
        this.onHeader = onHeader;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

}
