/*
 * Drives the shipment screens by reading categories, pickup times, shipments and drivers from
 * Firebase Realtime Database, and by fetching region lists, box prices and the wallet payment over
 * HTTP with Volley. Results go into caller-supplied spinners, lists and recycler views. The flow
 * runs in this order: checkingLocationForm passes sender and receiver to the package screen, then
 * checkingShipmentForm works out the price and pickup window and opens the PIN screen. Next,
 * createTempShipment pays and stores the shipment, loadShipment lists "Pending" ones and
 * orderShipment marks them "Created". Every HTTP request goes through requestFromAPI and its one
 * static queue, and methods that navigate cast mContext to Activity.
 */
package com.belmetor.getxpress.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.belmetor.getxpress.R;
import com.belmetor.getxpress.activity.MainActivity;
import com.belmetor.getxpress.activity.PinActivity;
import com.belmetor.getxpress.activity.ShipmentPackageActivity;
import com.belmetor.getxpress.adapter.ShipmentAdapter;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.model.shipment.Box;
import com.belmetor.getxpress.model.shipment.Category;
import com.belmetor.getxpress.model.shipment.Driver;
import com.belmetor.getxpress.model.shipment.PaymentCategory;
import com.belmetor.getxpress.model.shipment.People;
import com.belmetor.getxpress.model.shipment.PickupTime;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.belmetor.getxpress.util.RegionAPI;
import com.belmetor.getxpress.util.RegionResponse;
import com.belmetor.getxpress.util.WalletAPI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the view and context; the lists it fills belong to the caller, so their state lives
 * outside this class.
 */
public class ShipmentPresenter implements ShipmentContract.Presenter {

    /**
     * Only receives short user-facing messages; all widget updates are done here directly on the
     * views passed in.
     */
    private final ShipmentContract.View mView;
    /**
     * Used for dialogs, adapters, intents and resources; several methods cast it to Activity to
     * finish the current screen, so it must be an Activity when those methods run.
     */
    private final Context mContext;

    /**
     * Builds the endpoint URLs for provinces, cities, sub-districts, village offices and box
     * prices.
     */
    private final RegionAPI regionAPI = new RegionAPI();
    /**
     * Supplies the payment endpoint used by createTempShipment.
     */
    private final WalletAPI walletAPI = new WalletAPI();
    // One queue for all requests, so its dispatcher threads start once and are not piled up.
    private static RequestQueue requestQueue;

