/*
 * Collects the package details of a new shipment, with the sender and receiver arriving as intent
 * extras, and passes the assembled Shipment to ShipmentPresenter for checking. onCreate binds the
 * views and opens the categories, pickup and users database references before the presenters fill
 * the category, box, pickup-time and payment spinners. It must read the sender and receiver before
 * that, because the box request uses both of their cities. The continue button builds Item, Order
 * and UserId objects from the spinners and text fields. The back button and system back both
 * reopen AddNewShipmentActivity.
 */
package com.belmetor.getxpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.ShipmentContract;
import com.belmetor.getxpress.core.ShipmentPresenter;
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.shipment.Item;
import com.belmetor.getxpress.model.shipment.Order;
import com.belmetor.getxpress.model.shipment.PaymentCategory;
import com.belmetor.getxpress.model.shipment.People;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.belmetor.getxpress.model.shipment.UserId;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ShipmentPackageActivity extends AppCompatActivity implements View.OnClickListener,
        ShipmentContract.View, WalletContract.View {

    private ImageView mImageBack;
    private TextView mTitle;
    private Button mContinue;
    private ShipmentPresenter mPresenter;
    private WalletPresenter mWalletPresenter;
    private Spinner mCategory, mBox, mPickupTime, mPaymentCategory;
    private EditText mName, mNotes;

    /**
     * These point at the "categories", "pickup" and "users" nodes under the root. The first two
     * feed spinners, and the last is passed along when the form is checked.
     */
    private DatabaseReference referenceCategory,referencePickup, referenceUser;
    /**
     * Parcelable extras that are read once in onCreate and placed unchanged into the shipment.
     */
    private People sender, receiver;

    private ProgressBar mProgressBar;
    private LinearLayout mLayoutPackage;
    private CardView mCardNote;
    /**
     * The signed-in Firebase user, read after the lists are requested. Its uid becomes the
     * customer id and is passed again to the form check.
     */
    private FirebaseUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_package);

        initView();
        initDatabase();
        initPresenter();
        setupAppBar();
        onClickListener();
        // Must stay before the next call, which dereferences sender and receiver to get their
        // cities.
        getSenderAndReceiver();
        getDataPackageAndPaymentCategory();
        getCurrentUser();

    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mTitle = toolbar.findViewById(R.id.tv_title);
        mImageBack = findViewById(R.id.img_back);
        mProgressBar = findViewById(R.id.progress_bar);
        mCardNote = findViewById(R.id.cv_note);
        mLayoutPackage = findViewById(R.id.linear_package);

        mCategory = findViewById(R.id.sp_package_category);
        mBox = findViewById(R.id.sp_package_box);
        mPickupTime = findViewById(R.id.sp_package_pickup_time);
        mName = findViewById(R.id.et_package_name);
        mNotes = findViewById(R.id.et_package_note);
        mPaymentCategory = findViewById(R.id.sp_payment_category);
        mContinue = findViewById(R.id.btn_continue);
    }

    private void initDatabase() {
        referenceCategory = FirebaseDatabase.getInstance().getReference().child("categories");
        referencePickup = FirebaseDatabase.getInstance().getReference().child("pickup");
        referenceUser = FirebaseDatabase.getInstance().getReference().child("users");
    }

    private void initPresenter() {
        mPresenter = new ShipmentPresenter(this, this);
        mWalletPresenter = new WalletPresenter(this, this);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.shipment_title));
    }

    private void onClickListener() {
        mImageBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    private void getDataPackageAndPaymentCategory() {
        mPresenter.getCategories(referenceCategory, mCategory);
        // Box choices are requested per route, using the sender's and receiver's cities. The
        // progress bar, note card and package layout go to the presenter with them.
        mPresenter.getBox(mProgressBar, mBox, sender.getCity(), receiver.getCity(), mCardNote,
                mLayoutPackage);
        mPresenter.getPickupTime(referencePickup, mPickupTime);
        // Payment categories come from the wallet presenter, not the shipment one, so this
        // activity is registered as the view of both presenters.
        mWalletPresenter.getPaymentCategory(mPaymentCategory);
    }

    private void getSenderAndReceiver() {
        sender = getIntent().getParcelableExtra("sender");
        receiver = getIntent().getParcelableExtra("receiver");
    }

    private void getCurrentUser() {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    @Override
    public void onClick(View v) {
        if (v == mContinue){
            // The lists load apart; one that has not arrived yet leaves its spinner empty.
            if (mCategory.getSelectedItem() == null || mBox.getSelectedItem() == null
                    || mPickupTime.getSelectedItem() == null) {
                message("Form cannot empty");
                return;
            }

            //Data Item
            String category = mCategory.getSelectedItem().toString();
            String box = mBox.getSelectedItem().toString();
            String pickupTime = mPickupTime.getSelectedItem().toString();
            // Name and notes are not checked here and may be empty strings.
            String name = mName.getText().toString();
            String notes = mNotes.getText().toString();

            // The selected item is cast back to PaymentCategory, so the payment spinner must hold
            // PaymentCategory objects.
            PaymentCategory paymentCategory = (PaymentCategory) mPaymentCategory.getSelectedItem();

            Item item = new Item(category, name, box, notes);
            // A new order starts with status "Pending" and the current time in the given pattern.
            // The pickup time is the only other field filled in; the rest are empty strings.
            Order order = new Order("", "Pending",  mPresenter.getCurrentDate
                    ("d MMMM yyyy HH:mm:ss"), "", "", "",
                    pickupTime, "");

            UserId customer = new UserId(currentUser.getUid());
            // No driver is assigned yet, so the driver id is an empty string.
            UserId driver = new UserId("");

            Shipment shipment = new Shipment(item, sender, receiver, order, customer, driver);

            // The shipment is not written here. The presenter receives it together with the chosen
            // payment category, the uid and the users reference.
            mPresenter.checkingShipmentForm(shipment, paymentCategory, currentUser.getUid(),
                    referenceUser);
        }
        else if (v == mImageBack)
            goBack();
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Starts AddNewShipmentActivity anew and finishes this one, so whatever was typed on this form
     * is discarded rather than kept on the back stack.
     */
    private void goBack() {
        Intent intent = new Intent(this, AddNewShipmentActivity.class);
        startActivity(intent);
        finish();
    }
}
