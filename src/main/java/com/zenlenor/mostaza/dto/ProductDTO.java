/*
 * Describes one product entry in an order. It holds catalog identity (id, name_es, art_codigo,
 * image, position), the totem menu and addition type ids, capability flags for options, additions
 * and ingredients, and per-order values such as price, count, parent, type, details and coupon. It
 * is a plain bean with only the implicit no-argument constructor. Each getter and setter reads or
 * writes its own field unchanged, with no validation or derived value. Fields that are never set
 * or are absent from input read as null, false or 0.
 */
package com.zenlenor.mostaza.dto;

public class ProductDTO {
    private String id;
    private String name_es;
    private String imageUrl;
    private String art_codigo;
    private int orderposition;
    private String totemMenuTypeId;
    private String totemAdditionTypeId;
    private boolean hasOptions;
    private boolean hasAdditions;
    private boolean canCreateAdditions;
    private boolean canEditAdditions;
    private boolean canConfigureIngredients;
    private boolean canEditIngredents;
    /**
     * Stored as a binary double, so an amount such as 0.10 is not exact, and a sum of several
     * prices can carry a small rounding difference.
     */
    private double price;
    /**
     * Defaults to 0. Nothing here rejects a zero or negative count.
     */
    private int count;
    /**
     * parent is a String, while parentIdProductOrder below is an int. The two are stored
     * separately and this class does nothing to keep them consistent.
     */
    private String parent;
    private String type;
    /**
     * As ints, idProductOrder and parentIdProductOrder read 0 when unset, so an unset value cannot
     * be told apart from a real zero.
     */
    private int idProductOrder;
    private int parentIdProductOrder;
    private String details;
    /**
     * Kept as free text, with no format check.
     */
    private String coupon;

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

    public String getTotemMenuTypeId() {
        return totemMenuTypeId;
    }

    public void setTotemMenuTypeId(String totemMenuTypeId) {
        this.totemMenuTypeId = totemMenuTypeId;
    }

    public String getTotemAdditionTypeId() {
        return totemAdditionTypeId;
    }

    public void setTotemAdditionTypeId(String totemAdditionTypeId) {
        this.totemAdditionTypeId = totemAdditionTypeId;
    }

    /**
     * Boolean getters use the JavaBeans is-prefix, so this one exposes a bean property named
     * hasOptions. The other is-getters below map the same way, for example isCanEditIngredents
     * gives canEditIngredents.
     */
    public boolean isHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIdProductOrder() {
        return idProductOrder;
    }

    public void setIdProductOrder(int idProductOrder) {
        this.idProductOrder = idProductOrder;
    }

    public int getParentIdProductOrder() {
        return parentIdProductOrder;
    }

    public void setParentIdProductOrder(int parentIdProductOrder) {
        this.parentIdProductOrder = parentIdProductOrder;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

}
