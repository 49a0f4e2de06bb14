package com.belmetor.getxpress.model.shipment;

/**
 * Driver read from the "drivers" node of the database.
 */
public class Driver {
    private String name;

    /**
     * Needed by the database mapper; leaves name null.
     */
    public Driver() {
    }

    public String getName() {
        return name;
    }
}
