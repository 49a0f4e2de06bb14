/*
 * Shows the transfer instructions for a pending top-up: bank, account number, account name, amount
 * and expiry, all taken from intent extras. The amount string is parsed and formatted as
 * Indonesian rupiah. The copy icons put either the account number or a plain numeric amount on the
 * clipboard. Back returns to MainActivity.
 */
package com.belmetor.getxpress.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.model.wallet.Bank;

import java.text.NumberFormat;
import java.util.Locale;

public class TopupDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mToolbarText, mBankDestination, mAccountNumber, mAccountName, mAmount, mExpiredDate;
    private ImageView mBack, mCopyAccountNumber, mCopyAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_detail);

        initView();
        setupAppBar();
        getBank();
        onClickListener();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mToolbarText = toolbar.findViewById(R.id.tv_title);

        mBack = findViewById(R.id.img_back);
        mCopyAccountNumber = findViewById(R.id.img_copy_account_number);
        mCopyAmount = findViewById(R.id.img_copy_amount);

        mBankDestination = findViewById(R.id.tv_bank_destination);
        mAccountNumber = findViewById(R.id.tv_account_number);
        mAccountName = findViewById(R.id.tv_account_name);
        mAmount = findViewById(R.id.tv_amount);
        mExpiredDate = findViewById(R.id.tv_expired);
    }

    private void setupAppBar() {
        mToolbarText.setText(getResources().getString(R.string.topup_title));
    }

    private void getBank() {
        // The "topup" and "amount" extras are required, and a missing one throws AssertionError
        // before anything is shown. No check is made on the expiry.
        Bank bank = getIntent().getParcelableExtra("topup");
        String amount = getIntent().getStringExtra("amount");
        String expiredDate = getIntent().getStringExtra("expired");

        /// Add separator to currency
        Locale localeID = new Locale("in", "id");
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        if (amount == null) throw new AssertionError();
        // The amount must be a plain number such as "50000"; anything else makes parseDouble throw
        // NumberFormatException.
        String cleanAmount = formatRupiah.format(Double.parseDouble(amount));

        if (bank == null) throw new AssertionError();
        mBankDestination.setText(bank.getBankName());
        mAccountNumber.setText(bank.getAccountNumber());
        mAccountName.setText(bank.getAccountName());
        mAmount.setText(cleanAmount);
        mExpiredDate.setText(expiredDate);

    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mCopyAccountNumber.setOnClickListener(this);
        mCopyAmount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When copying the account number, only digits and dots are kept, so "123-456 789" becomes
        // "123456789". When copying the amount, a text such as "Rp50.000,00" first loses its dots
        // ("Rp50000,00"). Its comma then becomes a dot ("Rp50000.00"), and the filter leaves
        // "50000.00".
        if (v == mBack)
            makeIntent();
        else if (v == mCopyAccountNumber)
            copyToClipboard("Account Number", getOnlyNumbers(mAccountNumber.getText().toString()));
        else if (v == mCopyAmount)
            // The amount is in the Indonesian format: dots group thousands, the comma marks decimals.
            copyToClipboard("Amount",getOnlyNumbers(mAmount.getText().toString().replace(".", "").replace(',', '.')));
    }

    /**
     * Replaces whatever is on the primary clip with a plain-text clip under the given label, then
     * confirms with a toast.
     */
    private void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied successfully", Toast.LENGTH_LONG).show();

    }

    // Keeps only digits and dots
    private String getOnlyNumbers(String text) {
        // For example, "Rp50000.00" gives "50000.00", and a text with no digits or dots gives an
        // empty string.
        return text.replaceAll("[^\\d.]", "");
    }

    @Override
    public void onBackPressed() {
        makeIntent();
    }

    /**
     * Opens MainActivity with no extras and finishes this screen, so back does not return to the
     * instructions.
     */
    private void makeIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
