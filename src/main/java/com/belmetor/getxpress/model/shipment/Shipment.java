/*
 * Groups the parts of a delivery (item, sender, receiver, order, customer and driver) into one
 * Parcelable so it can travel between Android components. Each part is itself Parcelable and is
 * nested with writeParcelable, which records its class so readParcelable can rebuild it with the
 * class loader it is given. The write side and the read side handle the six fields in the same
 * order. The no-arg constructor leaves all six null.
 */
package com.belmetor.getxpress.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

public class Shipment implements Parcelable {
    private Item item;
    private People sender;
    private People receiver;
    private Order order;
    private UserId customer;
    private UserId driver;

    public Shipment() {
    }

    public Shipment(Item item, People sender, People receiver, Order order, UserId customer, UserId driver) {
        this.item = item;
        this.sender = sender;
        this.receiver = receiver;
        this.order = order;
        this.customer = customer;
        this.driver = driver;
    }

    /**
     * Sender and receiver are both read with the People loader, and customer and driver both with
     * the UserId loader, so only their position in the Parcel tells each pair apart.
     */
    protected Shipment(Parcel in) {
        item = in.readParcelable(Item.class.getClassLoader());
        sender = in.readParcelable(People.class.getClassLoader());
        receiver = in.readParcelable(People.class.getClassLoader());
        order = in.readParcelable(Order.class.getClassLoader());
        customer = in.readParcelable(UserId.class.getClassLoader());
        driver = in.readParcelable(UserId.class.getClassLoader());
    }

    public static final Creator<Shipment> CREATOR = new Creator<Shipment>() {
        @Override
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        @Override
        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };

    public Item getItem() {
        return item;
    }

    public People getSender() {
        return sender;
    }

    public People getReceiver() {
        return receiver;
    }

    public Order getOrder() {
        return order;
    }

    public UserId getCustomer() {
        return customer;
    }

    public UserId getDriver() {
        return driver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Passes the incoming flags through so the nested objects are written in the same context
        // as this one.
        parcel.writeParcelable(item, i);
        parcel.writeParcelable(sender, i);
        parcel.writeParcelable(receiver, i);
        parcel.writeParcelable(order, i);
        parcel.writeParcelable(customer, i);
        parcel.writeParcelable(driver, i);
    }
}
