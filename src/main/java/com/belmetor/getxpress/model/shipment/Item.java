package com.belmetor.getxpress.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable package description, stored inside a shipment in the database. The field names are
 * the stored keys.
 */
public class Item implements Parcelable {
    private String category;
    private String name;
    private String box;
    private String notes;

    /**
     * Needed by the database mapper; leaves every field null.
     */
    public Item() {
    }

    public Item(String category, String name, String box, String notes) {
        this.category = category;
        this.name = name;
        this.box = box;
        this.notes = notes;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Item(Parcel in) {
        category = in.readString();
        name = in.readString();
        box = in.readString();
        notes = in.readString();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public String getCategory() {
        return category;
    }

    /**
     * Used to replace the category's display name with its id before the shipment is saved.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getBox() {
        return box;
    }

    public String getNotes() {
        return notes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(category);
        parcel.writeString(name);
        parcel.writeString(box);
        parcel.writeString(notes);
    }
}
