/*
 * Profile screen showing the signed-in user's avatar, name, email and phone number, with a logout
 * button. onViewCreated creates the AccountPresenter and finds the views. It then hands them to
 * loadAccount along with the users/<uid> reference, so the presenter and views must exist before
 * getUser runs. Logout signs out of FirebaseAuth, opens LoginActivity and finishes the hosting
 * activity.
 */
package com.belmetor.getxpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.activity.LoginActivity;
import com.belmetor.getxpress.core.AccountContract;
import com.belmetor.getxpress.core.AccountPresenter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragment extends Fragment implements AccountContract.View, View.OnClickListener {

    private TextView mTextAvatar, mTextName, mTextEmail, mTextPhoneNumber;
    private LinearLayout mLinearProfile;
    private AccountPresenter mPresenter;
    private ProgressBar mProgressBar;
    private Button mButtonLogout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
        initUI(view);
        onClickListener();
        getUser();
    }

    private void initPresenter() {
        mPresenter = new AccountPresenter(getContext(), this);
    }

    private void initUI(View view) {
        mTextAvatar = view.findViewById(R.id.tv_avatar);
        mTextName = view.findViewById(R.id.tv_name);
        mTextEmail = view.findViewById(R.id.tv_email);
        mTextPhoneNumber = view.findViewById(R.id.tv_phone_number);
        mButtonLogout = view.findViewById(R.id.btn_logout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mLinearProfile = view.findViewById(R.id.linear_profile);
    }

    private void onClickListener() {
        mButtonLogout.setOnClickListener(this);
    }

    private void getUser() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user no request is made and the views keep their layout defaults.
        if (firebaseUser != null) {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("users")
                    .child(firebaseUser.getUid());

            // The container and progress bar are passed along with the four text views, so the
            // presenter holds every view the profile shows.
            mPresenter.loadAccount(databaseReference, mLinearProfile, mProgressBar, mTextAvatar, mTextName,
                    mTextEmail, mTextPhoneNumber);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonLogout) {
            // Signing out first means LoginActivity starts with no current user.
            FirebaseAuth.getInstance().signOut();
            startActivity(new Intent(getContext(), LoginActivity.class));

            // finish removes the hosting activity, so Back does not return to the profile.
            // getContext is null once the fragment is detached, and the cast expects the host
            // context to be an Activity.
            if (getContext() !=null) {
                ((Activity)getContext()).finish();
            }
        }
    }

    @Override
    public void message(String message) {
        // Feedback channel for the AccountPresenter this fragment passed itself to.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

}
