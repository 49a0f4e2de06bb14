package com.belmetor.getxpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.AccountContract;
import com.belmetor.getxpress.core.AccountPresenter;

/**
 * this activity handles areas to reset password via email
 */
public class LostPasswordActivity extends AppCompatActivity implements AccountContract.View, View.OnClickListener {
    // variable
    private AccountPresenter mPresenter;

    // view
    private EditText mEmail;
    private Button mContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_password);

        initView();
        initPresenter();
        setOnClickListener();
    }

    // get reference from id component in layout
    private void initView() {
        mEmail = findViewById(R.id.et_email);
        mContinue = findViewById(R.id.btn_continue);
    }

    // get object from AccountPresenter Class
    private void initPresenter() {
        // This activity serves as both the context and the view callback that the presenter
        // reports back to.
        mPresenter = new AccountPresenter( this, this);
    }

    // set up onCLickListener in (button or etc) components
    private void setOnClickListener() {
        mContinue.setOnClickListener(this);
    }

    // on click listener in (button or etc) components
    @Override
    public void onClick(View view) {
        if (view == mContinue) {
            // call lostPassword in AccountPresenter class to reset password
            mPresenter.lostPassword(mEmail.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity and finishes this screen, so the user returns to login
        // rather than to the previous screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    // method call message when need show toast
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
