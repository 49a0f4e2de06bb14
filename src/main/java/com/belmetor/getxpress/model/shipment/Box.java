package com.belmetor.getxpress.model.shipment;

/**
 * Shipping box option with its price for a given route.
 */
public class Box {
    private final double price;
    private final String size;
    private final String type;

    public Box(double price, String size, String type) {
        this.price = price;
        this.size = size;
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }
}
