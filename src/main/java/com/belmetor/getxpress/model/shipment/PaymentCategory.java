package com.belmetor.getxpress.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable payment method. Spinners display it through toString, which returns the name.
 */
public class PaymentCategory implements Parcelable {
    private final String id;
    private final String code;
    private final String name;

    public PaymentCategory(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected PaymentCategory(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
    }

    public static final Creator<PaymentCategory> CREATOR = new Creator<PaymentCategory>() {
        @Override
        public PaymentCategory createFromParcel(Parcel in) {
            return new PaymentCategory(in);
        }

        @Override
        public PaymentCategory[] newArray(int size) {
            return new PaymentCategory[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(code);
        parcel.writeString(name);
    }
}
