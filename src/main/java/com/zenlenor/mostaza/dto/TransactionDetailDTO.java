/*
 * Holds the detail record of one transaction as a flat set of itk_ fields: mostly strings, with
 * itk_importe as a double, itk_NumPedido as an int, a PaymentDetailsDTO, and a list of
 * InterfacekdDTO entries. The constructor fills most fields in one call and setters fill the rest.
 * Every accessor returns or stores its field as is. Several accessor names differ from the field
 * they touch, so the bean property names found by introspection are not the field names.
 */
package com.zenlenor.mostaza.dto;

import java.util.List;

public class TransactionDetailDTO {
    private String itk_localId;
    private String itk_estadodescripcion;
    private String itk_estadowarning;
    private String itk_parallevar;
    private String itk_deliverytime;
    private String itk_localName;
    private String itk_numpedidocliente;
    private String itk_Fecha;
    private String itk_estado;
    /**
     * itk_totalProducts is a String, not a number. Nothing here parses it.
     */
    private String itk_totalProducts;
    private String itk_localTelefono;
    private double itk_importe;
    private PaymentDetailsDTO itk_paymentDetails;
    private String itk_pickuptime;
    private String itk_horafinped;
    private String itk_formapago;
    private String itk_direccionentrega;
    private String itk_retiro;
    private String itk_nombre_contacto;
    private int itk_NumPedido;
    /**
     * The list reference is stored and returned as given, with no copy, so a caller's later
     * changes to the list show up here.
     */
    private List<InterfacekdDTO> interfacekd;

    /**
     * Parameter order differs from field order (itk_estadowarning comes before
     * itk_estadodescripcion), and many String parameters run side by side, so a swapped pair still
     * compiles. The deliveryTime parameter is stored in itk_deliverytime. itk_localId and
     * itk_nombre_contacto are not parameters, so they stay null until their setters run.
     */
    public TransactionDetailDTO(String itk_estadowarning, String itk_estadodescripcion, String itk_parallevar, String itk_localName, String itk_numpedidocliente, String itk_Fecha, String itk_estado, String itk_totalProducts, String itk_retiro, String itk_localTelefono, double itk_importe, PaymentDetailsDTO itk_paymentDetails, List<InterfacekdDTO> interfacekd, String itk_pickuptime, int itk_NumPedido, String itk_horafinped, String itk_formapago, String deliveryTime, String itk_direccionentrega) {
        this.itk_estadowarning = itk_estadowarning;
        this.itk_estadodescripcion = itk_estadodescripcion;
        this.itk_parallevar = itk_parallevar;
        this.itk_deliverytime = deliveryTime;
        this.itk_localName = itk_localName;
        this.itk_numpedidocliente = itk_numpedidocliente;
        this.itk_Fecha = itk_Fecha;
        this.itk_estado = itk_estado;
        this.itk_totalProducts = itk_totalProducts;
        this.itk_retiro = itk_retiro;
        this.itk_localTelefono = itk_localTelefono;
        this.itk_importe = itk_importe;
        this.itk_paymentDetails = itk_paymentDetails;
        this.interfacekd = interfacekd;
        this.itk_pickuptime = itk_pickuptime;
        this.itk_NumPedido = itk_NumPedido;
        this.itk_horafinped = itk_horafinped;
        this.itk_formapago = itk_formapago;
        this.itk_direccionentrega = itk_direccionentrega;

    }

    public String getItk_estadodescripcion() {
        return itk_estadodescripcion;
    }

    public void setItk_estadodescripcion(String itk_estadodescripcion) {
        this.itk_estadodescripcion = itk_estadodescripcion;
    }

    public String getItk_estadowarning() {
        return itk_estadowarning;
    }

    public void setItk_estadowarning(String itk_estadowarning) {
        this.itk_estadowarning = itk_estadowarning;
    }

    /**
     * This pair names the property itk_deliveryTime while the field is itk_deliverytime. Both
     * methods touch that one field.
     */
    public String getItk_deliveryTime() {
        return itk_deliverytime;
    }

    public void setItk_deliveryTime(String deliveryTime) {
        this.itk_deliverytime = deliveryTime;
    }

    public String getItk_parallevar() {
        return itk_parallevar;
    }

    public void setItk_parallevar(String itk_parallevar) {
        this.itk_parallevar = itk_parallevar;
    }

    public String getItk_localTelefono() {
        return itk_localTelefono;
    }

