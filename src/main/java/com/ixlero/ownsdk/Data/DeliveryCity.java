/*
 * Holds a delivery city's name, price and free-delivery setting, all as strings that start empty,
 * so the price must be parsed before any arithmetic and an unset price reads as an empty string
 * rather than 0.
 */
package com.ixlero.ownsdk.Data;

// A delivery city with its price.
public class DeliveryCity {
    private String city = "";
    private String price = "";
    private String free_delivery = "";

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFree_delivery() {
        return free_delivery;
    }

    public void setFree_delivery(String free_delivery) {
        this.free_delivery = free_delivery;
    }
}
