package com.zenlenor.mostaza.dto;

import java.util.Map;

/**
 * How an order is paid. backUrls (keys success, failure, pending) is used by Mercado Pago; bin,
 * token and last_four_digits by a Payway card payment.
 */
public class PaymentFields {
    private String paymentMethodId;
    private Map<String, String> backUrls;
    private String bin;
    private String token;
    private String last_four_digits;
    private int localPaymentMethodId;

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setBackUrls(Map<String, String> backUrls) {
        this.backUrls = backUrls;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLast_four_digits(String last_four_digits) {
        this.last_four_digits = last_four_digits;
    }

    public void setLocalPaymentMethodId(int localPaymentMethodId) {
        this.localPaymentMethodId = localPaymentMethodId;
    }
}
