/*
 * Builds endpoint URLs for the prepaid product and electricity services from one base URL. The
 * base is taken from the system property getxpress.payments.url, with a default when that property
 * is unset. Each method returns a new string built with Uri.Builder, which encodes path segments
 * and query values.
 */
package com.belmetor.getxpress.util;

import android.net.Uri;

public class PpobAPI {
    /**
     * Read once when the class loads, so changing the property afterwards has no effect on the
     * URLs built.
     */
    private final static String BASE_URL = System.getProperty("getxpress.payments.url", "https://payments-service.example/api");

    public String operator() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Product")
                .appendPath("product_category_list")
                .build().toString();
    }

    public String product(int operatorId, String productType) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Product")
                .appendPath("list")
                .appendQueryParameter("product_category_id", String.valueOf(operatorId))
                .appendQueryParameter("product_type", productType)
                .build().toString();
    }

    /**
     * Uses the same list path as product but filters only by product_type=pln, with no category
     * id.
     */
    public String plnPrepaidProduct() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Product")
                .appendPath("list")
                .appendQueryParameter("product_type", "pln")
                .build().toString();
    }

    public String plnInquiry() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("pln_inquiry")
                .build().toString();
    }

}
