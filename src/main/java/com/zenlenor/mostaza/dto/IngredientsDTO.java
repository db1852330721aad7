/*
 * Describes one ingredient as received in JSON: each annotated field is bound to a fixed key, plus
 * a selection flag that the server never sends. Implementing Serializable lets whole instances go
 * through Java serialization.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IngredientsDTO implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name_es")
    private String nameEs;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("art_codigo")
    private String artCodigo;
    /**
     * on_header is read as text here, while MenuItemIngredientDTO reads the same key as a boolean.
     */
    @SerializedName("on_header")
    private String onHeader;
    /**
     * Read as a JSON boolean, so a missing key leaves it false.
     */
    @SerializedName("isImmovable")
    private boolean isImmovable;
    @SerializedName("name_invoice")
    private String nameInvoice;
    /**
     * Carries no key annotation and the constructor does not set it, so it starts false; Gson
     * would use the field name itself as its key.
     */
    private boolean isSelected;

    /**
     * Takes every mapped field in declaration order, all except the selection flag.
     */
    public IngredientsDTO(String id, String nameEs, String imageUrl, String artCodigo, String onHeader,
                          boolean isImmovable, String nameInvoice) {

        this.id = id;
        this.nameEs = nameEs;
        this.imageUrl = imageUrl;
        this.artCodigo = artCodigo;
        this.onHeader = onHeader;
        this.isImmovable = isImmovable;
        this.nameInvoice = nameInvoice;

    }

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

    public String getArtCodigo() {
        return artCodigo;
    }

    public void setArtCodigo(String artCodigo) {
        this.artCodigo = artCodigo;
    }

    public String getOnHeader() {
        return onHeader;
    }

    public void setOnHeader(String onHeader) {
        this.onHeader = onHeader;
    }

    public boolean isImmovable() {
        return isImmovable;
    }

    public void setImmovable(boolean immovable) {
        isImmovable = immovable;
    }

    public String getNameInvoice() {
        return nameInvoice;
    }

    public void setNameInvoice(String nameInvoice) {
        this.nameInvoice = nameInvoice;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
