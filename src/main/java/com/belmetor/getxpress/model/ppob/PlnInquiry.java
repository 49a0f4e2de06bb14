/*
 * Carries the result of an electricity inquiry as string fields and moves it between Android
 * components through a Parcel. One public constructor fills the bill fields (sn, plnBill,
 * billAmount, period) and leaves denom null. The other fills only denom beside the shared fields,
 * which leaves the four bill fields null. Writing and reading go through the same twelve fields in
 * one fixed order, so every field, nulls included, survives the round trip whichever constructor
 * built the object.
 */
package com.belmetor.getxpress.model.ppob;

import android.os.Parcel;
import android.os.Parcelable;

public class PlnInquiry implements Parcelable {
    private final String action;
    private final String refId;
    private final String trxId;
    private final String subscriberId;
    private final String name;
    private final String adminFee;
    private final String totalPay;
    /**
     * These fields are not final because each public constructor assigns a different subset of
     * them, and any field a constructor skips stays null.
     */
    private String denom;
    private String sn;
    private String plnBill;
    private String billAmount;
    private String period;

    /**
     * Bill-form constructor: denom is not assigned here, so getDenom returns null for objects
     * built this way.
     */
    public PlnInquiry(String action, String refId, String trxId, String subscriberId, String name, String adminFee, String totalPay, String sn, String plnBill, String billAmount, String period) {
        this.action = action;
        this.refId = refId;
        this.trxId = trxId;
        this.subscriberId = subscriberId;
        this.name = name;
        this.adminFee = adminFee;
        this.totalPay = totalPay;
        this.sn = sn;
        this.plnBill = plnBill;
        this.billAmount = billAmount;
        this.period = period;
    }

    /**
     * Denomination-form constructor: sn, plnBill, billAmount and period stay null.
     */
    public PlnInquiry(String action, String refId, String trxId, String subscriberId, String name, String adminFee, String totalPay, String denom) {
        this.action = action;
        this.refId = refId;
        this.trxId = trxId;
        this.subscriberId = subscriberId;
        this.name = name;
        this.adminFee = adminFee;
        this.totalPay = totalPay;
        this.denom = denom;
    }

    public String getAction() {
        return action;
    }

    public String getRefId() {
        return refId;
    }

    public String getTrxId() {
        return trxId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getName() {
        return name;
    }

    public String getAdminFee() {
        return adminFee;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public String getDenom() {
        return denom;
    }

    public String getSn() {
        return sn;
    }

    public String getPlnBill() {
        return plnBill;
    }

    public String getbillAmount() {
        return billAmount;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering only one side would shift every later value into the wrong field.
     */
    protected PlnInquiry(Parcel in) {
        action = in.readString();
        refId = in.readString();
        trxId = in.readString();
        subscriberId = in.readString();
        name = in.readString();
        adminFee = in.readString();
        totalPay = in.readString();
        denom = in.readString();
        sn = in.readString();
        plnBill = in.readString();
        billAmount = in.readString();
        period = in.readString();
    }

    /**
     * The Android framework looks up this static field by name to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<PlnInquiry> CREATOR = new Creator<PlnInquiry>() {
        @Override
        public PlnInquiry createFromParcel(Parcel in) {
            return new PlnInquiry(in);
        }

        @Override
        public PlnInquiry[] newArray(int size) {
            return new PlnInquiry[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null values are written as well, so the reader always finds twelve entries in the same
        // positions.
        parcel.writeString(action);
        parcel.writeString(refId);
        parcel.writeString(trxId);
        parcel.writeString(subscriberId);
        parcel.writeString(name);
        parcel.writeString(adminFee);
        parcel.writeString(totalPay);
        parcel.writeString(denom);
        parcel.writeString(sn);
        parcel.writeString(plnBill);
        parcel.writeString(billAmount);
        parcel.writeString(period);
    }

}
