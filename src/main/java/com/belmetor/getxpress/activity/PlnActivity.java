/*
 * Form for buying a PLN prepaid token. onCreate binds the views, sets the title, and reads the
 * User parcel. It then creates both presenters, so that PpobPresenter can fill the type and
 * product spinners while showing mProgressBar over mLayoutPln, and WalletPresenter can fill the
 * payment-category spinner. Continue collects the subscriber id, the type and product labels, the
 * selected PaymentCategory and the notes, and passes them with the user to checkingPlnForm. The
 * back image and the system back both return to MainActivity carrying the same user.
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
import com.belmetor.getxpress.core.PpobContract;
import com.belmetor.getxpress.core.PpobPresenter;
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.model.shipment.PaymentCategory;

/* this activity manages the area where pln token
 * will be purchased
 * */
public class PlnActivity extends AppCompatActivity implements View.OnClickListener, PpobContract.View,
        WalletContract.View {
    // key value
    public static final String USER = "user";

    // data
    private User user;

    // variable
    private PpobPresenter mPresenter;
    /**
     * On this screen the wallet presenter is used only to load payment categories.
     */
    private WalletPresenter mWalletPresenter;

    // view
    private TextView mTextTitle, mTextProduct;
    private ImageView mImageBack;
    /**
     * mType and mProduct are read as text labels, while mPaymentCategory is read as the
     * PaymentCategory object it holds.
     */
    private Spinner mType, mProduct, mPaymentCategory;
    private EditText mSubscriberId, mNotes;
    private Button mContinue;
    private LinearLayout mLayoutPln;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pln);

        initView();
        setupAppBar();
        // The user is read here because it is needed both by checkingPlnForm and when returning
        // home.
        getUserData();
        initPresenter();
        getData();
        onClickListener();
    }

    // get reference from id component in layout
    private void initView() {
        // get reference to components
        Toolbar toolbar = findViewById(R.id.toolbar);
        mTextTitle = toolbar.findViewById(R.id.tv_title);
        mImageBack = findViewById(R.id.img_back);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayoutPln = findViewById(R.id.linear_pln);
        mSubscriberId = findViewById(R.id.et_subscriber_id);
        mType = findViewById(R.id.sp_pln_type);
        mTextProduct = findViewById(R.id.tv_product);
        mProduct = findViewById(R.id.sp_pln_product);
        mPaymentCategory = findViewById(R.id.sp_pln_payment_category);
        mNotes = findViewById(R.id.et_pln_notes);
        mContinue = findViewById(R.id.btn_continue);
    }

    // set up title in app bar
    private void setupAppBar() {
        mTextTitle.setText(getResources().getString(R.string.home_electricity));
    }

    // get User data from parcel
    private void getUserData() {
        user = getIntent().getParcelableExtra(USER);
    }

    // get object from PpobPresenter & WalletPresenter Class
    private void initPresenter() {
        mPresenter = new PpobPresenter( this, this);
        mWalletPresenter = new WalletPresenter(this, this);
    }

    // get pln products and payment categories
    private void getData() {
        // The presenter gets mTextProduct together with the product spinner.
        mPresenter.getPlnPrepaidProduct(mProgressBar, mLayoutPln, mType, mTextProduct, mProduct);
        mWalletPresenter.getPaymentCategory(mPaymentCategory);
    }

    // set up onCLickListener in (button or etc) components
    private void onClickListener() {
        mImageBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    // on click listener in (button or etc) components
    @Override
    public void onClick(View view) {
        if (view == mImageBack) {
            makeIntentToHome();
        } else if (view == mContinue) {
            String subscriberId = mSubscriberId.getText().toString();
            String type = mType.getSelectedItem().toString();
            String product = mProduct.getSelectedItem().toString();
            String notes = mNotes.getText().toString();
            // The cast assumes the adapter filled by getPaymentCategory holds PaymentCategory
            // items. An item of any other type would throw ClassCastException here.
            PaymentCategory paymentCategory = (PaymentCategory) mPaymentCategory.getSelectedItem();

            // call checkingPlnForm in PpobPresenter class to validate required data
            mPresenter.checkingPlnForm(subscriberId, type, product, paymentCategory, notes, user);
        }
    }

    /**
     * The system back follows the same path as the back image, so both leave through
     * makeIntentToHome.
     */
    @Override
    public void onBackPressed() {
        makeIntentToHome();
    }

    private void makeIntentToHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // The user is sent back under the same USER key it arrived with.
        intent.putExtra(USER, user);
        startActivity(intent);
        // Finishing keeps this form off the back stack once MainActivity has started.
        finish();
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        // One method satisfies both PpobContract.View and WalletContract.View, so messages from
        // either presenter appear as a long toast.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