    /**
     * Both arguments are stored as given; nothing is fetched until a method is called.
     */
    public ShipmentPresenter(Context context, ShipmentContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void getCategories(DatabaseReference databaseReference, Spinner spinnerCategories) {
        // Captured by the listener and cleared on each change, so repeated callbacks replace
        // entries instead of adding duplicates.
        ArrayList<String> listCategory = new ArrayList<>();

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    listCategory.clear();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        Category category = dataSnapshot.getValue(Category.class);

                        // Children that cannot be mapped to Category come back null and are
                        // skipped, so the spinner shows fewer entries than the node has.
                        if (category != null) {
                            listCategory.add(category.getName());
                        }

                    }

                    setupGeneralSpinner(spinnerCategories, listCategory);
                } else {
                    // With no categories node at all, the spinner keeps whatever adapter it had
                    // before.
                    mView.message("Empty categories");
                }
            }

            // Cancellation is ignored, so a denied read leaves the spinner empty without any
            // message.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    public void getRegion(Spinner spinnerProvince, Spinner spinnerCity,
                          Spinner spinnerSubDistrict, Spinner spinnerVillageOffice,
                          ProgressBar progressBar, LinearLayout linearShipment) {
        // each call (sender, receiver) keeps its own region lists, and each reply replaces its list
        final ArrayList<RegionResponse> listProvince = new ArrayList<>();
        final ArrayList<RegionResponse> listCity = new ArrayList<>();
        final ArrayList<RegionResponse> listSubDistrict = new ArrayList<>();
        final ArrayList<RegionResponse> listVillageOffice = new ArrayList<>();

        // Hides the form while provinces load; only the province reply and the error handlers show
        // it again.
        setVisibility(progressBar, linearShipment, View.VISIBLE, View.GONE);

        JsonArrayRequest jsonArrayProvince = new JsonArrayRequest(
                Request.Method.GET,
                regionAPI.provinces(),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The form is shown before the list is filled, so an empty or unparseable
                        // reply still shows an empty province spinner.
                        setVisibility(progressBar, linearShipment, View.GONE, View.VISIBLE);

                        // The province list is new per call and filled once, so it is not cleared
                        // first.
                        fillRegionList(response, listProvince);
                        setupSpinner(spinnerProvince, listProvince);
                        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // The position indexes the same list the spinner's names were
                                // built from, in the same order, so position 2 is the third
                                // RegionResponse and its id.
                                int provinceId = listProvince.get(position).getId();

                                JsonArrayRequest jsonArrayCity = new JsonArrayRequest(
                                        Request.Method.GET,
                                        regionAPI.cities(provinceId),
                                        null,
                                        new Response.Listener<JSONArray>() {
                                            @Override
                                            public void onResponse(JSONArray response) {

                                                // Cleared before filling so a new province choice
                                                // replaces the old cities instead of appending to
                                                // them.
                                                listCity.clear();
                                                fillRegionList(response, listCity);
                                                setupSpinner(spinnerCity, listCity);

                                                spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                        // Same indexing rule as for provinces: the spinner's
                                                        // names come from listCity in order.
                                                        int cityId = listCity.get(position).getId();

                                                        JsonArrayRequest jsonArraySubDistrict = new JsonArrayRequest(
                                                                Request.Method.GET,
                                                                regionAPI.subDistricts(cityId),
                                                                null,
                                                                new Response.Listener<JSONArray>() {
                                                                    @Override
                                                                    public void onResponse(JSONArray response) {
                                                                        // Replaces the sub-districts of the previously
                                                                        // chosen city.
                                                                        listSubDistrict.clear();
                                                                        fillRegionList(response, listSubDistrict);
                                                                        setupSpinner(spinnerSubDistrict, listSubDistrict);

                                                                        spinnerSubDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                            @Override
                                                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                                                // The id picked here is the one sent to the
                                                                                // village-office endpoint.
                                                                                int subDistrictId = listSubDistrict.get(position).getId();

                                                                                JsonArrayRequest jsonArrayVillageOffice = new JsonArrayRequest(
                                                                                        Request.Method.GET,
                                                                                        regionAPI.villageOffice(subDistrictId),
                                                                                        null,
                                                                                        new Response.Listener<JSONArray>() {
                                                                                            @Override
                                                                                            public void onResponse(JSONArray response) {
                                                                                                // Replaces the villages of the previously chosen
                                                                                                // sub-district; this is the last level, so no
                                                                                                // listener is attached.
                                                                                                listVillageOffice.clear();
                                                                                                fillRegionList(response, listVillageOffice);
                                                                                                setupSpinner(spinnerVillageOffice, listVillageOffice);

                                                                                            }
                                                                                        },
                                                                                        new Response.ErrorListener() {
                                                                                            @Override
                                                                                            public void onErrorResponse(VolleyError error) {
                                                                                                // Any level's failure shows the same message and
                                                                                                // restores the form, even though deeper levels never
                                                                                                // hid it.
                                                                                                mView.message("Oops, something wrong");
                                                                                                setVisibility(progressBar, linearShipment, View.GONE, View.VISIBLE);
                                                                                            }
                                                                                        }
                                                                                );

                                                                                // Each selection sends a new request; earlier ones
                                                                                // still in flight are not cancelled, so the
                                                                                // later-arriving reply wins.
                                                                                requestFromAPI(jsonArrayVillageOffice);

                                                                            }

                                                                            @Override
                                                                            public void onNothingSelected(AdapterView<?> parent) {

                                                                            }
                                                                        });

                                                                    }
                                                                },
                                                                new Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        mView.message("Oops, something wrong");
                                                                        setVisibility(progressBar, linearShipment, View.GONE, View.VISIBLE);
                                                                    }
                                                                }
                                                        );

                                                        requestFromAPI(jsonArraySubDistrict);
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                });
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                mView.message("Oops, something wrong");
                                                setVisibility(progressBar, linearShipment, View.GONE, View.VISIBLE);
                                            }
                                        }
                                );

                                requestFromAPI(jsonArrayCity);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mView.message("Oops, something wrong");
                        setVisibility(progressBar, linearShipment, View.GONE, View.VISIBLE);
                    }
                }
        );

        // Starts the cascade; nothing below this runs until the province reply arrives.
        requestFromAPI(jsonArrayProvince);
    }

    @Override
    public void getPickupTime(DatabaseReference databaseReference, Spinner spinnerPickupTime) {
        ArrayList<String> listTime = new ArrayList<>();

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    listTime.clear();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        PickupTime pickupTime = dataSnapshot.getValue(PickupTime.class);

                        if (pickupTime != null) {
                            // Produces entries like "08:00 - 11:30"; checkingShipmentForm later
                            // splits this on spaces, so start and end must contain no spaces.
                            listTime.add(pickupTime.getStart() + " - " + pickupTime.getEnd());
                        }
                    }

                    // checkTime edits listTime in place, so it must run before the adapter is
                    // built from the list.
                    checkTime(listTime);

                    setupGeneralSpinner(spinnerPickupTime, listTime);
                } else {
                    // An absent node leaves the spinner as it was.
                    mView.message("Empty pickup time");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    public void createTempShipment(String pin, DatabaseReference databaseReferenceUser,
                                   DatabaseReference databaseReferenceShipment,
                                   String uid, Shipment shipment, String paymentCategoryId, double nominal) {

        if (pin.isEmpty()) {
            mView.message("Form cannot empty");
        } else {
            // A non-cancelable dialog blocks the screen until a response or an error dismisses it.
            ProgressDialog dialog = new ProgressDialog(mContext);

            dialog.setTitle("Loading");
            dialog.setMessage("Wait while loading...");
            dialog.setCancelable(false);
            dialog.show();

            //Encode BASE64
            byte[] data = pin.getBytes();
            // Base64.DEFAULT ends the output with a line break, which the trim below removes
            // before the value is sent.
            byte[] base64 = Base64.encode(data, Base64.DEFAULT);

            //HashMap to JSONObject
            Map<String, String> map = new HashMap<>();

            // The sender phone was filled from the user record in checkingShipmentForm before this
            // screen was opened.
            map.put("phone", shipment.getSender().getPhone());
            map.put("pin", new String(base64).trim());
            // String.valueOf on a double gives a decimal form, so 10000 is sent as "10000.0".
            map.put("nominal", String.valueOf(nominal));
            map.put("category_id", paymentCategoryId);
            map.put("note", shipment.getItem().getNotes());

            JSONObject jsonObject = new JSONObject(map);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    walletAPI.payShipment(),
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            dialog.dismiss();

                            try {
                                // Success is read from the "code" field of the JSON body, not from
                                // the HTTP status.
                                if (response.getInt("code") == 200) {
                                    // The stored key is an eight-digit yyyyMMdd date followed by a
                                    // freshly generated push key; push() here only makes the key,
                                    // and nothing is written at the unprefixed child.
                                    String id = getCurrentDate("yyyyMMdd") + databaseReferenceShipment.push().getKey();

                                    // The id is put on the order before saving so the stored
                                    // record carries its own key, which orderShipment uses to
                                    // build its update path.
                                    shipment.getOrder().setId(id);
                                    // The write is not awaited; navigation below happens whether
                                    // or not it later succeeds.
                                    databaseReferenceShipment.child(id).setValue(shipment);

                                    // The message shown comes from result.status in the reply
                                    // body.
                                    String message = response.getJSONObject("result").getString("status");
                                    mView.message(message);

                                    // The "tag" extra tells the main screen to open its shipment
                                    // section; finishing removes the PIN screen from the back
                                    // stack.
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("tag", "shipment");
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).finish();
                                } else {
                                    mView.message("Oops, something wrong");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mView.message("Oops, something wrong");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();

                            // Only an error carrying a body is reported, and only when that body
                            // is JSON with a string "result"; timeouts and connection failures
                            // close the dialog silently.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                try {
                                    String errorBody = new String(networkResponse.data);

                                    JSONObject jsonObjectError = new JSONObject(errorBody);

                                    String errorMessage = jsonObjectError.getString("result");

                                    mView.message(errorMessage);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return requestHeader();
                }
            };

            requestFromAPI(jsonObjectRequest);
        }
    }

    @Override
    public void loadShipment(DatabaseReference databaseReference, String uid, ArrayList<Shipment> listShipment,
                             RecyclerView recyclerView, TextView textEmpty, ProgressBar progressBar, Button buttonOrder) {
        // The loading state hides the empty text and the order button until the first snapshot
        // arrives.
        textEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        buttonOrder.setVisibility(View.GONE);

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    progressBar.setVisibility(View.GONE);

                    // Cleared on each callback so the list mirrors the current snapshot instead of
                    // accumulating entries.
                    listShipment.clear();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        Shipment shipment = dataSnapshot.getValue(Shipment.class);

                        if (shipment != null) {
                            if (shipment.getCustomer().getId().equals(uid)) {

                                if (shipment.getOrder().getStatus().equals("Pending")) {
                                    // The recycler and order button appear as soon as one matching
                                    // shipment is found.
                                    recyclerView.setVisibility(View.VISIBLE);
                                    listShipment.add(shipment);

                                    buttonOrder.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }

                    // Records exist but none match: show the empty text and hide the order button.
                    if (listShipment.size() == 0) {
                        textEmpty.setVisibility(View.VISIBLE);
                        buttonOrder.setVisibility(View.GONE);
                    }

                    // The list is reversed in place before display, so the caller's list ends up
                    // in reverse snapshot order.
                    setShipmentAdapter(listShipment, recyclerView);
                } else {
                    // No shipments node at all hides every result widget and shows only the empty
                    // text.
                    textEmpty.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    buttonOrder.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void orderShipment(DatabaseReference databaseReference, String uid) {
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        Shipment shipment = dataSnapshot.getValue(Shipment.class);

                        if (shipment != null) {
                            if (shipment.getCustomer().getId().equals(uid) &&
                                    shipment.getOrder().getStatus().equals("Pending")) {

                                Map<String, Object> map = new HashMap<>();
                                // The path is relative to databaseReference and uses the order id
                                // as the child key, which holds because createTempShipment stores
                                // each shipment under its order id.
                                map.put(shipment.getOrder().getId() + "/order/status", "Created");

                                databaseReference.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            // The view intent is restricted to one package;
                                            // resolveActivity returns null when that app is not
                                            // installed, in which case only a message is shown.
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+6280000000000&text=Hello admin, i am already order today"));
                                            intent.setPackage("com.whatsapp");

                                            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                                                mView.message("Please install whatsapp first");
                                            } else {
                                                mContext.startActivity(intent);
                                            }
                                        } else {
                                            // A failed update leaves the status as "Pending", so a
                                            // later call picks it up again.
                                            mView.message("Something wrong");
                                        }

                                    }
                                });

                            }
                        }

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void loadHistory(DatabaseReference databaseReference, String uid, ArrayList<Shipment> listHistory,
                            RecyclerView recyclerView, TextView textEmpty, ProgressBar progressBar, String status) {

        textEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    progressBar.setVisibility(View.GONE);

                    listHistory.clear();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        Shipment shipment = dataSnapshot.getValue(Shipment.class);

                        if (shipment != null) {
                            if (shipment.getCustomer().getId().equals(uid)) {
                                // Calling equals on the argument means a record with no status
                                // simply does not match.
                                if (status.equals(shipment.getOrder().getStatus())) {
                                    listHistory.add(shipment);
                                }
                            }
                        }
                    }

                    // The empty text reflects the filtered count, not whether the node exists.
                    if (listHistory.size() == 0) {
                        textEmpty.setVisibility(View.VISIBLE);
                    } else {
                        textEmpty.setVisibility(View.GONE);
                    }

                    setShipmentAdapter(listHistory, recyclerView);
                } else {
                    textEmpty.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Unlike the other listeners, a cancelled read here is reported to the user.
                mView.message("Something wrong");
            }
        });

    }

    @Override
    public void getDriver(String driverId, TextView textDriverName) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("drivers")
                .child(driverId);

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // getValue returns null when the node is missing, and the text is then left
                // unchanged.
                Driver driver = snapshot.getValue(Driver.class);

                if (driver != null) {
                    // An empty id shows "-", but only when a Driver record was read.
                    if (driverId.equals("")) {
                        textDriverName.setText("-");
                    } else {
                        textDriverName.setText(driver.getName());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void cancelShipment(DatabaseReference databaseReference, String shipmentId, String status) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Wait while loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        databaseReference.child(shipmentId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    mView.message("Shipment Canceled");

                    Intent intent = new Intent(mContext, MainActivity.class);
                    // A "Pending" shipment came from the shipment list; any other status came from
                    // history, so the user returns to the list they started from.
                    if (status.equals("Pending")) {
                        intent.putExtra("tag", "shipment");
                    } else {
                        intent.putExtra("tag", "history");
                    }
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                } else {
                    // On failure the node stays and the current screen stays open.
                    mView.message("Shipment failed to canceled");
                }
            }
        });
    }

    /**
     * Fetches box options and prices for the pickup and destination cities and shows them as "size
     * (type) - price" entries; an empty reply shows the note card instead.
     */
    public void getBox(ProgressBar progressBar, Spinner spinnerBox, String cityPickup, String cityDestination,
                       CardView cardNote, LinearLayout layoutPackage) {
        ArrayList<String> listBox = new ArrayList<>();
        // Indonesian currency formatting typically yields text like "Rp10.000,00", the form
        // checkingShipmentForm parses back into a number.
        Locale localeID = new Locale("in", "id");
        NumberFormat formatter = NumberFormat.getCurrencyInstance(localeID);

        // Both the package layout and the note card are hidden until the reply decides which one
        // to show.
        cardNote.setVisibility(View.GONE);
        layoutPackage.setVisibility(View.GONE);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                regionAPI.ongkir(cityPickup, cityDestination),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The progress bar is hidden on both reply branches; the error
                            // listener only shows a message, so after a network error the progress
                            // bar stays visible.
                            if (response.length() != 0) {
                                progressBar.setVisibility(View.GONE);
                                cardNote.setVisibility(View.GONE);
                                layoutPackage.setVisibility(View.VISIBLE);

                                // A malformed element stops the loop and skips the spinner update,
                                // so nothing partial is shown.
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject jsonObject = response.getJSONObject(i);

                                    double price = jsonObject.getDouble("price");
                                    String type = jsonObject.getString("name");
                                    String size = jsonObject.getString("size");

                                    Box box = new Box(price, size, type);

                                    // An element with price 10000, size "20x11x7" and name "Small"
                                    // becomes "20x11x7 (Small) - Rp10.000,00".
                                    listBox.add(box.getSize() + " (" +
                                            box.getType() + ") - " +
                                            formatter.format(box.getPrice()));
                                }

                                setupGeneralSpinner(spinnerBox, listBox);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                cardNote.setVisibility(View.VISIBLE);
                                layoutPackage.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.message("ERROR TRY");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mView.message("ERROR");
                    }
                }
        );

        requestFromAPI(jsonArrayRequest);
    }

    public void checkingShipmentForm(Shipment shipment, PaymentCategory paymentCategory,
                                     String uid, DatabaseReference databaseReference) {

        databaseReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    User user = dataSnapshot.getValue(User.class);

                    if (user != null) {
                        shipment.getSender().setName(user.getName());
                        shipment.getSender().setPhone(user.getPhoneNumber());

                        // Every item, sender and receiver field must be non-empty and a payment
                        // category chosen; otherwise only a message is shown and nothing is passed
                        // on.
                        if (TextUtils.isEmpty(shipment.getItem().getCategory()) ||
                                TextUtils.isEmpty(shipment.getItem().getBox()) ||
                                TextUtils.isEmpty(shipment.getItem().getName()) ||
                                TextUtils.isEmpty(shipment.getItem().getNotes()) ||

                                TextUtils.isEmpty(shipment.getSender().getName()) ||
                                TextUtils.isEmpty(shipment.getSender().getPhone()) ||
                                TextUtils.isEmpty(shipment.getSender().getProvince()) ||
                                TextUtils.isEmpty(shipment.getSender().getCity()) ||
                                TextUtils.isEmpty(shipment.getSender().getDistrict()) ||
                                TextUtils.isEmpty(shipment.getSender().getVillage()) ||
                                TextUtils.isEmpty(shipment.getSender().getAddress()) ||

                                TextUtils.isEmpty(shipment.getReceiver().getName()) ||
                                TextUtils.isEmpty(shipment.getReceiver().getPhone()) ||
                                TextUtils.isEmpty(shipment.getReceiver().getProvince()) ||
                                TextUtils.isEmpty(shipment.getReceiver().getCity()) ||
                                TextUtils.isEmpty(shipment.getReceiver().getDistrict()) ||
                                TextUtils.isEmpty(shipment.getReceiver().getVillage()) ||
                                TextUtils.isEmpty(shipment.getReceiver().getAddress()) ||
                                paymentCategory == null) {

                            mView.message("Form cannot empty");
                        } else {

                            // Takes the fourth space-separated token of the box text: "20x11x7
                            // (Small) - Rp10.000,00" gives "Rp10.000,00", then dropping "Rp",
                            // ",00" and "." leaves "10000", or 10000.0. This holds only while the
                            // size and type contain no spaces and the price text is one token.
                            double nominal = Double.parseDouble(shipment.getItem().getBox().split(" ")[3]
                                    .replace("Rp", "")
                                    .replace(",00", "")
                                    .replace(".", ""));

                            // "08:00 - 11:30" splits into three tokens, and "08:00 - 11:30
                            // (Tomorrow)" into four, with the suffix last.
                            String[] splitPickup = shipment.getOrder().getPickup().split(" ");

                            // Four tokens means checkTime appended the "(Tomorrow)" suffix; four
                            // tokens without that suffix leave the pickup text untouched.
                            if (splitPickup.length == 4) {
                                if (splitPickup[3].contains("Tomorrow")) {
                                    Calendar calendar = Calendar.getInstance();
                                    // The pattern uses the device's default locale, so month names
                                    // follow the device language.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
                                    calendar.add(Calendar.DATE, 1);
                                    String tomorrow = simpleDateFormat.format(calendar.getTime());

                                    // Gives "<date> 08:00 - <date> 11:30" with tomorrow's date on
                                    // both ends, dropping the suffix.
                                    shipment.getOrder().setPickup(tomorrow + " " + splitPickup[0] + " - " + tomorrow + " " + splitPickup[2]);

                                }
                            } else {
                                // The three-token case is today's window, written in the same form
                                // with today's date.
                                shipment.getOrder().setPickup(getCurrentDate("dd MMMM yyyy") + " " + splitPickup[0] + " - " + getCurrentDate("dd MMMM yyyy") + " " + splitPickup[2]);
                            }

                            // Swaps the display name for its id before the shipment is passed on;
                            // a name without a case stays unchanged.
                            categoryNameToId(shipment.getItem().getCategory(), shipment);

                            Intent intent = new Intent(mContext, PinActivity.class);
                            intent.putExtra("tag", "shipment");
                            intent.putExtra("uid", uid);
                            intent.putExtra("nominal", nominal);
                            intent.putExtra("wallet_phone", shipment.getSender().getPhone());
                            // Putting these objects in extras requires Shipment and
                            // PaymentCategory to be Serializable or Parcelable.
                            intent.putExtra("shipment", shipment);
                            intent.putExtra("payment_category", paymentCategory);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        }

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Fills the sender's name and phone from the user record, requires every address field of both
     * people, and passes both to the package screen.
     */
    public void checkingLocationForm(People sender, People receiver, String uid, DatabaseReference databaseReference) {

        databaseReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    User user = dataSnapshot.getValue(User.class);

                    if (user != null) {
                        // Name and phone are overwritten from the profile, so they are blank only
                        // when the profile itself lacks them.
                        sender.setName(user.getName());
                        sender.setPhone(user.getPhoneNumber());

                        if (TextUtils.isEmpty(sender.getName()) ||
                                TextUtils.isEmpty(sender.getPhone()) ||
                                TextUtils.isEmpty(sender.getProvince()) ||
                                TextUtils.isEmpty(sender.getCity()) ||
                                TextUtils.isEmpty(sender.getDistrict()) ||
                                TextUtils.isEmpty(sender.getVillage()) ||
                                TextUtils.isEmpty(sender.getAddress()) ||
                                TextUtils.isEmpty(receiver.getName()) ||
                                TextUtils.isEmpty(receiver.getPhone()) ||
                                TextUtils.isEmpty(receiver.getProvince()) ||
                                TextUtils.isEmpty(receiver.getCity()) ||
                                TextUtils.isEmpty(receiver.getDistrict()) ||
                                TextUtils.isEmpty(receiver.getVillage()) ||
                                TextUtils.isEmpty(receiver.getAddress())) {

                            mView.message("Form cannot empty");
                        } else {
                            // The package screen receives both people as extras, and the form
                            // screen is finished so Back does not return to it.
                            Intent intent = new Intent(mContext, ShipmentPackageActivity.class);
                            intent.putExtra("sender", sender);
                            intent.putExtra("receiver", receiver);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    /**
     * Appends one RegionResponse per element without clearing; callers that reuse a list clear it
     * first. A parse error keeps the entries read before it.
     */
    private void fillRegionList(JSONArray response, ArrayList<RegionResponse> listRegion) {
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonObject = response.getJSONObject(i);

                int id = jsonObject.getInt("id");
                String regionName = jsonObject.getString("name");

                listRegion.add(new RegionResponse(id, regionName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the names, in list order, so a spinner position maps straight back to an index in
     * listRegion.
     */
    private void setupSpinner(Spinner spinner, ArrayList<RegionResponse> listRegion) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                mContext,
                android.R.layout.simple_list_item_1,
                getRegionName(listRegion)
        );

        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
    }

    /**
     * Copies names in index order, which keeps positions aligned with listRegion.
     */
    private ArrayList<String> getRegionName(ArrayList<RegionResponse> listRegion) {
        ArrayList<String> listName = new ArrayList<>();

        for (int i = 0; i < listRegion.size(); i++) {
            listName.add(listRegion.get(i).getName());
        }

        return listName;
    }

    /**
     * Every HTTP call goes through here; the timeout is set to zero, while the retry count and
     * backoff keep their defaults.
     */
    private void requestFromAPI(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is created once, from the application context, so the static field does not
        // hold on to an Activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Switches between the loading state and the form by setting both views in one call.
     */
    private void setVisibility(ProgressBar progressBar, LinearLayout linearShipment,
                               int progressBarVisibility, int form) {
        progressBar.setVisibility(progressBarVisibility);
        linearShipment.setVisibility(form);
    }

    /**
     * Formats the current time with the given pattern in the default locale; createTempShipment
     * uses "yyyyMMdd" for ids and checkingShipmentForm uses "dd MMMM yyyy" for pickup text.
     */
    public String getCurrentDate(String format) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Reversing in place changes the caller's list order, so the newest-last order of the snapshot
     * is shown newest-first; a new adapter and layout manager are set on every call.
     */
    private void setShipmentAdapter(ArrayList<Shipment> listShipment, RecyclerView recyclerView) {
        Collections.reverse(listShipment);

        ShipmentAdapter shipmentAdapter = new ShipmentAdapter(mContext, listShipment);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(shipmentAdapter);
    }

    /**
     * Shared by categories, pickup times and boxes, with the same item and dropdown layouts as the
     * region spinners.
     */
    private void setupGeneralSpinner(Spinner spinner, ArrayList<String> listData) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                mContext,
                android.R.layout.simple_list_item_1,
                listData
        );

        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
    }

    /**
     * Reorders the pickup list by which of four fixed windows contains the current time and
     * appends "(Tomorrow)" copies; the windows are these constants, not the times read from the
     * database. It reads temp entries up to index 2, so the list needs at least three entries.
     */
    private void checkTime(ArrayList<String> listPickTime) {
        String pickTime0 = "17:31-00:00";
        String pickTime1 = "00:01-11:30";
        String pickTime2 = "11:31-15:00";
        String pickTime3 = "15:01-17:30";

        // An empty list gets only a message and is left empty for the spinner.
        if (listPickTime.size() > 0) {

            // Keeps the original order, since the steps below remove and append entries and need
            // the original ones by index.
            ArrayList<String> temp = new ArrayList<>(listPickTime);

            // At 10:00 with entries A, B, C, D, window 0 is closed, so A moves to the end: B, C,
            // D, A.
            if (!timeChecker(pickTime0)) {

                listPickTime.remove(0);
                listPickTime.add(temp.get(0));
            }

            // Window 1 is open at 10:00, so B and C are appended: B, C, D, A, B, C.
            if (!timeChecker(pickTime1)) {

                listPickTime.remove(0);
            } else {
                listPickTime.add(temp.get(1));
                listPickTime.add(temp.get(2));
            }

            // Window 2 is closed at 10:00: removing index 1 then setting index 0 to C gives C, D,
            // A, B, C.
            if (!timeChecker(pickTime2)) {

                listPickTime.remove(1);
                listPickTime.set(0, temp.get(2));
            } else {
                listPickTime.add(temp.get(2));
            }

            // Window 3 is also closed at 10:00, and the three windows are not all open, so the
            // else branch runs.
            if (!timeChecker(pickTime3)) {
                if (timeChecker(pickTime1) && timeChecker(pickTime2) && timeChecker(pickTime3)) {
                    listPickTime.remove(1);

                } else {
                    // Dropping the head gives D, A, B, C, and three "(Tomorrow)" copies are then
                    // appended, for seven entries.
                    listPickTime.remove(0);
                    for (int i = 0; i < 3; i++) {
                        listPickTime.add(temp.get(i) + " (Tomorrow)");
                    }


                    if ((!timeChecker(pickTime0)) && timeChecker(pickTime1)) {
                        // Each pass removes index 3 while i stays below the shrinking size: at
                        // seven entries four passes run, leaving D, A, B.
                        for (int i = 0; i < listPickTime.size(); i++) {
                            listPickTime.remove(3);
                        }

                    } else if ((!timeChecker(pickTime0)) && timeChecker(pickTime2)) {
                        listPickTime.set(0, temp.get(1));
                        for (int i = 0; i < listPickTime.size(); i++) {
                            listPickTime.remove(2);
                        }

                    } else if ((!timeChecker(pickTime0)) && timeChecker(pickTime3)) {
                        for (int i = 0; i < listPickTime.size(); i++) {
                            listPickTime.remove(1);
                        }

                    }
                }

            }
        } else {
            mView.message("Pick time not available");
        }


    }

    /**
     * Checks whether the current time falls strictly inside a "HH:mm-HH:mm" window on today's
     * date; every call reads the clock afresh.
     */
    private boolean timeChecker(String pickTime) {
        Calendar from = Calendar.getInstance();

        Calendar to = Calendar.getInstance();

        Calendar now = Calendar.getInstance();

        String[] parts = pickTime.split("-");

        String[] fromParts = parts[0].split(":");
        String[] toParts = parts[1].split(":");

        // Only hour and minute are set, so from and to keep the current date, seconds and
        // milliseconds.
        from.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fromParts[0]));
        from.set(Calendar.MINUTE, Integer.parseInt(fromParts[1]));

        to.set(Calendar.HOUR_OF_DAY, Integer.parseInt(toParts[0]));
        to.set(Calendar.MINUTE, Integer.parseInt(toParts[1]));
        // a slot that ends at midnight ends on the next day
        if (!to.after(from)) to.add(Calendar.DATE, 1);
        // For "17:31-00:00" at 20:00, the end moves to the next day's 00:00 and the result is
        // true; at 10:00, now is before 17:31 and the result is false.
        return now.after(from) && now.before(to);
    }

    /**
     * Names must match the category names in the database exactly, spelling included; an unmatched
     * name leaves the item's category unchanged.
     */
    private void categoryNameToId(String categoryName, Shipment shipment) {
        switch (categoryName) {
            case "Sports & Fun":
                shipment.getItem().setCategory("category-1");
                break;
            case "Accecories":
                shipment.getItem().setCategory("category-2");
                break;
            case "Car & Motorcycle Spareparts":
                shipment.getItem().setCategory("category-3");
                break;
            case "Toy & Hobby":
                shipment.getItem().setCategory("category-4");
                break;
            case "Health & Beauty":
                shipment.getItem().setCategory("category-5");
                break;
            case "Electronic & Gadget":
                shipment.getItem().setCategory("category-6");
                break;
            case "Household Appliances":
                shipment.getItem().setCategory("category-7");
                break;
            case "Foods":
                shipment.getItem().setCategory("category-8");
                break;
            case "Others":
                shipment.getItem().setCategory("category-9");
                break;
        }
    }

    /**
     * Writes a fixed description for each known box id; an unknown id leaves the text as it was.
     */
    public void idToBox(String boxId, TextView textBox) {
        switch (boxId) {
            case "box-1":
                textBox.setText("20x11x7 (Small) - 10000");
                break;
            case "box-2":
                textBox.setText("30x20x12 (Large) - 10000");
                break;
            case "box-3":
                textBox.setText("35x30x20 (Large) - 10000");
                break;
            case "box-4":
                textBox.setText("70x50x40 (XLarge) - 10000");
                break;
        }
    }

    /**
     * Reverses categoryNameToId, so the two switches must list the same pairs for a stored id to
     * display its original name.
     */
    public void idToCategoryName(String categoryId, TextView textCategory) {
        switch (categoryId) {
            case "category-1":
                textCategory.setText("Sports & Fun");
                break;
            case "category-2":
                textCategory.setText("Accecories");
                break;
            case "category-3":
                textCategory.setText("Car & Motorcycle Spareparts");
                break;
            case "category-4":
                textCategory.setText("Toy & Hobby");
                break;
            case "category-5":
                textCategory.setText("Health & Beauty");
                break;
            case "category-6":
                textCategory.setText("Electronic & Gadget");
                break;
            case "category-7":
                textCategory.setText("Household Appliances");
                break;
            case "category-8":
                textCategory.setText("Foods");
                break;
            case "category-9":
                textCategory.setText("Others");
                break;
        }
    }

    /**
     * Both values come from string resources, and only the payment request in createTempShipment
     * attaches them.
     */
    private Map<String, String> requestHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("key", mContext.getResources().getString(R.string.key));
        headers.put("Authorization", mContext.getResources().getString(R.string.authorization));
        return headers;
    }
}
