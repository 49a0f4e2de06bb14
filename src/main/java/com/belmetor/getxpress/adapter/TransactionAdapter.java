/*
 * Shows wallet transactions as rows with amount, category, date and status, the amount formatted
 * as Indonesian rupiah. Tapping a row opens an AlertDialog summarising the transaction. The
 * summary depends on which related data is present: a product makes it a purchase, else a bank
 * makes it an e-wallet top-up, else it is treated as a shipment payment. The dialog's only button
 * closes it.
 */
package com.belmetor.getxpress.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.model.wallet.Transaction;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference from the caller; its size and order define the rows.
     */
    private final ArrayList<Transaction> listTransaction;

    public TransactionAdapter(Context mContext, ArrayList<Transaction> listTransaction) {
        this.mContext = mContext;
        this.listTransaction = listTransaction;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_transaction_list, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Transaction transaction = listTransaction.get(position);

        // The "in"/"id" locale makes the currency instance use the rupiah symbol and dot thousands
        // grouping, so a nominal of 15000 shows as rupiah fifteen thousand rather than in the
        // device's currency.
        Locale local = new Locale("in", "id");
        NumberFormat formatter = NumberFormat.getCurrencyInstance(local);
        // Formatted once per bind and kept final so the dialog shows the same string as the row.
        final String nominal = formatter.format(transaction.getNominal());
        holder.mNominal.setText(nominal);
        holder.mCategory.setText(transaction.getCategory());
        holder.mDate.setText(transaction.getDate());
        holder.mStatus.setText(transaction.getStatus());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The title is the category upper-cased, so getCategory() must not be null. The
                // message checks getProduct() before getBank(), so a transaction carrying both is
                // shown as a product purchase; with neither it is shown as a shipment.
                builder.setTitle(transaction.getCategory().toUpperCase());

                // check if transaction is purchase or not
                if (transaction.getProduct() != null) {
                    // product
                    builder.setMessage(transaction.getProduct().getType().toUpperCase() + " " +
                            transaction.getProduct().getName() + "\n" +
                            nominal +"\n" +
                            transaction.getDate() + "\n" +
                            transaction.getStatus());
                } else if (transaction.getBank() != null) {
                    // ewallet top up
                    builder.setMessage("Top Up E-Wallet to " + transaction.getBank().getBankName() + " \n" +
                            nominal + "\n" +
                            transaction.getDate() + "\n" +
                            transaction.getStatus());
                } else {
                    // shipment
                    builder.setMessage("Create Shipment \n" +
                            nominal + "\n" +
                            transaction.getDate() + "\n" +
                            transaction.getStatus());
                }

                // The single positive button only dismisses, so the dialog never changes the
                // transaction.
                builder.setPositiveButton("Close".toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listTransaction.size();
    }

    /**
     * Caches the four text views per row so binding only assigns text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mNominal;
        private final TextView mCategory;
        private final TextView mDate;
        private final TextView mStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mNominal = itemView.findViewById(R.id.tv_transaction_nominal);
            mCategory = itemView.findViewById(R.id.tv_transaction_category);
            mDate = itemView.findViewById(R.id.tv_transaction_date);
            mStatus = itemView.findViewById(R.id.tv_transaction_status);
        }
    }
}
