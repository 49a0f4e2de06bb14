/*
 * Drives the wallet screens: it checks form input, sends JSON requests to the wallet service
 * through one shared Volley queue, and turns the replies into view messages, spinner and list
 * adapters, or a move to the next activity. Most public methods build their own request, attach
 * the headers from requestHeaders and hand the request to requestData. The callbacks run later, so
 * any result appears only after the method has returned. The bank and city lists fetched by the
 * loaders are kept in fields and read later by topup and createAccount, so those loaders must
 * succeed first. Several flows cast the context to an Activity and finish it after starting the
 * next screen.
 */
package com.belmetor.getxpress.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belmetor.getxpress.activity.AddNewShipmentActivity;
import com.belmetor.getxpress.activity.LoginActivity;
import com.belmetor.getxpress.activity.MainActivity;
import com.belmetor.getxpress.activity.PinActivity;
import com.belmetor.getxpress.activity.TopupDetailActivity;
import com.belmetor.getxpress.adapter.TransactionAdapter;
import com.belmetor.getxpress.model.ppob.PlnInquiry;
import com.belmetor.getxpress.model.ppob.Product;
import com.belmetor.getxpress.model.shipment.PaymentCategory;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.belmetor.getxpress.model.wallet.Bank;
import com.belmetor.getxpress.model.wallet.City;
import com.belmetor.getxpress.model.wallet.Transaction;
import com.belmetor.getxpress.util.WalletAPI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context must be an Activity for every flow that ends in finish(), because those callbacks
 * cast it. The constructor does not check this.
 */
public class WalletPresenter implements WalletContract.Presenter {
    private final Context mContext;
    private final WalletContract.View mView;
    private final WalletAPI walletAPI;
    /**
     * Filled by getBankList. topup and getSelectedBank read it to map the spinner's selected bank
     * name back to a Bank and its id.
     */
    private final ArrayList<Bank> bankList = new ArrayList<>();
    /**
     * Filled by getPaymentCategory and used as the backing list of that spinner's adapter.
     */
    private final ArrayList<PaymentCategory> paymentCategoryList = new ArrayList<>();
    /**
     * Cities from getCity. createAccount searches this list by name for the city id, so the list
     * stays empty until that request has succeeded.
     */
    private final ArrayList<City> cityList = new ArrayList<>();
    /**
     * Holds one name per city, in the same order as cityList, and feeds the auto-complete
     * suggestions.
     */
    private final ArrayList<String> cityNameList = new ArrayList<>();
    // One queue for all requests, so its dispatcher threads start once and are not piled up.
    private static RequestQueue requestQueue;

    public WalletPresenter(Context context, WalletContract.View view) {
        mContext = context;
        mView = view;
        // WalletAPI supplies the endpoint URL for each request built below.
        walletAPI = new WalletAPI();
    }


    @Override
    public void createAccount(String phone, String name, String pin, String cityName) {
        if (!phone.isEmpty() && !pin.isEmpty() && !cityName.isEmpty()) {
            // 0 means "not found". An id is taken only on an exact, case-sensitive name match, and
            // the loop does not stop early, so if two cities share a name the later one's id is
            // used.
            int cityId = 0;
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getCityName().equals(cityName)) {
                    cityId = cityList.get(i).getCityId();
                }
            }

