package com.belmetor.getxpress.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable reference to a customer or driver, stored inside a shipment in the database. An empty
 * id means no one is assigned yet.
 */
public class UserId implements Parcelable {
    private String id;

    /**
     * Needed by the database mapper; leaves id null.
     */
    public UserId() {
    }

    public UserId(String id) {
        this.id = id;
    }

    protected UserId(Parcel in) {
        id = in.readString();
    }

    public static final Creator<UserId> CREATOR = new Creator<UserId>() {
        @Override
        public UserId createFromParcel(Parcel in) {
            return new UserId(in);
        }

        @Override
        public UserId[] newArray(int size) {
            return new UserId[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
    }
}
