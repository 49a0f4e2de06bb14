package com.belmetor.getxpress.model.wallet;

/**
 * City with its province, as listed for the wallet account form.
 */
public class City {
    private final int cityId;
    private final String cityName;
    private final int provinceId;
    private final String provinceName;

    public City(int cityId, String cityName, int provinceId, String provinceName) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