            // Reached when the text matches no loaded city, which includes the case where getCity
            // has not finished yet.
            if (cityId == 0) {
                mView.message("Oops, please select city from suggestion form");
            } else {
                // The PIN is sent Base64-encoded. Base64.DEFAULT appends a line break, and trim()
                // strips it before the value goes into the body.
                byte[] pinEncode = Base64.encode(pin.getBytes(), Base64.DEFAULT);
                Map<String, String> maps = new HashMap<>();
                maps.put("phone", phone);
                maps.put("name", name);
                maps.put("pin", new String(pinEncode).trim());
                maps.put("city_id", String.valueOf(cityId));
                // Every field, city_id included, goes out as a JSON string because the map holds
                // only strings.
                JSONObject body = new JSONObject(maps);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, walletAPI.createAccount(), body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success depends on the "code" field in the reply body. Any other
                            // value gives the generic message.
                            int code = response.getInt("code");
                            if (code == 200) {
                                //saved wallet phone into firebase
                                Map<String, Object> dataUser = new HashMap<>();
                                dataUser.put("phoneNumber", phone);

                                // The wallet phone is written under users/<uid> in the Realtime
                                // Database only when a Firebase user is signed in. updateChildren
                                // merges, so the node's other children stay. With no signed-in
                                // user, a successful reply leads only to the generic message.
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                if (user != null) {
                                    DatabaseReference dbUser = FirebaseDatabase.getInstance().getReference("users").child(user.getUid());
                                    // The write is started but not awaited. The screen moves to
                                    // login straight after, whatever the outcome of the write.
                                    dbUser.updateChildren(dataUser);

                                    mView.message(response.getString("result"));
                                    // The cast on the following finish() call requires the context
                                    // to be an Activity.
                                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                    ((Activity) mContext).finish();
                                } else {
                                    mView.message("Oops, something wrong");
                                }
                            } else {
                                mView.message("Oops, something wrong");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no reply arrived, for example on a timeout
                        // or with no connection, and then nothing is shown. Otherwise the body's
                        // "result" text is shown, the same path as handleErrorRequestData.
                        NetworkResponse errorResponse = error.networkResponse;
                        if (errorResponse != null && errorResponse.data != null) {
                            try {
                                String resp = new String(errorResponse.data);
                                JSONObject errorData = new JSONObject(resp);
                                String result = errorData.getString("result");
                                mView.message(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // The headers are rebuilt from string resources for each request.
                        return requestHeaders();
                    }
                };
                requestData(request);
            }
        } else {
            mView.message("Form cannot empty");
        }
    }


