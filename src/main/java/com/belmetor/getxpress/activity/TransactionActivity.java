/*
 * Lists the user's wallet transaction history. onCreate must create the presenter and read the
 * user parcel before setupTransactionList, which uses the user's phone number. The presenter
 * receives an empty list, the recycler, the empty-state text and the progress bar. Back, whether
 * by the image or the system key, returns to MainActivity carrying the same user.
 */
package com.belmetor.getxpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.model.wallet.Transaction;

import java.util.ArrayList;

public class TransactionActivity extends AppCompatActivity implements View.OnClickListener,
        WalletContract.View {

    private TextView mTextTitle, mTextEmpty;
    private ImageView mImageBack;
    private RecyclerView mRecyclerView;
    private WalletPresenter mWalletPresenter;
    /**
     * Parcelable from the "user" extra. Its phone number keys the history request, and it is
     * passed back to the home screen.
     */
    private User user;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        initView();
        initPresenter();
        setupAppBar();
        getUserData();
        setupTransactionList();
        onClickListener();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mTextTitle = toolbar.findViewById(R.id.tv_title);
        mImageBack = findViewById(R.id.img_back);
        mRecyclerView = findViewById(R.id.rv_transaction_history);
        mTextEmpty = findViewById(R.id.tv_empty);
        mProgressBar = findViewById(R.id.progress_bar);
    }

    private void initPresenter() {
        mWalletPresenter = new WalletPresenter(this, this);
    }

    private void setupAppBar() {
        mTextTitle.setText(getResources().getString(R.string.home_transaction_history));
    }

    private void onClickListener() {
        mImageBack.setOnClickListener(this);
    }

    private void setupTransactionList() {
        // Starts empty and is a local variable, so the activity keeps no reference of its own to
        // the loaded items.
        ArrayList<Transaction> listTransaction = new ArrayList<>();
        mWalletPresenter.transactionHistory(user.getPhoneNumber(),
                listTransaction, mRecyclerView, mTextEmpty, mProgressBar);
    }

    @Override
    public void onBackPressed() {
        makeIntentToHome();
    }

    /**
     * Finishes after starting MainActivity so that this screen leaves the back stack.
     */
    private void makeIntentToHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
        finish();
    }

    private void getUserData() {
        user = getIntent().getParcelableExtra("user");
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Only the back image has this listener, so other views never reach this check.
        if (v == mImageBack)
            makeIntentToHome();
    }
}
