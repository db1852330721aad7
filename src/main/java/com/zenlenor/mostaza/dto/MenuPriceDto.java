package com.zenlenor.mostaza.dto;

/**
 * Price of a menu article (codigo) in the catalog of a local.
 */
public class MenuPriceDto {
    private String codigo;
    private String precio;

    public String getCodigo() {
        return codigo;
    }

    public String getPrecio() {
        return precio;
    }
}