    @Override
    public void getBankList(Spinner mBank, LinearLayout mLayoutTopup, ProgressBar mProgressBar) {
        mLayoutTopup.setVisibility(View.GONE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, walletAPI.bankList(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        mLayoutTopup.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);

                        JSONArray result = response.getJSONArray("result");
                        // Each entry must carry all six keys. If one is missing, the JSONException
                        // ends the loop, the stack trace is printed and the spinner gets no
                        // adapter.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject data = result.getJSONObject(i);
                            String id = data.getString("id");
                            String bankCode = data.getString("bank_code");
                            String bankName = data.getString("bank_name");
                            String bankType = data.getString("bank_type");
                            String name = data.getString("name");
                            String accountNumber = data.getString("account_number");


                            Bank bank = new Bank(id, accountNumber, name, bankCode, bankName, bankType);
                            bankList.add(bank);
                        }

                        // The spinner shows each Bank through its toString. topup and
                        // getSelectedBank compare that text with getBankName, so a bank is found
                        // only when the two strings are equal.
                        ArrayAdapter<Bank> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, bankList);
                        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        mBank.setAdapter(adapter);
                    } else {
                        mView.message("Oops, something wrong");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse errorResponse = error.networkResponse;
                if (errorResponse != null && errorResponse.data != null) {
                    try {
                        String resp = new String(errorResponse.data);
                        JSONObject errorData = new JSONObject(resp);
                        String result = errorData.getString("result");
                        mView.message(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };
        requestData(request);
    }

    @Override
    public void getTopupAmount(Spinner mAmount) {
        // A new list is built on each call. The reply must be a bare JSON array of objects, each
        // with a "nominal" field.
        final ArrayList<String> topupAmountList = new ArrayList<>();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, walletAPI.topupAmount(), null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject data = response.getJSONObject(i);
                        String nominal = data.getString("nominal");

                        // Each nominal is parsed as a double and formatted as Indonesian currency.
                        // A non-numeric value throws NumberFormatException, which the
                        // JSONException handler below does not catch.
                        Locale local = new Locale("in", "id");
                        NumberFormat formatter = NumberFormat.getCurrencyInstance(local);
                        String money = formatter.format(Double.parseDouble(nominal));
                        topupAmountList.add(money);
                    }

                    // These display strings are what topup later receives as the amount and strips
                    // back to a plain number.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, topupAmountList);
                    adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    mAmount.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure here shows one fixed message. The server's error body is not read.
                mView.message("Error get amount");
            }
        });
        requestData(request);
    }

    @Override
    public void getPaymentCategory(Spinner mPaymentCategory) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, walletAPI.paymentCategory(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray result = response.getJSONArray("result");

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject data = result.getJSONObject(i);

                        String id = data.getString("id");
                        String code = data.getString("code");
                        String name = data.getString("name");

                        PaymentCategory paymentCategory = new PaymentCategory(id, code, name);
                        paymentCategoryList.add(paymentCategory);
                    }

                    //spinner
                    ArrayAdapter<PaymentCategory> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, paymentCategoryList);
                    adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    mPaymentCategory.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorRequestData(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };
        requestData(request);
    }

    @Override
    public void topup(Spinner mBank, String mAmount, EditText mNotes, String phone) {
        if (!mBank.getSelectedItem().toString().isEmpty() && !TextUtils.isEmpty(mAmount)) {
            ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Wait while loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Trace for a spinner value in the form "Rp50.000,00": removing "Rp" gives
            // "50.000,00", removing ",00" gives "50.000", and removing "." gives "50000", which is
            // sent as the nominal.
            String amount = mAmount.replace("Rp", "").replace(",00", "").replace(".", "");

            Map<String, String> maps = new HashMap<>();
            maps.put("phone", phone);
            maps.put("nominal", amount);
            // If no bank name matches, bank_id is left out of the body. If several match, the last
            // one's id is used.
            for (int i = 0; i < bankList.size(); i++) {
                if (bankList.get(i).getBankName().equals(mBank.getSelectedItem().toString())) {
                    maps.put("bank_id", bankList.get(i).getId());
                }
            }
            maps.put("note", mNotes.getText().toString());
            JSONObject body = new JSONObject(maps);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, walletAPI.topup(), body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    try {
                        // The reply must hold a "result" object with top_up_nominal and
                        // expire_date. If either is missing, the catch shows the generic message,
                        // and the dialog is already dismissed by then.
                        JSONObject result = response.getJSONObject("result");
                        Intent intent = new Intent(mContext, TopupDetailActivity.class);
                        // getSelectedBank returns the first Bank whose name matches, or null when
                        // none does, and that value becomes the "topup" extra.
                        intent.putExtra("topup", getSelectedBank(mBank, bankList));
                        intent.putExtra("amount", result.getString("top_up_nominal"));
                        intent.putExtra("expired", result.getString("expire_date"));
                        // The detail screen opens and the current one is finished, which again
                        // needs the context to be an Activity.
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mView.message("Oops, something wrong");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    handleErrorRequestData(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return requestHeaders();
                }
            };
            requestData(request);
        } else {
            mView.message("Form cannot empty");
        }

    }

    @Override
    public void purchasePulsa(String pin, String walletPhone, String phone, String productId, String paymentCategoryId, String notes) {
        if (pin.isEmpty()) {
            mView.message("Form cannot empty");
        } else {
            ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Wait while loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            byte[] pinEncode = Base64.encode(pin.getBytes(), Base64.DEFAULT);

            Map<String, String> maps = new HashMap<>();
            maps.put("phone", walletPhone);
            // The wallet's own number goes under phone, and the number being topped up goes under
            // msisdn.
            maps.put("msisdn", phone);
            maps.put("pin", new String(pinEncode).trim());
            maps.put("product_id", productId);
            maps.put("category_id", paymentCategoryId);
            maps.put("note", notes);
            JSONObject body = new JSONObject(maps);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, walletAPI.payPulsa(), body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();

                    try {
                        int code = response.getInt("code");
                        // On a code of 200 the result's status text is shown and the app returns
                        // to MainActivity, finishing this screen.
                        if (code == 200) {
                            JSONObject result = response.getJSONObject("result");
                            String status = result.getString("status");
                            mView.message(status);
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((Activity) mContext).finish();
                        } else {
                            mView.message("Oops, something wrong");
                        }
                    } catch (JSONException e) {
                        //error responses
                        try {
                            // Reached when the reply has no int "code" or no "result" object, for
                            // example when "result" is a plain message string. Then that string is
                            // shown. If it is missing too, only a stack trace is printed.
                            String result = response.getString("result");
                            mView.message(result);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed before the shared error handling, so it closes
                    // whether or not a message can be shown.
                    progressDialog.dismiss();
                    handleErrorRequestData(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return requestHeaders();
                }
            };
            requestData(request);
        }
    }

    @Override
    public void purchasePln(String pin, String walletPhone, String ref, String trx, String paymentCategoryId, String notes) {
        if (pin.isEmpty()) {
            mView.message("Form cannot empty");
        } else {
            ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Wait while loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The PIN is encoded and trimmed in the same way as in createAccount.
            byte[] pinEncode = Base64.encode(pin.getBytes(), Base64.DEFAULT);

            Map<String, String> maps = new HashMap<>();
            maps.put("phone", walletPhone);
            maps.put("pin", new String(pinEncode).trim());
            maps.put("ref_id", ref);
            maps.put("trx_id", trx);
            maps.put("category_id", paymentCategoryId);
            maps.put("note", notes);
            JSONObject body = new JSONObject(maps);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, walletAPI.payPln(), body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();

                    try {
                        int code = response.getInt("code");
                        if (code == 200) {
                            JSONObject result = response.getJSONObject("result");
                            String status = result.getString("status");
                            mView.message(status);
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((Activity) mContext).finish();
                        } else {
                            mView.message("Oops, something wrong");
                        }
                    } catch (JSONException e) {
                        //error responses
                        try {
                            // This is the same fallback as in purchasePulsa: a plain "result"
                            // string is shown when the expected structure is missing.
                            String result = response.getString("result");
                            mView.message(result);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    handleErrorRequestData(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return requestHeaders();
                }
            };
            requestData(request);
        }
    }

    @Override
    public void transactionHistory(String phone, ArrayList<Transaction> listTransaction, RecyclerView mRecyclerView, TextView mEmptyView, ProgressBar mProgressBar) {
        // The list and the empty view are hidden while the request runs.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, walletAPI.transactionHistory(phone), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The progress bar is hidden and the list shown before the code is read. A
                    // reply with a code other than 200 therefore leaves the list visible with no
                    // new adapter and no message.
                    mProgressBar.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONObject result = response.getJSONObject("result");
                        JSONArray transactions = result.getJSONArray("transaction_list");
                        for (int i = 0; i < transactions.length(); i++) {
                            JSONObject data = transactions.getJSONObject(i);

                            // trx_id is read as an int and nominal as a double. A missing or
                            // non-numeric value throws and drops the whole list.
                            int trxId = data.getInt("trx_id");
                            String date = data.getString("date");
                            String category = data.getString("kategori");
                            String type = data.getString("type");
                            double nominal = data.getDouble("nominal");
                            String status = data.getString("status");

                            Transaction transaction = new Transaction();
                            //check if bank is exists
                            if (data.has("bank_info") && !data.isNull("bank_info")) {
                                JSONObject bankInfo = data.getJSONObject("bank_info");
                                String id = bankInfo.getString("id");
                                String accountNumber = bankInfo.getString("account_number");
                                String name = bankInfo.getString("name");
                                String bankCode = bankInfo.getString("bank_code");
                                String bankName = bankInfo.getString("bank_name");
                                String bankType = bankInfo.getString("bank_type");
                                Bank bank = new Bank(id, accountNumber, name, bankCode, bankName, bankType);
                                transaction.setBank(bank);
                            }

                            //check if product is exists
                            if (data.has("product_info") && !data.isNull("product_info")) {
                                JSONObject productInfo = data.getJSONObject("product_info");
                                String productCode = productInfo.getString("code");
                                String name = productInfo.getString("name");
                                String productType = productInfo.getString("type");
                                Product product = new Product(productCode, name, productType);

                                transaction.setProduct(product);
                            }

                            transaction.setId(trxId);
                            transaction.setDate(date);
                            transaction.setCategory(category);
                            transaction.setType(type);
                            transaction.setNominal(nominal);
                            transaction.setStatus(status);
                            // Entries are appended to the caller's list, and nothing is cleared
                            // first.
                            listTransaction.add(transaction);
                        }
                        // setTransactionAdapter reverses the list in place, so the server order
                        // [1, 2, 3] is shown as 3, 2, 1 and the caller's list keeps that reversed
                        // order.
                        setTransactionAdapter(listTransaction, mRecyclerView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the empty view shows the server's "result" text when a body exists.
                // Otherwise it keeps whatever text it already had.
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);

                NetworkResponse errorResponse = error.networkResponse;
                if (errorResponse != null && errorResponse.data != null) {
                    try {
                        String resp = new String(errorResponse.data);
                        JSONObject errorData = new JSONObject(resp);
                        String result = errorData.getString("result");
                        mEmptyView.setText(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };
        requestData(request);
    }

    @Override
    public void checkingBalanceAndShipment(String phone, ArrayList<Shipment> listShipment) {
        JsonObjectRequest balanceRequest = new JsonObjectRequest(Request.Method.GET, walletAPI.balance(phone), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONObject objectBalance = response.getJSONObject("result");
                        double balance = objectBalance.getDouble("balance");

                        // The count check runs first: with 5 or more shipments the order is
                        // refused whatever the balance. Otherwise a balance below 10000 is
                        // refused. For example, 4 shipments and a balance of 9500 give the top-up
                        // toast, while 4 shipments and 10000 open AddNewShipmentActivity. A code
                        // other than 200 does nothing.
                        if (listShipment.size() >= 5) {
                            Toast.makeText(mContext, "Cannot order shipment again", Toast.LENGTH_SHORT).show();
                        } else if (balance < 10000) {
                            Toast.makeText(mContext, "Your balance not enough. Topup first", Toast.LENGTH_SHORT).show();
                        } else {
                            // The current screen is not finished here, so going back returns to
                            // it.
                            mContext.startActivity(new Intent(mContext, AddNewShipmentActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorRequestData(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };
        requestData(balanceRequest);
    }

    @Override
    public void getCity(AutoCompleteTextView autoCompleteTextView) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, walletAPI.userCity(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONArray result = response.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject data = result.getJSONObject(i);

                            // The int id read here is what createAccount later looks up by name
                            // and sends as city_id.
                            int cityId = data.getInt("id");
                            String cityName = data.getString("name");
                            int provinceId = data.getInt("province_id");
                            String provinceName = data.getString("province_name");

                            City city = new City(cityId, cityName, provinceId, provinceName);
                            cityNameList.add(city.getCityName());
                            cityList.add(city);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, cityNameList);
                        // A threshold of 1 makes suggestions appear from the first typed
                        // character.
                        autoCompleteTextView.setThreshold(1);
                        autoCompleteTextView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorRequestData(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };
        requestData(request);
    }

    /**
     * Shared failure path. It shows the server's "result" string only when a reply body exists and
     * parses as JSON with that key. In every other case it prints a stack trace at most and shows
     * nothing.
     */
    private void handleErrorRequestData(VolleyError error) {
        NetworkResponse errorResponse = error.networkResponse;
        if (errorResponse != null && errorResponse.data != null) {
            try {
                // The body bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String resp = new String(errorResponse.data);
                JSONObject errorData = new JSONObject(resp);
                String result = errorData.getString("result");
                mView.message(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkingPulsaForm(String walletPhone, String phone, String operator, int productId, PaymentCategory paymentCategory, String notes) {
        // Wallet phone, target phone, operator, a product id other than 0 and a payment category
        // are all required. Operator is only checked and is not passed on.
        if (walletPhone.isEmpty() || phone.isEmpty() || operator.isEmpty() || productId == 0 || paymentCategory == null) {
            mView.message("Form cannot empty");
        } else {
            Intent intent = new Intent(mContext, PinActivity.class);
            // plnToPinActivity opens the same screen with the tag "pln", so this tag is what tells
            // the two sets of extras apart.
            intent.putExtra("tag", "pulsa_data");
            intent.putExtra("wallet_phone", walletPhone);
            intent.putExtra("phone", phone);
            // The product id becomes a string, matching the String productId that purchasePulsa
            // sends.
            intent.putExtra("product_id", String.valueOf(productId));
            intent.putExtra("payment_category", paymentCategory);
            intent.putExtra("notes", notes);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }

    public void plnToPinActivity(String walletPhone, PaymentCategory paymentCategory, PlnInquiry inquiry, String notes) {
        // Nothing is validated here. The payment category and the PLN inquiry are passed whole as
        // extras, and the current screen is finished after the PIN screen starts.
        Intent intent = new Intent(mContext, PinActivity.class);
        intent.putExtra("tag", "pln");
        intent.putExtra("wallet_phone", walletPhone);
        intent.putExtra("payment_category", paymentCategory);
        intent.putExtra("inquiry", inquiry);
        intent.putExtra("notes", notes);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    private Bank getSelectedBank(Spinner mBank, ArrayList<Bank> listBank) {
        // A linear search that returns the first bank whose name equals the spinner text. The id
        // loop in topup keeps the last match instead. Returns null when nothing matches.
        for (int i = 0; i < listBank.size(); i++) {
            if (mBank.getSelectedItem().toString().equals(listBank.get(i).getBankName())) {
                return listBank.get(i);
            }
        }
        return null;
    }

    private void requestData(Request<?> request) {
        // Each request gets an initial timeout of 0 with Volley's default retry count and backoff
        // multiplier, and this is set before the request is queued.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created on first use from the application context, so the static field
        // holds no reference to an Activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        requestQueue.add(request);
    }

    private Map<String, String> requestHeaders() {
        // A new map is built for each call, with the key and Authorization values read from string
        // resources.
        Map<String, String> map = new HashMap<>();
        map.put("key", mContext.getResources().getString(R.string.key));
        map.put("Authorization", mContext.getResources().getString(R.string.authorization));
        return map;
    }

    private void setTransactionAdapter(ArrayList<Transaction> listTransaction, RecyclerView mRecyclerView) {
        // Reverses the caller's list in place. A new layout manager and a new adapter are set on
        // each call.
        Collections.reverse(listTransaction);
        TransactionAdapter adapter = new TransactionAdapter(mContext, listTransaction);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
    }
}
