/*
 * Defines how a shipment screen and its presenter talk to each other. Every Presenter method
 * returns void and is handed the Firebase DatabaseReference, the ids and the Android widgets it
 * works on. Results can therefore reach the screen only through those widgets or through
 * View.message. A caller must create and look up its views before calling in, and any listShipment
 * it passes is shared with the presenter by reference.
 */
package com.belmetor.getxpress.core;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.model.shipment.Shipment;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

public interface ShipmentContract {

    interface Presenter {
        void loadShipment(DatabaseReference reference, String uId, ArrayList<Shipment> listShipment,
                          RecyclerView rvShipment, TextView tvEmpty, ProgressBar progressBar, Button buttonOrder);
        void loadHistory(DatabaseReference reference, String uId, ArrayList<Shipment> listShipment,
                         RecyclerView rvShipment, TextView tvEmpty, ProgressBar progressBar, String status);
        void cancelShipment(DatabaseReference reference, String shipmentId, String status);
        void getPickupTime(DatabaseReference reference, Spinner spinnerPickupTime);
        void getCategories(DatabaseReference reference, Spinner spinnerCategories);
        /**
         * Unlike the other loaders this takes no DatabaseReference; the four region spinners are
         * passed together with a progress bar and a layout.
         */
        void getRegion(Spinner spinnerProvince, Spinner spinnerCity, Spinner spinnerDistrict,
                       Spinner spinnerVillage, ProgressBar progressBar, LinearLayout linearLayout);
        /**
         * Nominal is a double, so any money value passed here carries floating point rounding.
         */
        void createTempShipment(String pin, DatabaseReference userRef, DatabaseReference shipmentRef, String uId,
                                Shipment shipment, String paymentCategoryId, double nominal);
        void orderShipment(DatabaseReference reference, String uId);
        void getDriver(String id, TextView tvName);
    }

    interface View {
        /**
         * The only call back from presenter to screen; each fragment shown here implements it as a
         * long Toast.
         */
        void message(String string);
    }
}
