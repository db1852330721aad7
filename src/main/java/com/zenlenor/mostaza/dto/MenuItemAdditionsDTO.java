/*
 * Describes one addition offered for a menu item, with every field bound to a JSON key. It carries
 * a totemAdditionTypeId, a key that MenuItemOptionsTemplateAdditionsTypesDTO also holds.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is only the implicit no-argument constructor, so values come from the setters or from
 * Gson. A missing orderposition or price key leaves 0, and a missing text key leaves null.
 */
public class MenuItemAdditionsDTO implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name_es")
    private String nameEs;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("orderposition")
    private int orderPosition;
    @SerializedName("art_codigo")
    private String artCodigo;
    @SerializedName("totemAdditionTypeId")
    private String totemAdditionTypeId;
    /**
     * Price is a double here, whereas MenuItemsDTO and MenuItemOptionsDTO keep price as text.
     */
    @SerializedName("price")
    private double price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public String getArtCodigo() {
        return artCodigo;
    }

    public void setArtCodigo(String artCodigo) {
        this.artCodigo = artCodigo;
    }

    public String getTotemAdditionTypeId() {
        return totemAdditionTypeId;
    }

    public void setTotemAdditionTypeId(String totemAdditionTypeId) {
        this.totemAdditionTypeId = totemAdditionTypeId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
