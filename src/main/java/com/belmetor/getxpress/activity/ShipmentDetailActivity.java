/*
 * Displays a shipment passed as the "shipment" extra and lets the customer cancel it. showShipment
 * writes plain fields straight into TextViews. It leaves the category, box and driver to
 * ShipmentPresenter, which resolves ids into text on the views it is given. Cancel sends the
 * shipments node, with the order's id and status, to the presenter, and back always goes to
 * MainActivity.
 */
package com.belmetor.getxpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.ShipmentContract;
import com.belmetor.getxpress.core.ShipmentPresenter;
import com.belmetor.getxpress.model.shipment.People;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.google.firebase.database.FirebaseDatabase;

/* this activity shows one shipment: item, sender, receiver, order and driver,
 * and lets the customer cancel it
 * */
public class ShipmentDetailActivity extends AppCompatActivity implements View.OnClickListener, ShipmentContract.View {
    // data
    private Shipment shipment;

    // variable
    private ShipmentPresenter mPresenter;

    // view
    private ImageView mImageBack;
    private Button mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.shipment_detail));
        mImageBack = findViewById(R.id.img_back);
        mCancel = findViewById(R.id.btn_cancel);

        mPresenter = new ShipmentPresenter(this, this);
        // The shipment must be present before showShipment runs, since that method reads its item,
        // sender, receiver, order and driver.
        shipment = getIntent().getParcelableExtra("shipment");
        showShipment();
        mImageBack.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void showShipment() {
        setText(R.id.tv_item_name, shipment.getItem().getName());
        setText(R.id.tv_item_notes, shipment.getItem().getNotes());
        TextView category = findViewById(R.id.tv_item_category);
        // The stored category is an id; the presenter writes the matching name into the TextView
        // it is given.
        mPresenter.idToCategoryName(shipment.getItem().getCategory(), category);
        // the box is stored as its text; a box id is turned into its text
        TextView box = findViewById(R.id.tv_item_box);
        box.setText(shipment.getItem().getBox());
        mPresenter.idToBox(shipment.getItem().getBox(), box);

        setText(R.id.tv_sender, people(shipment.getSender()));
        setText(R.id.tv_receiver, people(shipment.getReceiver()));

        setText(R.id.tv_order_status, shipment.getOrder().getStatus());
        setText(R.id.tv_order_date, shipment.getOrder().getDate());
        setText(R.id.tv_order_pickup, shipment.getOrder().getPickup());
        // Only the driver id is stored with the shipment; the presenter looks the driver up and
        // fills tv_driver.
        mPresenter.getDriver(shipment.getDriver().getId(), findViewById(R.id.tv_driver));
    }

    private String people(People people) {
        // Formats one party as two lines; for example, name "A", phone "1", address "X", village
        // "V", district "D", city "C", province "P" and postal "9" give "A (1)" and then "X, V, D,
        // C, P 9".
        return people.getName() + " (" + people.getPhone() + ")\n" + people.getAddress() + ", " + people.getVillage() + ", "
                + people.getDistrict() + ", " + people.getCity() + ", " + people.getProvince() + " " + people.getPostal();
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View view) {
        if (view == mImageBack) {
            onBackPressed();
        } else if (view == mCancel) {
            // The status read when the screen opened is sent as it is, not read again, so the
            // presenter judges the cancellation on that value.
            mPresenter.cancelShipment(FirebaseDatabase.getInstance().getReference().child("shipments"),
                    shipment.getOrder().getId(), shipment.getOrder().getStatus());
        }
    }

    @Override
    public void onBackPressed() {
        // No "user" or "tag" extra is sent, so MainActivity reads users/<uid> itself and opens on
        // home.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
