/*
 * Displays one PLN inquiry handed over in the intent and forwards it to the wallet presenter for
 * payment. getData reads the user, inquiry, payment category and notes extras into the shared
 * fields and fills the labels. It then shows either the prepaid or the postpaid block, chosen by
 * the "type" extra. Continue passes those same fields to plnToPinActivity, and back returns to
 * PlnActivity with the user.
 */
package com.belmetor.getxpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.model.ppob.PlnInquiry;
import com.belmetor.getxpress.model.shipment.PaymentCategory;

/* this activity shows the pln inquiry before it is paid:
 * the denomination for prepaid, the bill for postpaid
 * */
public class PlnDetailActivity extends AppCompatActivity implements View.OnClickListener, WalletContract.View {
    // data
    private User user;
    /**
     * inquiry, paymentCategory and notes are kept only so they can be passed unchanged to
     * plnToPinActivity on continue.
     */
    private PlnInquiry inquiry;
    private PaymentCategory paymentCategory;
    private String notes;

    // variable
    private WalletPresenter mWalletPresenter;

    // view
    private ImageView mImageBack;
    private Button mContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pln_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.home_electricity));
        mImageBack = findViewById(R.id.img_back);
        mContinue = findViewById(R.id.btn_continue);

        mWalletPresenter = new WalletPresenter(this, this);
        getData();
        mImageBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    // get data from previous activity and show the inquiry
    private void getData() {
        user = getIntent().getParcelableExtra("user");
        inquiry = getIntent().getParcelableExtra("inquiry");
        paymentCategory = getIntent().getParcelableExtra("payment_category");
        // getStringExtra gives null when no notes were sent, and that null is passed on as it is.
        notes = getIntent().getStringExtra("notes");

        setText(R.id.tv_subscriber_id, inquiry.getSubscriberId());
        setText(R.id.tv_name, inquiry.getName());
        setText(R.id.tv_admin_fee, inquiry.getAdminFee());
        setText(R.id.tv_total, inquiry.getTotalPay());

        LinearLayout prepaid = findViewById(R.id.linear_prepaid);
        LinearLayout postpaid = findViewById(R.id.linear_postpaid);
        // Only the exact string "PREPAID" shows the prepaid block; any other value, or no type at
        // all, is treated as postpaid.
        if ("PREPAID".equals(getIntent().getStringExtra("type"))) {
            postpaid.setVisibility(View.GONE);
            setText(R.id.tv_denom, inquiry.getDenom());
        } else {
            prepaid.setVisibility(View.GONE);
            setText(R.id.tv_sn, inquiry.getSn());
            setText(R.id.tv_bill, inquiry.getPlnBill());
            setText(R.id.tv_bill_amount, inquiry.getbillAmount());
            setText(R.id.tv_period, inquiry.getPeriod());
        }
    }

    /**
     * Each id must name a TextView in activity_pln_detail, otherwise the cast fails at run time.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View view) {
        if (view == mImageBack) {
            onBackPressed();
        } else if (view == mContinue) {
            // The user's phone number goes first, followed by the payment category, inquiry and
            // notes exactly as they were received.
            mWalletPresenter.plnToPinActivity(user.getPhoneNumber(), paymentCategory, inquiry, notes);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to PlnActivity rather than to the previous stack entry, carrying the user
        // under PlnActivity.USER; finish removes this screen from the stack.
        Intent intent = new Intent(this, PlnActivity.class);
        intent.putExtra(PlnActivity.USER, user);
        startActivity(intent);
        finish();
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
