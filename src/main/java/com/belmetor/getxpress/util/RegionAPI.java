/*
 * Builds URLs for region lookups that narrow step by step. Provinces come first, then the cities
 * of a province, the districts of a city and the villages of a district, each step taking the id
 * from the level above as a query value. A separate method builds a shipping-cost lookup between
 * two places. The base comes from getxpress.region.url or a default and is read once at class
 * load.
 */
package com.belmetor.getxpress.util;

import android.net.Uri;

public class RegionAPI {
    private static final String BASE_URL = System.getProperty("getxpress.region.url", "https://geo-service.example");

    public String provinces() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-provinces.php")
                .build().toString();
    }

    public String cities(int provinceId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-cities.php")
                .appendQueryParameter("id_province", String.valueOf(provinceId))
                .build().toString();
    }

    public String subDistricts(int cityId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-districs.php")
                .appendQueryParameter("id_city", String.valueOf(cityId))
                .build().toString();
    }

    public String villageOffice(int subDistrictId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-villages.php")
                .appendQueryParameter("id_district", String.valueOf(subDistrictId))
                .build().toString();
    }

    /**
     * The from and destination values are passed as given, and Uri.Builder percent-encodes them in
     * the query string.
     */
    public String ongkir(String from, String destination) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-ongkir.php")
                .appendQueryParameter("from", from)
                .appendQueryParameter("destination", destination)
                .build().toString();
    }
}
