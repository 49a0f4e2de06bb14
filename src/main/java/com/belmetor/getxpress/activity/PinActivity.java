/*
 * Asks for a wallet PIN and then runs the action named by the "tag" intent extra. getData reads
 * only the extras that belong to that tag: uid, shipment and nominal for "shipment", product id,
 * notes and phone for "pulsa_data", notes and the inquiry for "pln". Every non-null tag also reads
 * the wallet phone and payment category. When Verify is tapped, the same tag picks
 * createTempShipment on ShipmentPresenter, or purchasePulsa or purchasePln on WalletPresenter.
 * Fields that belong to other tags stay null or zero.
 */
package com.belmetor.getxpress.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.ShipmentContract;
import com.belmetor.getxpress.core.ShipmentPresenter;
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.ppob.PlnInquiry;
import com.belmetor.getxpress.model.shipment.PaymentCategory;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/* this activity contains input pin
 * form to verify a shipment or purchase
 * */
public class PinActivity extends AppCompatActivity implements View.OnClickListener, ShipmentContract.View,
        WalletContract.View {
    // data
    private String uId;
    /**
     * The same three tag strings drive both the switch in getData and the switch in onClick, so
     * they have to match exactly.
     */
    private String keyTag;
    private Shipment shipment;
    /**
     * nominal falls back to 0 when the intent has no "nominal" extra.
     */
    private double nominal;
    private String walletPhoneNumber;
    private PaymentCategory paymentCategory;
    private PlnInquiry inquiry;
    private String productId;
    private String notes;
    private String phoneNumber;

    // database
    private DatabaseReference referenceUser;
    /**
     * The shipments node is used only on the "shipment" path, where it is passed with the users
     * node to createTempShipment.
     */
    private DatabaseReference referenceShipment;

    // variable
    private ShipmentPresenter mPresenter;
    /**
     * Two presenters are needed because this screen acts as the view for both ShipmentContract and
     * WalletContract, and both report back through message.
     */
    private WalletPresenter mWalletPresenter;

    // view
    private EditText mPin;
    private Button mVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        initView();
        initPresenter();
        initDatabase();
        // getData must run before the listener can fire, because onClick reads keyTag and the
        // fields that getData fills.
        getData();
        onClickListener();
    }

    // get reference from id component in layout
    private void initView() {
        mPin = findViewById(R.id.et_pin_wallet);
        mVerify = findViewById(R.id.btn_verify);
    }

    // get object from ShipmentPresenter & WalletPresenter Class
    private void initPresenter() {
        mPresenter = new ShipmentPresenter(this, this);
        mWalletPresenter = new WalletPresenter(this, this);
    }

    // get reference firebase
    private void initDatabase() {
        referenceUser = FirebaseDatabase.getInstance().getReference().child("users");
        referenceShipment = FirebaseDatabase.getInstance().getReference().child("shipments");
    }

    // get data from previous activity
    private void getData() {
        // get key tag
        keyTag = getIntent().getStringExtra("tag");

        // With no tag, no extras are read at all, so every data field keeps its default value.
        if (keyTag != null) {
            switch (keyTag) {
                case "shipment":
                    uId = getIntent().getStringExtra("uid");
                    shipment = getIntent().getParcelableExtra("shipment");
                    nominal = getIntent().getDoubleExtra("nominal", 0);
                    break;
                case "pulsa_data":
                    productId = getIntent().getStringExtra("product_id");
                    notes = getIntent().getStringExtra("notes");
                    phoneNumber = getIntent().getStringExtra("phone");
                    break;
                case "pln":
                    notes = getIntent().getStringExtra("notes");
                    inquiry = getIntent().getParcelableExtra("inquiry");
                    break;
            }
            // These two extras are read for any non-null tag, including a tag that matches no
            // case. The "shipment" path reads walletPhoneNumber but never uses it.
            walletPhoneNumber = getIntent().getStringExtra("wallet_phone");
            paymentCategory = getIntent().getParcelableExtra("payment_category");
        }
    }

    // set up onCLickListener in (button or etc) components
    private void onClickListener() {
        mVerify.setOnClickListener(this);
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        // One toast method serves both presenters, because both contracts declare message.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // on click listener in (button or etc) components
    @Override
    public void onClick(View view) {
        if (view == mVerify) {
            // when verify button is clicked, create a temp shipment or purchase pulsa / pln with the wallet
            switch (keyTag) {
                case "shipment":
                    mPresenter.createTempShipment(mPin.getText().toString(), referenceUser,
                            referenceShipment, uId, shipment, paymentCategory.getId(), nominal);
                    break;
                case "pulsa_data":
                    mWalletPresenter.purchasePulsa(mPin.getText().toString(), walletPhoneNumber,
                            phoneNumber, productId, paymentCategory.getId(), notes);
                    break;
                case "pln":
                    // The PLN purchase uses the refId and trxId of the inquiry passed in from the
                    // previous screen.
                    mWalletPresenter.purchasePln(mPin.getText().toString(), walletPhoneNumber,
                            inquiry.getRefId(), inquiry.getTrxId(), paymentCategory.getId(), notes);
                    break;
            }
        }
    }
}
