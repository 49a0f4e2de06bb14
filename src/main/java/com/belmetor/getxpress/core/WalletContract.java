/*
 * Pairs a wallet screen with its presenter: account creation, city and bank lookups, pulsa and PLN
 * purchases, top-ups, balance checks and transaction history. As in ShipmentContract, each
 * Presenter method is void and receives the widgets it works on. Feedback therefore comes back
 * through those widgets or through View.message.
 */
package com.belmetor.getxpress.core;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.model.shipment.Shipment;
import com.belmetor.getxpress.model.wallet.Transaction;

import java.util.ArrayList;

public interface WalletContract {

    interface Presenter {
        void createAccount(String phone, String name, String pin, String cityName);
        void getCity(AutoCompleteTextView cityEditText);
        void getBankList(Spinner spinnerBankCode, LinearLayout linearLayout, ProgressBar progressBar);
        void getPaymentCategory(Spinner spinnerCategory);
        void purchasePulsa(String pin, String walletPhone, String phone, String productId, String paymentCategoryId, String notes);
        void purchasePln(String pin, String walletPhone, String ref, String trx, String paymentCategoryId, String notes);
        void topup(Spinner spinnerBank, String amount, EditText notesEditText, String phone);
        void getTopupAmount(Spinner spinnerAmount);
        /**
         * Takes the caller's shipment list by reference. AddShipmentFragment passes the same list
         * it gave loadShipment, so the call sees whatever that list holds at the time.
         */
        void checkingBalanceAndShipment(String phoneNumber, ArrayList<Shipment> listShipment);
        void transactionHistory(String phoneNumber, ArrayList<Transaction> listTransaction, RecyclerView recyclerView,
                                TextView textView, ProgressBar progressBar);
    }

    interface View {
        void message(String string);
    }
}
