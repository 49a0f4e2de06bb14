package com.belmetor.getxpress.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.User;

/**
 * this activity creates the e-wallet account of a newly registered user (phone, PIN, city)
 */
public class WalletAccountActivity extends AppCompatActivity implements WalletContract.View, View.OnClickListener {
    // data
    private User user;

    // variable
    private WalletPresenter mPresenter;

    // view
    private EditText mPhone, mPin;
    private AutoCompleteTextView mCity;
    private Button mCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_account);

        // initView must run before getCity and setOnClickListener, which use its fields.
        initView();
        // The user comes from registration, and only its name is used here.
        user = getIntent().getParcelableExtra("user");
        mPresenter = new WalletPresenter(this, this);
        // the city must be picked from the suggestions that getCity loads
        mPresenter.getCity(mCity);
        mCreate.setOnClickListener(this);
    }

    // get reference from id component in layout
    private void initView() {
        mPhone = findViewById(R.id.et_phone);
        mPin = findViewById(R.id.et_pin);
        mCity = findViewById(R.id.et_city);
        mCreate = findViewById(R.id.btn_create);
    }

    @Override
    public void onClick(View view) {
        if (view == mCreate) {
            // The phone, PIN and city go as typed; the presenter checks them.
            mPresenter.createAccount(mPhone.getText().toString(), user.getName(), mPin.getText().toString(),
                    mCity.getText().toString());
        }
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
