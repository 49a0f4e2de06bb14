/*
 * Builds URLs for wallet features: bank list, top-up, balance, account creation, payment
 * categories, payments for shipments, products and electricity, transaction history and the city
 * list. Every method except topupAmount uses the payments base from getxpress.payments.url.
 * topupAmount uses the base from getxpress.region.url, the same property and default that
 * RegionAPI uses. Both bases are read once when the class loads, and each method builds a new
 * string with no shared mutable state.
 */
package com.belmetor.getxpress.util;

import android.net.Uri;

public class WalletAPI {
    private static final String BASE_URL = System.getProperty("getxpress.payments.url", "https://payments-service.example/api");
    /**
     * Shares its property name and default with RegionAPI's base, so setting getxpress.region.url
     * changes both.
     */
    private static final String BASE_URL_ONEX = System.getProperty("getxpress.region.url", "https://geo-service.example");

    public String bankList() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Bank")
                .appendPath("list")
                .build().toString();
    }

    /**
     * The only method on the second base: top-up amounts come from the region host, while topup
     * points at the payments host.
     */
    public String topupAmount() {
        return Uri.parse(BASE_URL_ONEX).buildUpon()
                .appendPath("get-topup.php")
                .build().toString();
    }

    public String topup() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("top_up_balance")
                .build().toString();
    }

    /**
     * Sends the phone number under the key phone, whereas transactionHistory uses the key
     * phone_number.
     */
    public String balance(String phoneNumber) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Account")
                .appendPath("balance")
                .appendQueryParameter("phone", phoneNumber)
                .build().toString();
    }

    public String createAccount() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Account")
                .appendPath("create")
                .build().toString();
    }

    public String paymentCategory() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("category_list")
                .build().toString();
    }

    public String payShipment() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("wallet_payment")
                .build().toString();
    }

    public String payPulsa() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("product_purchase")
                .build().toString();
    }

    public String payPln() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("pln_purchase")
                .build().toString();
    }

    public String transactionHistory(String phoneNumber) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("list")
                .appendQueryParameter("phone_number", phoneNumber)
                .build().toString();
    }

    public String userCity() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Account")
                .appendPath("city_list")
                .build().toString();
    }

}
