/*
 * Lets a user request a wallet top-up by picking a bank and an amount and adding notes, then
 * passes these to WalletPresenter. The presenter starts filling the bank and amount spinners as
 * soon as it is created. The user parcel from the intent is needed both for the phone number sent
 * with the top-up and for returning to MainActivity.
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
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.User;

public class TopupActivity extends AppCompatActivity implements WalletContract.View, View.OnClickListener {

    private TextView mToolbarText;
    private EditText mNotes;
    private Spinner mBankList, mAmount;
    private Button mContinue;
    private ImageView mBack;

    private WalletPresenter mPresenter;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutTopup;

    /**
     * Parcelable from the "user" extra. It is read after the presenter starts loading, but it is
     * only used on clicks.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup);

        initView();
        initPresenter();
        setupAppBar();
        getUserData();
        onClickListener();

    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mToolbarText = toolbar.findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mLayoutTopup = findViewById(R.id.linear_topup);
        mProgressBar = findViewById(R.id.progress_bar);

        mBankList = findViewById(R.id.sp_topup_bank_list);
        mAmount = findViewById(R.id.sp_topup_amount);
        mNotes = findViewById(R.id.et_topup_notes);
        mContinue = findViewById(R.id.btn_continue);
    }

    private void initPresenter() {
        mPresenter = new WalletPresenter(this, this);
        // Both spinners are requested as soon as the presenter exists. The bank request also
        // receives the top-up layout and the progress bar.
        mPresenter.getBankList(mBankList, mLayoutTopup, mProgressBar);
        mPresenter.getTopupAmount(mAmount);
    }

    private void setupAppBar() {
        mToolbarText.setText(getResources().getString(R.string.topup_title));
    }

    private void onClickListener() {
        mContinue.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the continue button have this listener, so any other view
        // reaching this branch is the continue button.
        if (v == mBack)
            makeIntent();
        else
            mPresenter.topup(mBankList, mAmount.getSelectedItem().toString(), mNotes,
                    user.getPhoneNumber());
    }

    @Override
    public void onBackPressed() {
        makeIntent();
    }

    /**
     * Hands the user back to MainActivity so the home screen has it again, then finishes this
     * screen.
     */
    private void makeIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("user",user);
        startActivity(intent);
        finish();
    }

    private void getUserData() {
        user = getIntent().getParcelableExtra("user");
    }

}
