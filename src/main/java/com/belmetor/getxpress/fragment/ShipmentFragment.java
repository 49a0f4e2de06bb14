/*
 * Lists the user's shipments for a status taken from the fragment arguments, and leaves the query
 * and the list display to ShipmentPresenter.loadHistory. The presenter is created and the views
 * are found before setupShipmentList runs, because it passes both on with the shipments reference
 * and a new list. Feedback arrives through message as a long Toast.
 */
package com.belmetor.getxpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.core.ShipmentContract;
import com.belmetor.getxpress.core.ShipmentPresenter;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ShipmentFragment extends Fragment implements ShipmentContract.View {

    private RecyclerView mRecyclerView;
    private TextView mTextEmpty;
    private ProgressBar mProgressBar;
    private ShipmentPresenter mPresenter;

    public ShipmentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shipment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
        // initUI must run before setupShipmentList, which passes the found views to the presenter.
        initUI(view);
        setupShipmentList();
    }

    private void initPresenter() {
        mPresenter = new ShipmentPresenter(getContext(), this);
    }

    private void initUI(View view) {
        mRecyclerView = view.findViewById(R.id.rv_shipment);
        mTextEmpty = view.findViewById(R.id.tv_empty);
        mProgressBar = view.findViewById(R.id.progress_bar);
    }

    private void setupShipmentList() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("shipments");
        String uId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A new list on each view creation, so entries from an earlier view are not carried over.
        ArrayList<Shipment> listShipment = new ArrayList<>();
        // Without arguments nothing is loaded and the views stay as inflated. A bundle without a
        // "status" key passes null to loadHistory.
        if (getArguments() != null) {
            String status = getArguments().getString("status");
            mPresenter.loadHistory(reference, uId, listShipment, mRecyclerView, mTextEmpty, mProgressBar, status);
        }
    }

    @Override
    public void message(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
    }

}
