package com.belmetor.getxpress.model.ppob;

/**
 * Mobile operator offered for pulsa and data purchases.
 */
public class Operator {
    private final int id;
    private final String name;

    public Operator(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
