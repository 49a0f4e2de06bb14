package com.belmetor.getxpress.model.wallet;

import com.belmetor.getxpress.model.ppob.Product;

/**
 * Wallet history entry, filled through setters. At most one of bank (top-up) and product
 * (purchase) is set; both stay null for a shipment payment.
 */
public class Transaction {
    private int id;
    private String date;
    private String category;
    private String type;
    private double nominal;
    private String status;
    private Bank bank;
    private Product product;

    public Transaction() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getNominal() {
        return nominal;
    }

    public void setNominal(double nominal) {
        this.nominal = nominal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
