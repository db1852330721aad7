/*
 * Holds one menu category read from JSON: an id, a name filled from the name_es key, an image URL,
 * a suggestive flag, a sort position and a list of menu items. The constructor and the setters
 * cover every field except menuItems, which has only a generated getter.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

public class MenuTypeDTO implements Serializable {
    private String id;
    @SerializedName(value = "name_es")
    private String name;
    private String image1Url;
    @SerializedName(value = "isSuggestive")
    private boolean isSuggestive;
    @SerializedName(value = "orderposition")
    private int orderposition;
    /**
     * Lombok generates only getMenuItems. Neither the constructor nor any setter assigns this
     * list, so it stays null unless it is set by reflection, as Gson does when it fills fields
     * from JSON.
     */
    @Getter
    private List<MenuItemsDTO> menuItems;

    public MenuTypeDTO(String id, String name, String image1Url, boolean isSuggestive, int orderposition) {
        this.id = id;
        this.name = name;
        this.image1Url = image1Url;
        this.isSuggestive = isSuggestive;
        this.orderposition = orderposition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isSuggestive() {
        return isSuggestive;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public void setOrderposition(int orderposition) {
        this.orderposition = orderposition;
    }

    public void setSuggestive(boolean suggestive) {
        isSuggestive = suggestive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage1Url() {
        return image1Url;
    }

    public void setImage1Url(String image1Url) {
        this.image1Url = image1Url;
    }

}
