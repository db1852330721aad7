/*
 * Describes one selectable option of a menu item. It holds an id, a name and image, an article
 * code, a sort position, the ids of its menu item and additions template, five flags and a price
 * kept as text. No field has a key annotation. Their names (name_es, art_codigo, orderposition)
 * are the same strings that other classes in this package bind by annotation, so name-based
 * mapping matches those keys.
 */
package com.zenlenor.mostaza.dto;

import java.io.Serializable;

public class MenuItemOptionsDTO implements Serializable {
    private String id;
    private String name_es;
    private String imageUrl;
    private String art_codigo;
    private int orderposition;
    private String totemMenuItemId;
    private String totemTemplateAdditionsId;
    /**
     * hasAdditions and the capability flags match fields of the same names in MenuItemsDTO, where
     * hasExpandables combines them.
     */
    private boolean hasAdditions;
    private boolean canCreateAdditions;
    private boolean canEditAdditions;
    private boolean canConfigureIngredients;
    private boolean canEditIngredients;
    /**
     * Price is text, so any sum needs parsing by the caller; a null or non-numeric string is
     * passed on as is.
     */
    private String price;

    /**
     * Leaves every reference null, orderposition 0 and all flags false, for code that fills the
     * object through setters.
     */
    public MenuItemOptionsDTO() {
    }

    /**
     * Arguments follow field declaration order. The five booleans sit next to each other, so
     * swapping two of them at a call site still compiles.
     */
    public MenuItemOptionsDTO(String id, String name_es, String imageUrl, String art_codigo, int orderposition, String totemMenuItemId,
                              String totemTemplateAdditionsId, boolean hasAdditions, boolean canCreateAdditions,
                              boolean canEditAdditions, boolean canConfigureIngredients, boolean canEditIngredients, String price) {
        this.id = id;
        this.name_es = name_es;
        this.imageUrl = imageUrl;
        this.art_codigo = art_codigo;
        this.orderposition = orderposition;
        this.totemMenuItemId = totemMenuItemId;
        this.totemTemplateAdditionsId = totemTemplateAdditionsId;
        this.hasAdditions = hasAdditions;
        this.canCreateAdditions = canCreateAdditions;
        this.canEditAdditions = canEditAdditions;
        this.canConfigureIngredients = canConfigureIngredients;
        this.canEditIngredients = canEditIngredients;
        this.price = price;
    }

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

    public String getTotemMenuItemId() {
        return totemMenuItemId;
    }

    public void setTotemMenuItemId(String totemMenuItemId) {
        this.totemMenuItemId = totemMenuItemId;
    }

    public String getTotemTemplateAdditionsId() {
        return totemTemplateAdditionsId;
    }

    public void setTotemTemplateAdditionsId(String totemTemplateAdditionsId) {
        this.totemTemplateAdditionsId = totemTemplateAdditionsId;
    }

    /**
     * Boolean getters put "is" in front of the field name, giving isHasAdditions and
     * isCanCreateAdditions, which is the JavaBeans form for a boolean property.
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

    public boolean isCanEditIngredients() {
        return canEditIngredients;
    }

    public void setCanEditIngredients(boolean canEditIngredients) {
        this.canEditIngredients = canEditIngredients;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
