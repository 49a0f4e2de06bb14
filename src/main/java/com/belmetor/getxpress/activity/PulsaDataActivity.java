/*
 * Collects a pulsa or data-package order and hands it to the wallet presenter for checking. The
 * "want_to_buy" extra is both the toolbar title and the choice passed to PpobPresenter. That
 * presenter fills the operator and product spinners and controls the progress bar, form layout and
 * total text it is given. WalletPresenter fills the payment category spinner, and continue reads
 * every input and passes it to checkingPulsaForm.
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

/* this activity manages the area where pulsa or a data package
 * will be purchased, as chosen by the "want_to_buy" extra
 * */
public class PulsaDataActivity extends AppCompatActivity implements View.OnClickListener, PpobContract.View,
        WalletContract.View {
    // data
    private User user;

    // variable
    private PpobPresenter mPresenter;
    private WalletPresenter mWalletPresenter;

    // view
    private TextView mTextTitle, mTotal;
    private ImageView mImageBack;
    private Spinner mOperator, mProduct, mPaymentCategory;
    private EditText mPhone, mNotes;
    private Button mContinue;
    private LinearLayout mLayoutPulsa;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa_data);

        initView();
        // The user comes only from the "user" extra; its phone number is used on continue, and the
        // user is handed back to MainActivity on back.
        user = getIntent().getParcelableExtra("user");
        String wantToBuy = getIntent().getStringExtra("want_to_buy");
        mTextTitle.setText(wantToBuy);

        // Both presenters report back through message, which this activity implements for both
        // contracts.
        mPresenter = new PpobPresenter(this, this);
        mWalletPresenter = new WalletPresenter(this, this);
        // The views are handed over so the presenter fills the spinners and switches the progress
        // bar, form and total itself.
        mPresenter.getOperatorAndProduct(mOperator, mProduct, mProgressBar, mLayoutPulsa, mTotal, wantToBuy);
        mWalletPresenter.getPaymentCategory(mPaymentCategory);

        mImageBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    // get reference from id component in layout
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mTextTitle = toolbar.findViewById(R.id.tv_title);
        mImageBack = findViewById(R.id.img_back);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayoutPulsa = findViewById(R.id.linear_pulsa);
        mOperator = findViewById(R.id.sp_operator);
        mProduct = findViewById(R.id.sp_product);
        mTotal = findViewById(R.id.tv_total);
        mPhone = findViewById(R.id.et_phone);
        mPaymentCategory = findViewById(R.id.sp_payment_category);
        mNotes = findViewById(R.id.et_notes);
        mContinue = findViewById(R.id.btn_continue);
    }

    @Override
    public void onClick(View view) {
        if (view == mImageBack) {
            onBackPressed();
        } else if (view == mContinue) {
            // With no operator selected, an empty string is sent, so toString is never called on
            // null.
            String operator = mOperator.getSelectedItem() == null ? "" : mOperator.getSelectedItem().toString();
            // The cast expects the spinner's items to be PaymentCategory objects; with nothing
            // selected, getSelectedItem returns null and that null is passed on.
            PaymentCategory paymentCategory = (PaymentCategory) mPaymentCategory.getSelectedItem();

            // call checkingPulsaForm in WalletPresenter class to validate required data
            mWalletPresenter.checkingPulsaForm(user.getPhoneNumber(), mPhone.getText().toString(), operator,
                    mPresenter.productId(mProduct), paymentCategory, mNotes.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Returning with the user extra lets MainActivity open without reading users/<uid> again;
        // no tag is sent, so it opens on home.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
        finish();
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
