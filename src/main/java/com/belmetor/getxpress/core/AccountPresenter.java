/*
 * Drives the account screens: Firebase Auth sign-in, registration and password reset, reading the
 * user record, and fetching the wallet balance over HTTP. Each public method checks its input,
 * starts a call and reports back, either through the view's message or by starting the next
 * activity and finishing the current one, so mContext must be an Activity. loadAccount and
 * getAccount keep a listener on the given record. getAccount also stores the User in userData and
 * requests its balance through one Volley queue shared by every instance.
 */
package com.belmetor.getxpress.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.belmetor.getxpress.R;
import com.belmetor.getxpress.activity.LoginActivity;
import com.belmetor.getxpress.activity.MainActivity;
import com.belmetor.getxpress.activity.WalletAccountActivity;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.util.WalletAPI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs users in and out through Firebase Auth and reads their record at users/<uid>; the wallet
 * balance comes from the payments service.
 */
public class AccountPresenter implements AccountContract.Presenter {

    private final Context mContext;
    private final AccountContract.View mView;
    /**
     * getInstance returns the process-wide FirebaseAuth, so every presenter sees the same
     * signed-in user.
     */
    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();
    // One queue for all requests, so its dispatcher threads start once and are not piled up.
    private static RequestQueue requestQueue;

    /**
     * The signed-in user, filled by getAccount; screens pass it on as the "user" extra.
     */
    public User userData;

    /**
     * The context is used both to start activities and, cast to Activity, to finish the current
     * screen, so it is expected to be the calling activity.
     */
    public AccountPresenter(Context context, AccountContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onLogin(String email, String password) {
        // A blank email or password stops here with no network call; TextUtils.isEmpty also treats
        // null as empty.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            mView.message("Form cannot empty");
        } else {
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // On success, sign-in goes through autoLogin, so a fresh login and an
                        // already signed-in start end in the same place.
                        autoLogin();
                    } else {
                        mView.message(task.getException().getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void checkingLogin() {
        // A null current user means there is no saved session, so the login screen replaces this
        // one; otherwise the app goes straight to MainActivity.
        if (mAuth.getCurrentUser() == null) {
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
            ((Activity) mContext).finish();
        } else {
            autoLogin();
        }
    }

    @Override
    public void autoLogin() {
        // MainActivity gets no extras here, so it reads the user record itself and opens on home.
        mContext.startActivity(new Intent(mContext, MainActivity.class));
        ((Activity) mContext).finish();
    }

    @Override
    public void createNewAccount(DatabaseReference databaseReference, EditText mName, EditText mEmail, EditText mPassword) {
        // name and email are final because the completion callback below builds the User from
        // them.
        final String name = mName.getText().toString();
        final String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            mView.message("Form cannot empty");
        } else {
            mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        FirebaseUser firebaseUser = mAuth.getCurrentUser();
                        User user = new User(name, email, "");
                        // The record is keyed by the new account's uid, which is why
                        // RegisterActivity passes the users node; the write is started but not
                        // awaited before the next screen opens.
                        databaseReference.child(firebaseUser.getUid()).setValue(user);

                        // the wallet account is created next, for the same user
                        Intent intent = new Intent(mContext, WalletAccountActivity.class);
                        intent.putExtra("user", user);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    } else {
                        mView.message(task.getException().getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void lostPassword(String email) {
        if (TextUtils.isEmpty(email)) {
            mView.message("Form cannot empty");
        } else {
            // Firebase sends the reset email; on success the user is told and sent back to login,
            // and on failure the exception's message is shown.
            mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        mView.message("Check your email to reset your password");
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        ((Activity) mContext).finish();
                    } else {
                        mView.message(task.getException().getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void loadAccount(DatabaseReference databaseReference, LinearLayout mLayoutAccount, ProgressBar mProgressBar,
                            TextView mAvatar, TextView mNameAccount, TextView mEmailAccount, TextView mPhoneNumber) {
        // The account layout stays hidden behind the progress bar until a non-null record arrives.
        mLayoutAccount.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // addValueEventListener keeps listening, so every later change to the record runs
        // onDataChange again and refreshes the views.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                User user = snapshot.getValue(User.class);

                if (user != null) {
                    mProgressBar.setVisibility(View.GONE);
                    mLayoutAccount.setVisibility(View.VISIBLE);

                    // The avatar is the name's first character in upper case; for example, a name
                    // starting with "m" shows "M".
                    mAvatar.setText(user.getName().substring(0, 1).toUpperCase());
                    mNameAccount.setText(user.getName());
                    mEmailAccount.setText(user.getEmail());
                    mPhoneNumber.setText(user.getPhoneNumber());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                mView.message(error.getMessage());
            }
        });
    }

    @Override
    public void getAccount(DatabaseReference databaseReference, TextView mNameAccount, ProgressBar mProgressBar,
                           LinearLayout mLayoutMenu, TextView mBalance) {
        mLayoutMenu.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // userData is null until this callback has run, and it is replaced on every change
                // to the record.
                userData = snapshot.getValue(User.class);

                if (userData != null) {
                    mNameAccount.setText(userData.getName());
                    // Each record change fires a new balance request for the stored phone number;
                    // the menu stays hidden until that request answers.
                    getBalance(userData.getPhoneNumber(), mProgressBar, mLayoutMenu, mBalance);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                mView.message(error.getMessage());
            }
        });
    }

    private void getBalance(String phone, ProgressBar mProgressBar, LinearLayout mLayoutMenu, TextView mBalance) {
        // A GET with no body to the URL that WalletAPI builds from the phone; the answer is
        // expected as JSON holding result.balance.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, new WalletAPI().balance(phone), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar and menu are switched on success and on error alike, so the
                // menu reappears even when the balance cannot be shown.
                mProgressBar.setVisibility(View.GONE);
                mLayoutMenu.setVisibility(View.VISIBLE);
                try {
                    double balance = response.getJSONObject("result").getDouble("balance");
                    // The number is written in Indonesian currency format, so the amount shows as
                    // rupiah with dots between the thousands.
                    NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("in", "id"));
                    mBalance.setText(formatter.format(balance));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                mLayoutMenu.setVisibility(View.VISIBLE);

                // With no response body, as when the server is never reached, nothing is shown;
                // otherwise the body's "result" string becomes the message.
                NetworkResponse errorResponse = error.networkResponse;
                if (errorResponse != null && errorResponse.data != null) {
                    try {
                        mView.message(new JSONObject(new String(errorResponse.data)).getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Both headers are read from string resources for each request and sent with it.
                headers.put("key", mContext.getResources().getString(R.string.key));
                headers.put("Authorization", mContext.getResources().getString(R.string.authorization));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created lazily from the application context, so the static field does not
        // hold on to the first activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        requestQueue.add(request);
    }
}
