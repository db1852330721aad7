/*
 * Models one menu item in two layers. Fields bound to JSON keys describe the item as served, while
 * unannotated fields hold screen state: click count, index, selection, check, adapter positions
 * and quantities. toJson packs a few of these values into an org.json object. hasExpandables uses
 * the additions and ingredient flags to decide whether the item has anything to expand.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemsDTO implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name_es")
    private String name;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("art_codigo")
    private String artCodigo;
    @SerializedName("orderposition")
    private int orderPosition;
    @SerializedName("totemMenuTypeId")
    private String totemMenuTypeId;
    @SerializedName("totemTemplateAdditionsId")
    private String totemTemplateAdditionsId;
    @SerializedName("hasOptions")
    private boolean hasOptions;
    @SerializedName("hasAdditions")
    private boolean hasAdditions;
    @SerializedName("canCreateAdditions")
    private boolean canCreateAdditions;
    @SerializedName("canEditAdditions")
    private boolean canEditAdditions;
    /**
     * Screen state with no key annotation. These fields start at 0 or false and change only
     * through their setters.
     */
    private int clickCount;
    private int index;
    /**
     * selected and isCheck are two separate flags, and nothing here keeps them in step.
     */
    private boolean selected;
    private boolean isCheck;
    /**
     * Both adapter positions are stored for callers, but toJson writes only
     * currentPositionFatherAdapter, under the key currentPosition.
     */
    private int currentPositionFatherAdapter;
    private int currentPositionFatherArticleAdapter;
    @SerializedName("canConfigureIngredients")
    private boolean canConfigureIngredients;
    @SerializedName("canEditIngredients")
    private boolean canEditIngredients;
    @SerializedName("description_es")
    private String description;

    /**
     * quantity, count and maxQuantity are boxed and start null. getQuantity and getMaxQuantity
     * unbox them, so each must be set before it is read, or the read throws NullPointerException.
     */
    private Integer quantity;
    private Integer count;
    private Integer maxQuantity;
    @SerializedName("price")
    private String price;
    /**
     * Starts at -1 rather than 0, so toJson reports position -1 until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;

    private boolean isImmovable;

    public int getCurrentPositionFatherAdapter(){
        return currentPositionFatherAdapter;
    }

    public void setCurrentPositionFatherAdapter(int pos) {
        currentPositionFatherAdapter = pos;
    }

    public int getCurrentPositionFatherArticleAdapter(){
        return currentPositionFatherArticleAdapter;
    }

    public void setCurrentPositionFatherArticleAdapter(int pos) {
        currentPositionFatherArticleAdapter = pos;
    }

    /**
     * Builds a new object with the keys name, price, position and currentPosition. org.json drops
     * a key whose value is null, so an item with no price yields only three keys. If a put throws
     * JSONException, the stack trace is printed and the object built so far is returned, never
     * null.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("name",getName());
            json.put("price",getPrice());
            json.put("position", getSelectedPosition());
            json.put("currentPosition", getCurrentPositionFatherAdapter());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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

    public void setName(String name) {
        this.name = name;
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

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public String getTotemMenuTypeId() {
        return totemMenuTypeId;
    }

    public void setTotemMenuTypeId(String totemMenuTypeId) {
        this.totemMenuTypeId = totemMenuTypeId;
    }

    public String getTotemTemplateAdditionsId() {
        return totemTemplateAdditionsId;
    }

    public void setTotemTemplateAdditionsId(String totemTemplateAdditionsId) {
        this.totemTemplateAdditionsId = totemTemplateAdditionsId;
    }

    public boolean isHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public boolean isHasAdditions() {
        return hasAdditions;
    }

    /**
     * Returns the same field as isHasOptions.
     */
    public boolean ishasOptions(){
        return hasOptions;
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

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Takes a primitive int, so this setter can set the boxed field but never clear it back to
     * null.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public boolean isImmovable() {
        return isImmovable;
    }

    public void setImmovable(boolean immovable) {
        isImmovable = immovable;
    }

    /**
     * The result equals hasAdditions || (canConfigureIngredients && canEditIngredients). The first
     * three lines assign each field its own value, a true hasAdditions returns true at once, and
     * the last line is a double negation of both ingredient flags. Example: hasAdditions false,
     * canConfigureIngredients true and canEditIngredients false give !(false || true), which is
     * false; with both ingredient flags true it is !(false || false), which is true.
     */
    public boolean hasExpandables(){
        canConfigureIngredients = isCanConfigureIngredients();
        canEditIngredients = isCanEditIngredients();

        if(hasAdditions = isHasAdditions()) return true;

        return  !(!canConfigureIngredients || !canEditIngredients);
    }
}
