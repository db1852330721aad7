/*
 * Gathers the parts of one order: the order fields, the selected restaurant, an order type string,
 * the selected products and sizes, the removed ingredients and the payment fields. The class has
 * only the implicit no-argument constructor, so every field starts null and is filled through the
 * setters or by deserialization. Nothing here checks that the lists agree with one another or that
 * typeOfOrder holds any particular value.
 */
package com.zenlenor.mostaza.dto;

import java.util.List;

public class OrderDTO {
    private OrderFields orderFields;
    private SelectedRestaurant selectedRestaurant;
    private String typeOfOrder;
    /**
     * Setters store the given list reference and getters return that same instance, with no copy.
     * A change made through either side therefore shows up in this order.
     */
    private List<ProductDTO> selectedProducts;
    private List<ProductSizeDTO> selectedSizes;
    private List<IngredientDTO> removedIngredients;
    private PaymentFields paymentFields;

    public OrderFields getOrderFields() {
        return orderFields;
    }

    public void setOrderFields(OrderFields orderFields) {
        this.orderFields = orderFields;
    }

    public SelectedRestaurant getSelectedRestaurant() {
        return selectedRestaurant;
    }

    public void setSelectedRestaurant(SelectedRestaurant selectedRestaurant) {
        this.selectedRestaurant = selectedRestaurant;
    }

    public String getTypeOfOrder() {
        return typeOfOrder;
    }

    public void setTypeOfOrder(String typeOfOrder) {
        this.typeOfOrder = typeOfOrder;
    }

    public List<ProductDTO> getSelectedProducts() {
        return selectedProducts;
    }

    public void setSelectedProducts(List<ProductDTO> selectedProducts) {
        this.selectedProducts = selectedProducts;
    }

    public List<ProductSizeDTO> getSelectedSizes() {
        return selectedSizes;
    }

    public void setSelectedSizes(List<ProductSizeDTO> selectedSizes) {
        this.selectedSizes = selectedSizes;
    }

    public List<IngredientDTO> getRemovedIngredients() {
        return removedIngredients;
    }

    public void setRemovedIngredients(List<IngredientDTO> removedIngredients) {
        this.removedIngredients = removedIngredients;
    }

    public PaymentFields getPaymentFields() {
        return paymentFields;
    }

    public void setPaymentFields(PaymentFields paymentFields) {
        this.paymentFields = paymentFields;
    }
}
