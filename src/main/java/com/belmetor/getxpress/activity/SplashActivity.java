/*
 * Shows the splash layout and asks AccountPresenter to check the login state right away; any text
 * the presenter reports through message appears as a long toast.
 */
package com.belmetor.getxpress.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.AccountContract;
import com.belmetor.getxpress.core.AccountPresenter;

public class SplashActivity extends AppCompatActivity implements AccountContract.View {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initPresenter();
    }

    private void initPresenter() {
        // Kept as a local variable because nothing else in this class uses the presenter after the
        // login check starts.
        AccountPresenter mPresenter = new AccountPresenter(this, this);
        mPresenter.checkingLogin();
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
