/*
 * Collects the pick-up and receiver addresses for a new shipment and hands them to
 * ShipmentPresenter for checking. onCreate binds the views first, because the title, click
 * listeners and spinner loading all use those fields. It then keeps a reference to the Firebase
 * "users" node, has the presenter fill both sets of region spinners, and reads the signed-in user.
 * When Continue is tapped, the selections and typed fields become two People objects, which go to
 * checkingLocationForm together with the user's uid and the users reference. The back image
 * instead returns to MainActivity with a "shipment" tag.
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

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.ShipmentContract;
import com.belmetor.getxpress.core.ShipmentPresenter;
import com.belmetor.getxpress.model.shipment.People;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/* this activity Handles areas for new shipment input where sender and receiver information will be provided
 * */
public class AddNewShipmentActivity extends AppCompatActivity implements View.OnClickListener, ShipmentContract.View {
    // key value
    public static final String KEY_TAG = "tag";

    // data
    private FirebaseUser currentUser;

    // database
    private DatabaseReference referenceUser;

    // variable
    private ShipmentPresenter mPresenter;

    // view
    private TextView mTextTitle;
    private ImageView mImageBack;
    /**
     * The first four spinners hold the pick-up region and the last four hold the receiver region,
     * each in province, city, district, village order, which is the order getRegion receives them.
     */
    private Spinner mPickProvince, mPickCity, mPickDistrict, mPickVillage, mReceiverProvince, mReceiverCity,
            mReceiverDistrict, mReceiverVillage;
    private EditText mPickAddress, mPickPostal, mReceiverName, mReceiverPhone, mReceiverAddress, mReceiverPostal;
    /**
     * One progress bar and one layout serve both getRegion calls, so the two region loads show
     * their progress through the same views.
     */
    private ProgressBar mProgressBar;
    private LinearLayout mLinearShipment;
    private Button mBtnContinue;

    /**
     * The order of calls matters: initUI must run before setupAppBar, onClickListener and
     * getDataSpinner, because those dereference the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_shipment);

        initPresenter();
        initUI();
        setupAppBar();
        onClickListener();
        initDatabase();
        getDataSpinner();
        getCurrentUser();
    }

    private void initPresenter() {
        // get object from ShipmentPresenter Class
        mPresenter = new ShipmentPresenter(this, this);
    }

    // get reference from id component in layout
    private void initUI() {
        // get reference to components
        Toolbar toolbar = findViewById(R.id.toolbar);
        mTextTitle = toolbar.findViewById(R.id.tv_title);
        mImageBack = findViewById(R.id.img_back);
        mPickProvince = findViewById(R.id.sp_pick_province);
        mPickCity = findViewById(R.id.sp_pick_city);
        mPickDistrict = findViewById(R.id.sp_pick_district);
        mPickVillage = findViewById(R.id.sp_pick_village);
        mPickAddress = findViewById(R.id.et_pick_address);
        mPickPostal = findViewById(R.id.et_pick_postal);
        mReceiverName = findViewById(R.id.et_receiver_name);
        mReceiverPhone = findViewById(R.id.et_receiver_phone);
        mReceiverProvince = findViewById(R.id.sp_receiver_province);
        mReceiverCity = findViewById(R.id.sp_receiver_city);
        mReceiverDistrict = findViewById(R.id.sp_receiver_district);
        mReceiverVillage = findViewById(R.id.sp_receiver_village);
        mReceiverAddress = findViewById(R.id.et_receiver_address);
        mReceiverPostal = findViewById(R.id.et_receiver_postal);
        mProgressBar = findViewById(R.id.progress_bar);
        mLinearShipment = findViewById(R.id.linear_shipment);
        mBtnContinue = findViewById(R.id.btn_continue);
    }

    // set up title in app bar
    private void setupAppBar() {
        mTextTitle.setText(getResources().getString(R.string.shipment_title));
    }

    // set up onCLickListener in (button or etc) components
    private void onClickListener() {
        mImageBack.setOnClickListener(this);
        mBtnContinue.setOnClickListener(this);
    }

    /**
     * The presenter is called twice with the same shared progress bar and container, once for the
     * pick-up spinners and once for the receiver spinners.
     */
    private void getDataSpinner() {
        // call getRegion in ShipmentPresenter class to get data spinner
        mPresenter.getRegion(mPickProvince, mPickCity, mPickDistrict, mPickVillage, mProgressBar, mLinearShipment);
        mPresenter.getRegion(mReceiverProvince, mReceiverCity, mReceiverDistrict, mReceiverVillage, mProgressBar,
                mLinearShipment);
    }

    // get reference users in firebase
    private void initDatabase() {
        // This reference is kept until Continue is tapped, and then passed to checkingLocationForm
        // alongside the uid.
        referenceUser = FirebaseDatabase.getInstance().getReference().child("users");
    }

    // get current user
    private void getCurrentUser() {
        // The user is read once at creation, and only its uid is used later, when Continue is
        // tapped.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        // Implements ShipmentContract.View, so the presenter can show its results or errors as a
        // long toast.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // on click listener in (button or etc) components
    @Override
    public void onClick(View view) {
        // Comparing by identity is enough because only mImageBack and mBtnContinue have this
        // activity registered as their listener.
        if (view == mImageBack) {
            Intent intent = new Intent(this, MainActivity.class);
            // The value "shipment" is stored under KEY_TAG in the intent that starts MainActivity.
            intent.putExtra(KEY_TAG, "shipment");
            startActivity(intent);
            // Finishing removes this form from the back stack, so pressing back in MainActivity
            // does not reopen it.
            finish();
        } else if (view == mBtnContinue) {
            // get required data from the form
            String senderName = "";
            String senderPhone = "";
            // Each spinner's selected item is turned into its display text with toString, so the
            // address is carried as labels rather than ids.
            String senderProvince = mPickProvince.getSelectedItem().toString();
            String senderCity = mPickCity.getSelectedItem().toString();
            String senderDistrict = mPickDistrict.getSelectedItem().toString();
            String senderVillage = mPickVillage.getSelectedItem().toString();
            String senderAddress = mPickAddress.getText().toString();
            String senderPostal = mPickPostal.getText().toString();
            String receiverName = mReceiverName.getText().toString();
            String receiverPhone = mReceiverPhone.getText().toString();
            String receiverProvince = mReceiverProvince.getSelectedItem().toString();
            String receiverCity = mReceiverCity.getSelectedItem().toString();
            String receiverDistrict = mReceiverDistrict.getSelectedItem().toString();
            String receiverVillage = mReceiverVillage.getSelectedItem().toString();
            String receiverAddress = mReceiverAddress.getText().toString();
            String receiverPostal = mReceiverPostal.getText().toString();

            // combining all data in object People by class constructor
            People sender = new People(senderName, senderPhone, senderProvince, senderCity, senderDistrict,
                    senderVillage, senderAddress, senderPostal);
            // The arguments must follow the People constructor order: name, phone, province, city,
            // district, village, address, postal. The sender's name and phone are passed empty
            // because this form has no fields for them.
            People receiver = new People(receiverName, receiverPhone, receiverProvince, receiverCity, receiverDistrict,
                    receiverVillage, receiverAddress, receiverPostal);

            // call checkingLocationForm in ShipmentPresenter class to validate required data
            mPresenter.checkingLocationForm(sender, receiver, currentUser.getUid(), referenceUser);
        }
    }
}
