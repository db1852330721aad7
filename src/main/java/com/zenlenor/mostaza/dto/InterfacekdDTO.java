/*
 * Holds one line of item data: quantity, name, description, price, image, detail and article code.
 * Values come only through setters, since no constructor takes any.
 */
package com.zenlenor.mostaza.dto;

public class InterfacekdDTO {

    private String itkd_cantidad;
    private String itkd_name;
    private String itkd_descripcion;
    private double itkd_precio;
    private String itkd_image;
    private String itkd_detalle;
    private String itkd_codart;

    /**
     * Reads itkd_cantidad. Several getters use English names while the setters keep the field
     * names, so code that pairs them by name must map them by hand.
     */
    public String getItkd_quantity() {
        return itkd_cantidad;
    }

    public void setItkd_cantidad(String itkd_cantidad) {
        this.itkd_cantidad = itkd_cantidad;
    }

    public String getItkd_name() {
        return itkd_name;
    }

    public void setItkd_name(String itkd_name) {
        this.itkd_name = itkd_name;
    }

    public String getItkd_descripcion() {
        return itkd_descripcion;
    }

    public void setItkd_descripcion(String itkd_descripcion) {
        this.itkd_descripcion = itkd_descripcion;
    }

    public double getItkd_price() {
        return itkd_precio;
    }

    public void setItkd_precio(double itkd_precio) {
        this.itkd_precio = itkd_precio;
    }

    public String getItkd_image() {
        return itkd_image;
    }

    public void setItkd_image(String itkd_image) {
        this.itkd_image = itkd_image;
    }

    public String getItkd_detail() {
        return itkd_detalle;
    }

    public void setItkd_detalle(String itkd_detalle) {
        this.itkd_detalle = itkd_detalle;
    }

    /**
     * itkd_codart has no setter in this class, so outside code cannot change it through this
     * class.
     */
    public String getItkd_codart() {
        return itkd_codart;
    }
}
