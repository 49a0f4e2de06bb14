package com.belmetor.getxpress.model.shipment;

/**
 * Package category read from the "categories" node of the database.
 */
public class Category {
    private String name;

    /**
     * Needed by the database mapper; leaves name null.
     */
    public Category() {
    }

    public String getName() {
        return name;
    }
}
