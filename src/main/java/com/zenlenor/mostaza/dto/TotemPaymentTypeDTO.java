/*
 * Carries one payment type record: an Integer id, the name_es, nameEn, subname_es and subname_en
 * strings, an image URL, val_codigo, a sort position, a version, and localId, deleted and time
 * fields. The only constructor takes all fourteen values and assigns each one to its field. The
 * getters and setters pass values through unchanged.
 */
package com.zenlenor.mostaza.dto;

public class TotemPaymentTypeDTO {
    /**
     * Arguments follow field order. Several String parameters sit side by side, so two swapped
     * names still compile. There is no no-argument constructor, so creating an instance in code
     * needs all fourteen values.
     */
    public TotemPaymentTypeDTO(Integer id, String name_es, String nameEn, String subname_es, String subname_en, String imageUrl, String val_codigo, Integer orderPosition, Integer version, Object localId, Object deleted, String createdOn, String lastModifiedOn, Object deletedOn) {
        this.id = id;
        this.name_es = name_es;
        this.nameEn = nameEn;
        this.subname_es = subname_es;
        this.subname_en = subname_en;
        this.imageUrl= imageUrl;
        this.val_codigo = val_codigo;
        this.orderPosition = orderPosition;
        this.version = version;
        this.localId = localId;
        this.deleted = deleted;
        this.createdOn = createdOn;
        this.lastModifiedOn = lastModifiedOn;
        this.deletedOn = deletedOn;
    }

    private Integer id;
    private String name_es;
    private String nameEn;
    private String subname_es;
    private String subname_en;
    private String imageUrl;
    private String val_codigo;
    private Integer orderPosition;
    private Integer version;
    /**
     * localId, deleted and deletedOn are typed Object. They hold whatever was passed in, and
     * callers must check the runtime type before casting.
     */
    private Object localId;
    private Object deleted;
    /**
     * createdOn and lastModifiedOn are kept as the given strings. Nothing here parses or compares
     * them.
     */
    private String createdOn;
    private String lastModifiedOn;
    private Object deletedOn;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Accessor names use camel case (getNameEs, getSubnameEs, getValCodigo) while the fields keep
     * their underscores. Code that reads fields directly sees name_es and the like, and code that
     * uses JavaBeans properties sees nameEs, subnameEs and valCodigo.
     */
    public String getNameEs() {
        return name_es;
    }

    public void setNameEs(String name_es) {
        this.name_es = name_es;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getSubnameEs() {
        return subname_es;
    }

    public void setSubnameEs(String subname_es) {
        this.subname_es = subname_es;
    }

    public String getSubnameEn() {
        return subname_en;
    }

    public void setSubnameEn(String subname_en) {
        this.subname_en = subname_en;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getValCodigo() {
        return val_codigo;
    }

    public void setValCodigo(String val_codigo) {
        this.val_codigo = val_codigo;
    }

    public Integer getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(Integer orderPosition) {
        this.orderPosition = orderPosition;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Object getLocalId() {
        return localId;
    }

    public void setLocalId(Object localId) {
        this.localId = localId;
    }

    public Object getDeleted() {
        return deleted;
    }

    public void setDeleted(Object deleted) {
        this.deleted = deleted;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getLastModifiedOn() {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(String lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public Object getDeletedOn() {
        return deletedOn;
    }

    public void setDeletedOn(Object deletedOn) {
        this.deletedOn = deletedOn;
    }
}
