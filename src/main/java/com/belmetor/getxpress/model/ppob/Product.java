package com.belmetor.getxpress.model.ppob;

/**
 * PPOB product. The short constructor, used for transaction history entries, leaves id and
 * categoryId at 0 and price at 0.0.
 */
public class Product {
    private final String code;
    private final String name;
    private final String type;
    /**
     * Not final, because the short constructor does not set them.
     */
    private int id;
    private int categoryId;
    private double price;

    public Product(int id, String code, String name, String type, int categoryId, double price) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.type = type;
        this.categoryId = categoryId;
        this.price = price;
    }

    public Product(String code, String name, String type) {
        this.code = code;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }
}
