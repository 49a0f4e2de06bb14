package com.belmetor.getxpress.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable sender or receiver of a shipment, stored inside it in the database. The field names
 * are the stored keys.
 */
public class People implements Parcelable {
    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String village;
    private String address;
    private String postal;

    /**
     * Needed by the database mapper; leaves every field null.
     */
    public People() {
    }

    public People(String name, String phone, String province, String city, String district, String village, String address, String postal) {
        this.name = name;
        this.phone = phone;
        this.province = province;
        this.city = city;
        this.district = district;
        this.village = village;
        this.address = address;
        this.postal = postal;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; all eight are strings, so a
     * mismatch would silently swap values.
     */
    protected People(Parcel in) {
        name = in.readString();
        phone = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        village = in.readString();
        address = in.readString();
        postal = in.readString();
    }

    public static final Creator<People> CREATOR = new Creator<People>() {
        @Override
        public People createFromParcel(Parcel in) {
            return new People(in);
        }

        @Override
        public People[] newArray(int size) {
            return new People[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getVillage() {
        return village;
    }

    public String getAddress() {
        return address;
    }

    public String getPostal() {
        return postal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeString(province);
        parcel.writeString(city);
        parcel.writeString(district);
        parcel.writeString(village);
        parcel.writeString(address);
        parcel.writeString(postal);
    }
}
