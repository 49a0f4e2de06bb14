/*
 * Holds a pickup window as two strings, start and end, and parcels them in that order. The no-arg
 * constructor leaves both null, and the Parcel constructor must read the fields in the same order
 * that writeToParcel writes them.
 */
package com.belmetor.getxpress.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class PickupTime implements Parcelable {
    private String start;
    private String end;

    public PickupTime() {
    }

    public PickupTime(String start, String end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Reads start and then end, mirroring writeToParcel; changing the order on only one side would
     * swap the window's bounds.
     */
    protected PickupTime(Parcel in) {
        start = in.readString();
        end = in.readString();
    }

    public static final Creator<PickupTime> CREATOR = new Creator<PickupTime>() {
        @Override
        public PickupTime createFromParcel(Parcel in) {
            return new PickupTime(in);
        }

        @Override
        public PickupTime[] newArray(int size) {
            return new PickupTime[size];
        }
    };

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(start);
        parcel.writeString(end);
    }

}
