/*
 * Shows a list of shipments as rows with item name, order status and item notes. The list is kept
 * by reference, so a caller that changes it must notify the adapter itself. Tapping a row starts
 * ShipmentDetailActivity with that row's shipment as the "shipment" extra and then finishes the
 * hosting screen, so the context passed in must be an Activity.
 */
package com.belmetor.getxpress.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.activity.ShipmentDetailActivity;
import com.belmetor.getxpress.model.shipment.Shipment;

import java.util.ArrayList;

public class ShipmentAdapter extends RecyclerView.Adapter<ShipmentAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Shared with the caller; getItemCount and onBindViewHolder read it directly, so its size and
     * order define the rows.
     */
    private final ArrayList<Shipment> shipments;

    public ShipmentAdapter(Context context, ArrayList<Shipment> model) {
        mContext = context;
        shipments = model;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shipment_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener below captures this row's shipment rather than re-reading
        // the list when tapped, after positions may have moved.
        final Shipment shipment = shipments.get(position);

        // getItem() and getOrder() are called without null checks, so every shipment needs both an
        // item and an order.
        holder.mShipmentName.setText(shipment.getItem().getName());
        holder.mShipmentStatus.setText(shipment.getOrder().getStatus());
        holder.mShipmentNotes.setText(shipment.getItem().getNotes());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ShipmentDetailActivity.class);
                i.putExtra("shipment", shipment);
                // The list screen is finished right after the start, so back from the detail
                // screen does not return here; the cast on the next line fails unless mContext is
                // an Activity.
                mContext.startActivity(i);
                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return shipments.size();
    }

    /**
     * Looks up the three text views once per row view so binding only sets text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mShipmentName;
        private final TextView mShipmentStatus;
        private final TextView mShipmentNotes;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mShipmentName = itemView.findViewById(R.id.tv_shipment_name);
            mShipmentStatus = itemView.findViewById(R.id.tv_shipment_status);
            mShipmentNotes = itemView.findViewById(R.id.tv_shipment_notes);
        }
    }
}
