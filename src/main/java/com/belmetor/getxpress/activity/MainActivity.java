/*
 * Hosts the bottom navigation and swaps one fragment into frame_container for each selected item.
 * The first selection waits until a User is known, either from the "user" extra or from a one-time
 * read of users/<uid> for the account signed in with Firebase. Once the User is known, openTag
 * selects an item and the navigation listener builds the fragment. Only the shipment fragment
 * receives the User, as its "user" argument.
 */
package com.belmetor.getxpress.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.fragment.AddShipmentFragment;
import com.belmetor.getxpress.fragment.HistoryFragment;
import com.belmetor.getxpress.fragment.HomeFragment;
import com.belmetor.getxpress.fragment.ProfileFragment;
import com.belmetor.getxpress.model.User;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Hosts the four sections (home, shipment, history, profile) and opens the one named by the "tag"
 * extra ("shipment" or "history"), home otherwise.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    // data
    private User user;

    // view
    private BottomNavigationView mNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNavigation = findViewById(R.id.bottom_navigation);
        // Registered before loadUser because setSelectedItemId in openTag reaches
        // onNavigationItemSelected through this listener; without it no fragment would be shown.
        mNavigation.setOnNavigationItemSelectedListener(this);
        loadUser();
    }

    // the shipment section needs the signed-in user; read it from users/<uid> when no extra brings it
    private void loadUser() {
        // Screens that come back here carrying the user, as PulsaDataActivity does, skip the
        // database read below.
        user = getIntent().getParcelableExtra("user");
        if (user != null) {
            openTag();
            return;
        }
        // A single-value read: the listener fires once, and no item is selected until it does, so
        // the frame stays empty until then.
        FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        user = snapshot.getValue(User.class);
                        openTag();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    private void openTag() {
        // A missing or unknown tag falls through to home; for example, tag "history" selects
        // menu_history.
        String tag = getIntent().getStringExtra("tag");
        if ("shipment".equals(tag)) {
            mNavigation.setSelectedItemId(R.id.menu_shipment);
        } else if ("history".equals(tag)) {
            mNavigation.setSelectedItemId(R.id.menu_history);
        } else {
            mNavigation.setSelectedItemId(R.id.menu_home);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        if (item.getItemId() == R.id.menu_shipment) {
            fragment = new AddShipmentFragment();
            Bundle bundle = new Bundle();
            // user may still be null here if the snapshot held no value, and it is passed on as it
            // is.
            bundle.putParcelable("user", user);
            fragment.setArguments(bundle);
        } else if (item.getItemId() == R.id.menu_history) {
            fragment = new HistoryFragment();
        } else if (item.getItemId() == R.id.menu_profile) {
            fragment = new ProfileFragment();
        } else {
            fragment = new HomeFragment();
        }
        // replace drops whatever fragment was shown, so each selection builds a fresh instance;
        // returning true lets the navigation mark the item as selected.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        return true;
    }
}
