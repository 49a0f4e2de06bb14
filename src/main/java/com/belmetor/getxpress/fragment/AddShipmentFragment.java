/*
 * Lists the signed-in user's current shipments and offers two actions. The floating button runs a
 * wallet balance-and-shipment check, and the order button calls orderShipment on the shipments
 * node. It holds one ShipmentPresenter and one WalletPresenter, and both report back through
 * message as a long Toast. onViewCreated sets things up in a fixed order, and the one listShipment
 * created there is shared between loadShipment and checkingBalanceAndShipment.
 */
package com.belmetor.getxpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.ShipmentContract;
import com.belmetor.getxpress.core.ShipmentPresenter;
import com.belmetor.getxpress.core.WalletContract;
import com.belmetor.getxpress.core.WalletPresenter;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddShipmentFragment extends Fragment implements ShipmentContract.View, WalletContract.View, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private FirebaseUser currentUser;
    private DatabaseReference reference;
    private FloatingActionButton mFab;
    private Button mButtonOrder;
    private TextView mTextEmpty;
    private ProgressBar mProgressBar;
    /**
     * Parcelable read from the arguments under the key "user"; its phone number is what the wallet
     * check receives.
     */
    private User user;
    private ArrayList<Shipment> listShipment;
    private ShipmentPresenter mPresenter;
    private WalletPresenter mPresenterWallet;

    public AddShipmentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_shipment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupRecyclerView, called last, reads mPresenter, the views found by
        // initUI, currentUser and reference, so each must be set before it.
        initPresenter();
        initUI(view);
        onClickListener();
        getCurrentUser();
        initDatabase();
        setupRecyclerView();
    }

    private void initPresenter() {
        mPresenter = new ShipmentPresenter(getContext(), this);
        mPresenterWallet = new WalletPresenter(getContext(), this);
    }

    private void initUI(View view) {
        mTextEmpty = view.findViewById(R.id.tv_empty);
        mRecyclerView = view.findViewById(R.id.rv_shipment);
        mFab = view.findViewById(R.id.fab);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mButtonOrder = view.findViewById(R.id.btn_order);
    }

    private void onClickListener() {
        mFab.setOnClickListener(this);
        mButtonOrder.setOnClickListener(this);
    }

    private void getCurrentUser() {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // A fragment created without arguments stops here with an AssertionError; a bundle lacking
        // the "user" key still leaves user null.
        if (getArguments() == null) throw new AssertionError();
        user = getArguments().getParcelable("user");
    }

    private void initDatabase() {
        reference = FirebaseDatabase.getInstance().getReference().child("shipments");
    }

    private void setupRecyclerView() {
        // A new list on each view creation, kept in the field so the floating button passes the
        // same instance the presenter was given.
        listShipment = new ArrayList<>();
        // With no signed-in user nothing is loaded and the list stays empty.
        if (currentUser != null) {
            mPresenter.loadShipment(reference, currentUser.getUid(), listShipment, mRecyclerView, mTextEmpty, mProgressBar, mButtonOrder);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view is matched by identity.
        if (view == mFab) {
            mPresenterWallet.checkingBalanceAndShipment(user.getPhoneNumber(), listShipment);
        } else if (view == mButtonOrder) {
            // The order is skipped silently when no user is signed in.
            if (currentUser != null) {
                mPresenter.orderShipment(reference, currentUser.getUid());
            }
        }
    }

    @Override
    public void message(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
    }

}
