package com.belmetor.getxpress.model.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable top-up destination account. toString returns the bank name, because the top-up
 * spinner shows it and the selection is matched back to a Bank by comparing with getBankName.
 */
public class Bank implements Parcelable {
    private final String id;
    private final String accountNumber;
    private final String accountName;
    private final String bankCode;
    private final String bankName;
    private final String bankType;

    public Bank(String id, String accountNumber, String accountName, String bankCode, String bankName, String bankType) {
        this.id = id;
        this.accountNumber = accountNumber;
        this.accountName = accountName;
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.bankType = bankType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; all six are strings, so a
     * mismatch would silently swap values.
     */
    protected Bank(Parcel in) {
        id = in.readString();
        accountNumber = in.readString();
        accountName = in.readString();
        bankCode = in.readString();
        bankName = in.readString();
        bankType = in.readString();
    }

    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBankName() {
        return bankName;
    }

    @Override
    public String toString() {
        return getBankName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(accountNumber);
        parcel.writeString(accountName);
        parcel.writeString(bankCode);
        parcel.writeString(bankName);
        parcel.writeString(bankType);
    }
}
