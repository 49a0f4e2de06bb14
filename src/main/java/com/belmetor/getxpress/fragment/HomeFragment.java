/*
 * Home screen showing the account name and balance above a grid of menu cards. The account is
 * requested in onStart from users/<uid> through AccountPresenter.getAccount. The presenter's
 * userData is then passed as the "user" extra to every activity launched from here. The top-up
 * button and all cards route through one onClick. Some open activities directly, pulsa/data first
 * shows a chooser dialog, and the rest show a Coming Soon dialog.
 */
package com.belmetor.getxpress.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.activity.PlnActivity;
import com.belmetor.getxpress.activity.PulsaDataActivity;
import com.belmetor.getxpress.activity.TopupActivity;
import com.belmetor.getxpress.activity.TransactionActivity;
import com.belmetor.getxpress.core.AccountContract;
import com.belmetor.getxpress.core.AccountPresenter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements AccountContract.View, View.OnClickListener {

    private TextView mBalance, mName;
    private Button mButtonTopup;
    /**
     * Each card must be registered in onClickListener and matched by reference in onClick; a card
     * added here needs both.
     */
    private CardView mCheckCost, mOneXNearby, mTransaction, mPulsaData, mPln, mInternetTv, mSmartBox, mDrone, mOneBox;
    private LinearLayout mLayoutMenu;
    private ProgressBar mProgressBar;
    private AccountPresenter mPresenter;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come before onClickListener, which dereferences every view. The presenter
        // must exist before onStart calls getUser.
        initView(view);
        initPresenter();
        onClickListener();
    }

    private void initView(View view) {
        mLayoutMenu = view.findViewById(R.id.layout_home_menu);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mName = view.findViewById(R.id.tv_name);
        mBalance = view.findViewById(R.id.tv_balance);
        mButtonTopup = view.findViewById(R.id.btn_topup);
        mCheckCost = view.findViewById(R.id.cv_check_cost);
        mOneXNearby = view.findViewById(R.id.cv_onex_nearby);
        mTransaction = view.findViewById(R.id.cv_transaction);
        mPulsaData = view.findViewById(R.id.cv_pulsa_data);
        mPln = view.findViewById(R.id.cv_pln);
        mInternetTv = view.findViewById(R.id.cv_internet_tv);
        mSmartBox = view.findViewById(R.id.cv_smart_box);
        mDrone = view.findViewById(R.id.cv_drone);
        mOneBox = view.findViewById(R.id.cv_one_box);
    }

    private void initPresenter() {
        mPresenter = new AccountPresenter(getContext(), this);
    }

    private void onClickListener() {
        mButtonTopup.setOnClickListener(this);
        mCheckCost.setOnClickListener(this);
        mOneXNearby.setOnClickListener(this);
        mTransaction.setOnClickListener(this);
        mPulsaData.setOnClickListener(this);
        mPln.setOnClickListener(this);
        mInternetTv.setOnClickListener(this);
        mSmartBox.setOnClickListener(this);
        mDrone.setOnClickListener(this);
        mOneBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. Topup, Transaction and Pln open their activities
        // directly, and pulsa/data opens a chooser first. The remaining six cards only show a
        // Coming Soon dialog titled with their string resource.
        if (view == mButtonTopup) {
            makeIntent(TopupActivity.class);
        } else if (view == mPulsaData) {
            chooseDialogPulsaData();
        } else if (view == mTransaction) {
            makeIntent(TransactionActivity.class);
        } else if (view == mCheckCost) {
            comingSoonMenu(getResources().getString(R.string.home_check_cost));
        } else if (view == mOneXNearby) {
            comingSoonMenu(getResources().getString(R.string.home_onex_nearby));
        } else if (view == mPln) {
            makeIntent(PlnActivity.class);
        } else if (view == mInternetTv) {
            comingSoonMenu(getResources().getString(R.string.home_internet_tv));
        } else if (view == mSmartBox) {
            comingSoonMenu(getResources().getString(R.string.home_smart_box));
        } else if (view == mDrone) {
            comingSoonMenu(getResources().getString(R.string.shipment_drone));
        } else if (view == mOneBox) {
            comingSoonMenu(getResources().getString(R.string.home_one_box));
        }
    }

    /**
     * Reads mPresenter.userData at click time rather than caching it, so the target activity gets
     * whatever value the presenter holds at that moment.
     */
    private void makeIntent(Class classActivity) {
        Intent intent = new Intent(getContext(), classActivity);
        intent.putExtra("user", mPresenter.userData);
        startActivity(intent);
    }

    @Override
    public void message(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calling getUser here rather than in onViewCreated repeats the account request each time
        // the fragment starts, such as on return from TopupActivity.
        getUser();
    }

    /**
     * With no signed-in user nothing is requested, and the name, balance and menu views stay as
     * inflated.
     */
    private void getUser() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("users")
                    .child(firebaseUser.getUid());

            mPresenter.getAccount(databaseReference, mName, mProgressBar, mLayoutMenu, mBalance);
        }
    }

    /**
     * Both options are upper-cased string resources. The selection is compared with the same
     * upper-cased resource, so the default locale applies equally to both sides of the match.
     */
    private void chooseDialogPulsaData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.pulsa_want_to_buy).toUpperCase());

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        arrayAdapter.add(getResources().getString(R.string.pulsa_pulsa).toUpperCase());
        arrayAdapter.add(getResources().getString(R.string.pulsa_data).toUpperCase());

        // Close only dismisses. Tapping a list item also closes an AlertDialog list and runs the
        // adapter listener below.
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String wantToBuy = arrayAdapter.getItem(i);
                // Data is sent as the fixed key "paketdata", while pulsa sends its upper-cased
                // label itself as want_to_buy. For example, a pulsa label of "Pulsa" would arrive
                // as "PULSA".
                if (wantToBuy.equals(getResources().getString(R.string.pulsa_data).toUpperCase())) {
                    wantToBuy = "paketdata";
                }

                Intent intent = new Intent(getContext(), PulsaDataActivity.class);
                intent.putExtra("want_to_buy", wantToBuy);
                intent.putExtra("user", mPresenter.userData);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Shows the given title with a fixed "Coming Soon" message; OK only dismisses.
     */
    private void comingSoonMenu(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage("Coming Soon");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
