package com.belmetor.getxpress.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable order state of a shipment, stored inside it in the database. The field names are the
 * stored keys; the date fields after date stay empty until the order reaches that step.
 */
public class Order implements Parcelable {
    private String id;
    private String status;
    private String date;
    private String pickedUpDate;
    private String deliveredDate;
    private String completedDate;
    private String pickup;
    private String canceledDate;

    /**
     * Needed by the database mapper; leaves every field null.
     */
    public Order() {
    }

    public Order(String id, String status, String date, String pickedUpDate, String deliveredDate, String completedDate, String pickup, String canceledDate) {
        this.id = id;
        this.status = status;
        this.date = date;
        this.pickedUpDate = pickedUpDate;
        this.deliveredDate = deliveredDate;
        this.completedDate = completedDate;
        this.pickup = pickup;
        this.canceledDate = canceledDate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; all eight are strings, so a
     * mismatch would silently swap values.
     */
    protected Order(Parcel in) {
        id = in.readString();
        status = in.readString();
        date = in.readString();
        pickedUpDate = in.readString();
        deliveredDate = in.readString();
        completedDate = in.readString();
        pickup = in.readString();
        canceledDate = in.readString();
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(status);
        parcel.writeString(date);
        parcel.writeString(pickedUpDate);
        parcel.writeString(deliveredDate);
        parcel.writeString(completedDate);
        parcel.writeString(pickup);
        parcel.writeString(canceledDate);
    }
}
