/*
 * Holds one coupon record, its promotion, its user and two date strings, and can turn itself into
 * JSON text.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.Gson;

public class CuponDTO extends ResponseDTO {

    private String code;
    private String trade_date;
    private PromoDTO promoDTO;
    private UserDTO userDTO;
    private String expirationDate;

    public CuponDTO (String code,
                     String trade_date,
                     PromoDTO promoDTO,
                     UserDTO userDTO,
                     String expirationDate) {
        this.code = code;
        this.trade_date = trade_date;
        this.promoDTO = promoDTO;
        this.userDTO = userDTO;
        this.expirationDate = expirationDate;
    }

    /**
     * Gson reads every field by reflection, including those inherited from ResponseDTO, and names
     * the keys after the Java fields, so renaming a field here changes the output keys. With
     * default Gson settings, fields left null are left out of the text. A new Gson is built on
     * each call.
     */
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTrade_date() {
        return trade_date;
    }

    public void setTrade_date(String trade_date) {
        this.trade_date = trade_date;
    }

    public PromoDTO getPromoDTO() {
        return promoDTO;
    }

    public void setPromoDTO(PromoDTO promoDTO) {
        this.promoDTO = promoDTO;
    }

    public UserDTO getUserDTO() {
        return userDTO;
    }

    public void setUserDTO(UserDTO userDTO) {
        this.userDTO = userDTO;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
