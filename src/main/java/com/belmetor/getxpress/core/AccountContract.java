/*
 * Defines the contract between the account screens and their presenter. The view side only
 * receives text messages. The presenter covers login, session checks, auto-login, sign-up,
 * password reset and loading account or balance data. Several presenter methods take the Firebase
 * DatabaseReference and the widgets to fill directly, so an implementation writes results straight
 * into the passed views rather than returning them.
 */
package com.belmetor.getxpress.core;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

public interface AccountContract {
    interface View {
        void message(String message);
    }

    interface Presenter {
        void onLogin(String email, String password);

        void checkingLogin();

        void autoLogin();

        /**
         * Receives the EditText widgets themselves rather than their text, so the implementation
         * reads the inputs when it runs.
         */
        void createNewAccount(DatabaseReference databaseReference,
                              EditText name,
                              EditText email,
                              EditText password);

        void lostPassword(String email);

        /**
         * The layout and progress bar parameters let the implementation switch between loading and
         * loaded states on the views it is given.
         */
        void loadAccount(DatabaseReference databaseReference,
                         LinearLayout mLayoutAccount,
                         ProgressBar mProgressBar,
                         TextView mAvatar,
                         TextView mNameAccount,
                         TextView mEmailAccount,
                         TextView mPhoneNumber);

        void getAccount(DatabaseReference databaseReference,
                        TextView mNameAccount,
                        ProgressBar mProgressBar,
                        LinearLayout mLayoutMenu,
                        TextView mBalance);
    }
}
