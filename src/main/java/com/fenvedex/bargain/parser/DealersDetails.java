/*
 * Holds one dealer entry as an id, a name, an area string and an Integer image, all given to the
 * constructor and each replaceable through a setter.
 */
package com.fenvedex.bargain.parser;

public class DealersDetails {

    private String dealer_id;
    private String dealer_name;
    private String area;
    private Integer dealer_image;

    /**
     * The three strings are positional, so dealer_id and dealer_name must not be swapped; no field
     * is checked for null.
     */
    public DealersDetails(String dealer_id, String dealer_name, String area, Integer dealer_image) {
        this.dealer_id = dealer_id;
        this.dealer_name = dealer_name;
        this.area = area;
        this.dealer_image = dealer_image;
    }

    public String getDealer_id() {
        return dealer_id;
    }

    public void setDealer_id(String dealer_id) {
        this.dealer_id = dealer_id;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getDealer_image() {
        return dealer_image;
    }

    public void setDealer_image(Integer dealer_image) {
        this.dealer_image = dealer_image;
    }
}
