/*
 * Describes one addition type within an additions template, with each field bound to a JSON key.
 * It holds ids for the type and its template, a name, a title, a short name, a sort position and
 * an extra flag. The constructor sets all fields together, and the setters can replace them one by
 * one.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItemOptionsTemplateAdditionsTypesDTO implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("title_es")
    private String titleEs;
    @SerializedName("totemTemplateAdditionsId")
    private String totemTemplateAdditionsId;
    @SerializedName("orderposition")
    private int orderPosition;
    @SerializedName("totemAdditionTypeId")
    private String totemAdditionTypeId;
    /**
     * isExtra is a boxed Boolean, so it stays null when the key is absent. A caller that unboxes
     * getIsExtra() into a boolean then throws NullPointerException, so check for null first.
     */
    @SerializedName("isExtra")
    private Boolean isExtra;
    @SerializedName("name_short")
    private String nameShort;

    /**
     * orderPosition is the only primitive argument, and isExtra may be passed as null.
     */
    public MenuItemOptionsTemplateAdditionsTypesDTO(String id, String name, String titleEs,
                                                    String totemTemplateAdditionsId, int orderPosition,
                                                    String totemAdditionTypeId, Boolean isExtra, String nameShort) {
        this.id = id;
        this.name = name;
        this.titleEs = titleEs;
        this.totemTemplateAdditionsId = totemTemplateAdditionsId;
        this.orderPosition = orderPosition;
        this.totemAdditionTypeId = totemAdditionTypeId;
        this.isExtra = isExtra;
        this.nameShort = nameShort;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitleEs() {
        return titleEs;
    }

    public String getTotemTemplateAdditionsId() {
        return totemTemplateAdditionsId;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public String getTotemAdditionTypeId() {
        return totemAdditionTypeId;
    }

    /**
     * Named with "get" rather than "is" because the field is a Boolean object, in line with the
     * bean rule that is-prefixed getters serve primitive booleans.
     */
    public Boolean getIsExtra() {
        return isExtra;
    }

    public String getNameShort() {
        return nameShort;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitleEs(String titleEs) {
        this.titleEs = titleEs;
    }

    public void setTotemTemplateAdditionsId(String totemTemplateAdditionsId) {
        this.totemTemplateAdditionsId = totemTemplateAdditionsId;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public void setTotemAdditionTypeId(String totemAdditionTypeId) {
        this.totemAdditionTypeId = totemAdditionTypeId;
    }

    public void setIsExtra(Boolean isExtra) {
        this.isExtra = isExtra;
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }
}
