package com.belmetor.getxpress.util;

/**
 * Province, city, district or village entry returned by the region API.
 */
public class RegionResponse {
    private final int id;
    private final String name;

    public RegionResponse(int id, String name) {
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
