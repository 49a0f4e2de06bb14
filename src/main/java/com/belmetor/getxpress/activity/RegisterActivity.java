package com.belmetor.getxpress.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.AccountContract;
import com.belmetor.getxpress.core.AccountPresenter;
import com.google.firebase.database.FirebaseDatabase;

/**
 * this activity handles the registration form (name, email, password)
 */
public class RegisterActivity extends AppCompatActivity implements AccountContract.View, View.OnClickListener {
    // variable
    private AccountPresenter mPresenter;

    // view
    private EditText mName, mEmail, mPassword;
    private Button mRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        initPresenter();
        // initView and initPresenter must run before the listener is set, since onClick uses both.
        mRegister.setOnClickListener(this);
    }

    // get reference from id component in layout
    private void initView() {
        mName = findViewById(R.id.et_name);
        mEmail = findViewById(R.id.et_email);
        mPassword = findViewById(R.id.et_password);
        mRegister = findViewById(R.id.btn_register);
    }

    // get object from AccountPresenter Class
    private void initPresenter() {
        // This activity is both context and view, because on success the presenter starts the
        // wallet screen and finishes this one.
        mPresenter = new AccountPresenter(this, this);
    }

    // on click listener in (button or etc) components
    @Override
    public void onClick(View view) {
        // The EditTexts themselves are passed; the presenter reads and checks their text.
        if (view == mRegister) {
            // the new account is written under users/<uid>
            mPresenter.createNewAccount(FirebaseDatabase.getInstance().getReference("users"), mName, mEmail, mPassword);
        }
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
