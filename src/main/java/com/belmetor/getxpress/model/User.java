package com.belmetor.getxpress.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable account profile, also read from the "users" node of the database. The field names
 * are the stored keys, so renaming one breaks reading existing records.
 */
public class User implements Parcelable {
    private String name;
    private String email;
    private String phoneNumber;

    /**
     * Needed by the database mapper; leaves every field null.
     */
    public User() {
    }

    public User(String name, String email, String phoneNumber) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        name = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(phoneNumber);
    }
}
