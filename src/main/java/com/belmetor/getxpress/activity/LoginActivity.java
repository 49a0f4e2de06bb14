package com.belmetor.getxpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.AccountContract;
import com.belmetor.getxpress.core.AccountPresenter;

/**
 * this activity handles the login form, with the ways to registration and to reset a password
 */
public class LoginActivity extends AppCompatActivity implements AccountContract.View, View.OnClickListener {
    // variable
    private AccountPresenter mPresenter;

    // view
    private EditText mEmail, mPassword;
    private Button mLogin;
    private TextView mRegister, mLostPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initView has to run first, because initPresenter and setOnClickListener use the fields
        // it fills.
        initView();
        initPresenter();
        setOnClickListener();
    }

    // get reference from id component in layout
    private void initView() {
        mEmail = findViewById(R.id.et_email);
        mPassword = findViewById(R.id.et_password);
        mLogin = findViewById(R.id.btn_login);
        mRegister = findViewById(R.id.tv_register);
        mLostPassword = findViewById(R.id.tv_lost_password);
    }

    // get object from AccountPresenter Class
    private void initPresenter() {
        mPresenter = new AccountPresenter(this, this);
    }

    // set up onCLickListener in (button or etc) components
    private void setOnClickListener() {
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mLostPassword.setOnClickListener(this);
    }

    // on click listener in (button or etc) components
    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields, so a new clickable view needs both a
        // listener in setOnClickListener and a branch here.
        if (view == mLogin) {
            // Empty fields are checked by the presenter, which reports them through message()
            // rather than here.
            mPresenter.onLogin(mEmail.getText().toString(), mPassword.getText().toString());
        } else if (view == mRegister) {
            // Registration opens on top of this screen, so back returns to the login form.
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (view == mLostPassword) {
            // The lost-password screen replaces this one, so back does not return here.
            startActivity(new Intent(this, LostPasswordActivity.class));
            finish();
        }
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