    public void setItk_localTelefono(String itk_localTelefono) {
        this.itk_localTelefono = itk_localTelefono;
    }

    /**
     * Returns itk_retiro, as getItk_retiro at the end of the class also does. There is no
     * setItk_pickup, so introspection sees itk_pickup as read-only, and writes go through
     * setItk_retiro.
     */
    public String getItk_pickup() {
        return itk_retiro;
    }

    public void setItk_retiro(String itk_retiro) {
        this.itk_retiro = itk_retiro;
    }

    public String getItk_localName() {
        return itk_localName;
    }

    public String getItk_nombre_contacto() {
        return itk_nombre_contacto;
    }

    public void setItk_nombre_contacto(String itk_nombre_contacto) {
        this.itk_nombre_contacto= itk_nombre_contacto;
    }

    public String getItk_horafinped() {
        return itk_horafinped;
    }

    public void setItk_horafinped(String itk_horafinped) {
        this.itk_horafinped = itk_horafinped;
    }

    public void setItk_localName(String itk_localName) {
        this.itk_localName = itk_localName;
    }
    /**
     * Reads itk_numpedidocliente under the name itk_customerordernumber. The matching setter keeps
     * the field's own name, so introspection sees one read-only property and one write-only
     * property for the same value.
     */
    public String getItk_customerordernumber() {
        return itk_numpedidocliente;
    }

    public void setItk_numpedidocliente(String itk_numpedidocliente) {
        this.itk_numpedidocliente = itk_numpedidocliente;
    }
    public String getItk_localId() {
        return itk_localId;
    }

    /**
     * This lower-case itk pair and the getItk_DireccionEntrega/setItk_DireccionEntrega pair below
     * both read and write itk_direccionentrega. Either pair changes the same value.
     */
    public String getitk_deliveryaddress() {
        return itk_direccionentrega;
    }

    public void setitk_deliveryaddress(String itk_direccionentrega) { this.itk_direccionentrega = itk_direccionentrega;
    }

    public void setItk_localId(String itk_localId) {
        this.itk_localId = itk_localId;
    }

    public String getItk_Fecha() {
        return itk_Fecha;
    }

    public void setItk_Fecha(String itk_Fecha) {
        this.itk_Fecha = itk_Fecha;
    }

    public String getItk_estado() {
        return itk_estado;
    }

    public void setItk_estado(String itk_estado) {
        this.itk_estado = itk_estado;
    }

    public String getItk_totalProducts() {
        return itk_totalProducts;
    }

    public void setItk_totalProducts(String itk_totalProducts) {
        this.itk_totalProducts = itk_totalProducts;
    }

    /**
     * itk_importe is a binary double, so decimal amounts are approximations.
     */
    public double getItk_importe() {
        return itk_importe;
    }

    public void setItk_importe(double itk_importe) {
        this.itk_importe = itk_importe;
    }

    public PaymentDetailsDTO getItk_paymentDetails() {
        return itk_paymentDetails;
    }

    public String getItk_pickuptime() {
        return itk_pickuptime;
    }

    public void setItk_pickuptime(String itk_pickuptime) {
        this.itk_pickuptime = itk_pickuptime;
    }

    public void setItk_paymentDetails(PaymentDetailsDTO itk_paymentDetails) {
        this.itk_paymentDetails = itk_paymentDetails;
    }
    public String getItk_formapago() {
        return itk_formapago;
    }

    public void setItk_formapago(String itk_formapago) {
        this.itk_formapago = itk_formapago;
    }
    public List<InterfacekdDTO> getInterfacekd() {
        return interfacekd;
    }

    public void setInterfacekd(List<InterfacekdDTO> interfacekd) {
        this.interfacekd = interfacekd;
    }
    /**
     * An int that reads 0 when never set, which cannot be told apart from a real zero.
     */
    public int getItk_NumPedido() {
        return itk_NumPedido;
    }


    public void setItk_NumPedido(int itk_NumPedido) {
        this.itk_NumPedido = itk_NumPedido;
    }
    public String getItk_DireccionEntrega() {
        return itk_direccionentrega;
    }

    public void setItk_DireccionEntrega(String itk_direccionentrega) {
        this.itk_direccionentrega = itk_direccionentrega;
    }

    /**
     * Returns the same field as getItk_pickup.
     */
    public String getItk_retiro() {
        return itk_retiro;
    }

}
