/*
 * Plain holder for order-entry strings: store pickup details, shipping and payment methods,
 * billing contact and address, order comments and invoice options. Most fields are private with
 * getter/setter pairs. The three address parts and the invoice fields are public and can also be
 * assigned directly. Nothing here validates, combines or converts values.
 */
package com.miviria.m1app.datas;

public class MallOrderInfo {
    /**
     * Fields without an initializer stay null until their setter runs, so readers must handle
     * null.
     */
    private String cvs_store_id, cvs_store_name, cvs_store_phone, cvs_store_addr, cvs_subtype;
    private String shipping_method, payment_method, payment_sub_method;
    private String billing_name, billing_phone;
    private String billing_address_1, billing_country, order_comments;
    /**
     * Public and also wrapped by accessors; reading the field or calling its getter gives the same
     * value. Like the private fields, these default to null.
     */
    public String billing_address_v2_1, billing_address_v2_2, billing_address_v2_3;

    /**
     * The invoice fields start as empty strings rather than null and have no accessors, so callers
     * read and assign them directly, and an unset option reads as empty.
     */
    public String invoice_type = "";
    public String invoice_sub_type = "";
    public String invoice_barcode = "";
    public String natural_person_barcode = "";
    public String invoice_donate = "";
    public String invoice_gui_number = "";
    public String invoice_company = "";

    /**
     * Each setter stores the reference it is given as-is, with no trimming or checks, and the
     * getter returns it unchanged.
     */
    public void setBilling_address_v2_1(String billing_address_v2_1) { this.billing_address_v2_1 = billing_address_v2_1; }

    public String getBilling_address_v2_1() { return billing_address_v2_1; }

    public void setBilling_address_v2_2(String billing_address_v2_2) { this.billing_address_v2_2 = billing_address_v2_2; }

    public String getBilling_address_v2_2() { return billing_address_v2_2; }

    public void setBilling_address_v2_3(String billing_address_v2_3) { this.billing_address_v2_3 = billing_address_v2_3; }

    public String getBilling_address_v2_3() { return billing_address_v2_3; }


    public void setCvs_store_id(String cvs_store_id){
        this.cvs_store_id = cvs_store_id;
    }
    public String getCvs_store_id(){
        return cvs_store_id;
    }

    public void setCvs_store_name(String cvs_store_name){
        this.cvs_store_name = cvs_store_name;
    }
    public String getCvs_store_name(){
        return cvs_store_name;
    }

    public void setCvs_store_phone(String cvs_store_phone){
        this.cvs_store_phone = cvs_store_phone;
    }
    public String getCvs_store_phone(){
        return cvs_store_phone;
    }

    public void setCvs_store_addr(String cvs_store_addr){
        this.cvs_store_addr = cvs_store_addr;
    }
    public String getCvs_store_addr(){
        return cvs_store_addr;
    }

    public void setCvs_subtype(String cvs_subtype){
        this.cvs_subtype = cvs_subtype;
    }
    public String getCvs_subtype(){
        return cvs_subtype;
    }

    public void setShipping_method(String shipping_method){
        this.shipping_method = shipping_method;
    }
    public String getShipping_method(){
        return shipping_method;
    }

    public void setPayment_method(String payment_method){
        this.payment_method = payment_method;
    }
    public String getPayment_method(){
        return payment_method;
    }

    public void setPayment_sub_method(String payment_sub_method){
        this.payment_sub_method = payment_sub_method;
    }
    public String getPayment_sub_method(){
        return payment_sub_method;
    }

    public void setBilling_name(String billing_name){
        this.billing_name = billing_name;
    }
    public String getBilling_name(){
        return billing_name;
    }

    public void setBilling_phone(String billing_phone){
        this.billing_phone = billing_phone;
    }
    public String getBilling_phone(){
        return billing_phone;
    }

    public void setBilling_country(String billing_country){
        this.billing_country = billing_country;
    }
    public String getBilling_country(){
        return billing_country;
    }

    public void setBilling_address_1(String billing_address_1){
        this.billing_address_1 = billing_address_1;
    }
    public String getBilling_address_1(){
        return billing_address_1;
    }

    public void setOrder_comments(String order_comments){
        this.order_comments = order_comments;
    }
    public String getOrder_comments(){
        return order_comments;
    }
}
