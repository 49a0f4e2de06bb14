/*
 * Fetches operator and product lists from the PpobAPI endpoints with Volley, fills the given
 * spinners and shows the chosen product's price, and sends a PLN inquiry that opens
 * PlnDetailActivity. Both product loads write into the shared productList, which productId and
 * requestPlnInquiry search by product name. Every request goes through requestData, which sets the
 * retry policy and the shared queue, and adds the headers from requestHeaders. Server error bodies
 * are passed to the view as messages by handleErrorRequestData.
 */
package com.belmetor.getxpress.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.belmetor.getxpress.R;
import com.belmetor.getxpress.activity.PlnDetailActivity;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.model.ppob.Operator;
import com.belmetor.getxpress.model.ppob.PlnInquiry;
import com.belmetor.getxpress.model.ppob.Product;
import com.belmetor.getxpress.model.shipment.PaymentCategory;
import com.belmetor.getxpress.util.PpobAPI;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PpobPresenter implements PpobContract.Presenter {

    private final Context mContext;
    private final PpobContract.View mView;
    /**
     * Builds every endpoint URL used here: operator, product, PLN prepaid product and PLN inquiry.
     */
    private final PpobAPI ppobAPI;

    /**
     * Filled in the same loop as the operator spinner's names, so a spinner position is used
     * directly as an index here.
     */
    private final ArrayList<Operator> operatorList = new ArrayList<>();
    /**
     * Cleared whenever an operator is picked; the PLN load appends to it. Name lookups in
     * productId and requestPlnInquiry read whatever it holds at that moment.
     */
    private final ArrayList<Product> productList = new ArrayList<>();
    // One queue for all requests, so its dispatcher threads start once and are not piled up.
    private static RequestQueue requestQueue;

    public PpobPresenter(Context context, PpobContract.View view) {
        mContext = context;
        mView = view;
        ppobAPI = new PpobAPI();
    }

    @Override
    public void getOperatorAndProduct(final Spinner mOperator, final Spinner mProduct, final ProgressBar mProgressBar, final LinearLayout mLayoutPulsa, final TextView mTotal, final String wantToBuy) {
        // The form stays hidden until the operator response arrives, and the response handler
        // shows it whatever code comes back.
        mLayoutPulsa.setVisibility(View.GONE);
        final ArrayList<String> listOperatorName = new ArrayList<>();
        JsonObjectRequest operatorData = new JsonObjectRequest(Request.Method.GET, ppobAPI.operator(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mProgressBar.setVisibility(View.GONE);
                            mLayoutPulsa.setVisibility(View.VISIBLE);

                            // Only code 200 fills the spinners; any other code leaves them empty
                            // and sends no message.
                            int code = response.getInt("code");

                            if (code == 200) {
                                JSONArray array = response.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject data = array.getJSONObject(i);

                                    int id = data.getInt("id");
                                    String name = data.getString("name");

                                    Operator operator = new Operator(id, name);

                                    operatorList.add(operator);
                                    listOperatorName.add(operator.getName());
                                }

                                // Setting the adapter lets the spinner report its first item as
                                // selected, which normally fires the listener below, so products
                                // for the first operator load without a tap.
                                setupSpinner(mOperator, listOperatorName);
                                mOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        // clear product array list
                                        productList.clear();

                                        // position indexes operatorList because both lists were
                                        // filled in the same order.
                                        int operator_id = operatorList.get(position).getId();
                                        final ArrayList<String> listProductName = new ArrayList<>();

                                        // Each operator change sends a new product request built
                                        // from the operator id and wantToBuy; names are collected
                                        // in a fresh list for this response only.
                                        JsonObjectRequest productData = new JsonObjectRequest(Request.Method.GET, ppobAPI.product(operator_id, wantToBuy), null,
                                                new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            JSONArray productArray = response.getJSONArray("result");
                                                            for (int j = 0; j < productArray.length(); j++) {
                                                                JSONObject jsonObject = productArray.getJSONObject(j);

                                                                int product_id = jsonObject.getInt("id");
                                                                String product_code = jsonObject.getString("product_code");
                                                                String product_name = jsonObject.getString("name");
                                                                String product_type = jsonObject.getString("type");
                                                                int category_id = jsonObject.getInt("category_id");
                                                                double price = jsonObject.getDouble("price");

                                                                Product product = new Product(product_id, product_code, product_name, product_type, category_id, price);

                                                                productList.add(product);
                                                                listProductName.add(product.getName());
                                                            }

                                                            // Replacing the adapter resets the product spinner,
                                                            // whose first selection then shows that product's
                                                            // price through the listener below.
                                                            setupSpinner(mProduct, listProductName);
                                                            mProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                                                    // Reads the id at the spinner position, then the
                                                                    // loop finds the product with that id and shows its
                                                                    // price; with ids 7, 9, 12 and position 1, id 9
                                                                    // matches index 1 and its price is formatted as
                                                                    // rupiah into mTotal.
                                                                    int id = productList.get(position).getId();

                                                                    Locale local = new Locale("in", "id");
                                                                    NumberFormat formatter = NumberFormat.getCurrencyInstance(local);

                                                                    for (int i = 0; i < productList.size(); i++) {
                                                                        if (id == productList.get(i).getId()) {
                                                                            mTotal.setText(formatter.format(productList.get(i).getPrice()));
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                }
                                                            });
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // On a failed product request the message is shown,
                                                        // the product spinner is emptied and the total goes
                                                        // back to the placeholder string, so no price from
                                                        // the last operator is left showing.
                                                        handleErrorRequestData(error);

                                                        listProductName.clear();
                                                        mTotal.setText(mContext.getResources().getString(R.string.home_credit_example));
                                                        setupSpinner(mProduct, listProductName);
                                                    }
                                                }
                                        ) {
                                            @Override
                                            public Map<String, String> getHeaders() {
                                                // Product requests carry the same headers as every
                                                // other request here.
                                                return requestHeaders();
                                            }
                                        };

                                        requestData(productData);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleErrorRequestData(error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };

        requestData(operatorData);
    }

    @Override
    public void getPlnPrepaidProduct(final ProgressBar mProgressBar, final LinearLayout mLayoutPln, Spinner mType, final TextView mTextProduct, final Spinner mProduct) {
        // The form is hidden until the product response arrives. The type spinner lists PREPAID
        // first and POSTPAID second, and choosing index 1 hides the product label and spinner
        // because a postpaid inquiry sends no product.
        mLayoutPln.setVisibility(View.GONE);
        ArrayList<String> listType = new ArrayList<>();
        listType.add("PREPAID");
        listType.add("POSTPAID");
        setupSpinner(mType, listType);
        mType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 1) {
                    mTextProduct.setVisibility(View.GONE);
                    mProduct.setVisibility(View.GONE);
                } else {
                    mTextProduct.setVisibility(View.VISIBLE);
                    mProduct.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final ArrayList<String> listProductName = new ArrayList<>();

        JsonObjectRequest plnPrepaidProduct = new JsonObjectRequest(Request.Method.GET, ppobAPI.plnPrepaidProduct(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is hidden and the form shown before the code is
                        // checked, so a non-200 or unparsable response still shows the form, with
                        // an empty product spinner.
                        mProgressBar.setVisibility(View.GONE);
                        mLayoutPln.setVisibility(View.VISIBLE);
                        try {
                            int code = response.getInt("code");
                            if (code == 200) {
                                JSONArray array = response.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject productData = array.getJSONObject(i);

                                    int product_id = productData.getInt("id");
                                    String product_code = productData.getString("product_code");
                                    String product_name = productData.getString("name");
                                    String product_type = productData.getString("type");
                                    int category_id = productData.getInt("category_id");
                                    double price = productData.getDouble("price");

                                    Product product = new Product(product_id, product_code, product_name, product_type, category_id, price);

                                    // These entries go into the shared productList, which
                                    // requestPlnInquiry later searches by the selected name to
                                    // find the product id.
                                    productList.add(product);
                                    listProductName.add(product.getName());
                                }

                                setupSpinner(mProduct, listProductName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleErrorRequestData(error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };

        requestData(plnPrepaidProduct);
    }

    /**
     * Single entry point for sending, so every request gets the same retry policy and the single
     * shared queue.
     */
    private void requestData(JsonObjectRequest objectRequest) {
        // Timeout 0 with Volley's default retry count and backoff multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue for all requests; the application context keeps the queue from holding the
        // activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        requestQueue.add(objectRequest);
    }

    /**
     * Only responses that have a body are reported, and that body must be JSON with a "result"
     * string. A timeout or missing connection leaves networkResponse null, so nothing is shown. A
     * body that is not JSON is only logged.
     */
    private void handleErrorRequestData(VolleyError error) {
        NetworkResponse errorResponse = error.networkResponse;
        if (errorResponse != null && errorResponse.data != null) {
            try {
                // Decodes the bytes with the platform default charset before parsing.
                String jsonError = new String(errorResponse.data);
                JSONObject jsonObject = new JSONObject(jsonError);
                String result = jsonObject.getString("result");

                mView.message(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call installs a new adapter, so the spinner's previous items and selection are
     * replaced.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, list);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
    }

    /**
     * Built freshly for each request from string resources, giving every call the same "key" and
     * "Authorization" headers.
     */
    private Map<String, String> requestHeaders() {
        Map<String, String> maps = new HashMap<>();
        maps.put("key", mContext.getResources().getString(R.string.key));
        maps.put("Authorization", mContext.getResources().getString(R.string.authorization));
        return maps;
    }

    /**
     * Returns the id of the product whose name equals the selected item's text. It returns 0 when
     * nothing is selected or no name matches, and the last match wins if names repeat; with
     * selected "A" and products (3,"A"),(5,"A") it returns 5.
     */
    public int productId(Spinner mProduct) {
        int id = 0;
        if (mProduct.getSelectedItem() != null) {
            // loop product array list and get id by name
            for (int i = 0; i < productList.size(); i++) {
                if (productList.get(i).getName().equals(mProduct.getSelectedItem().toString())) {
                    id = productList.get(i).getId();
                }
            }
        }
        return id;
    }

    /**
     * Checks the PLN form before any request. The inputs, type, payment category and notes must
     * all be present; a missing one shows "Form cannot empty" and nothing is sent. A product name
     * is required only for PREPAID, and every other type is sent with an empty product.
     */
    public void checkingPlnForm(String inputId,
                                String type,
                                String prepaidProduct,
                                PaymentCategory paymentCategory,
                                String mNotes, User user) {
        if (TextUtils.isEmpty(inputId) || TextUtils.isEmpty(type) || paymentCategory == null || TextUtils.isEmpty(mNotes)) {
            mView.message("Form cannot empty");
        } else {
            // check the type
            if (type.equals("PREPAID")) {
                if (TextUtils.isEmpty(prepaidProduct)) {
                    mView.message("Form cannot empty");
                } else {
                    requestPlnInquiry(inputId, type, prepaidProduct, paymentCategory, mNotes, user);
                }
            } else {
                requestPlnInquiry(inputId, type, "", paymentCategory, mNotes, user);
            }
        }
    }

    private void requestPlnInquiry(final String inputId,
                                   final String type,
                                   final String prepaidProduct,
                                   final PaymentCategory paymentCategory,
                                   final String notes,
                                   final User user) {
        // The dialog cannot be cancelled by the user and is dismissed at the start of both the
        // success and error callbacks.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Wait while loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> maps = new HashMap<>();
        maps.put("subscriber_id", inputId);
        // The API receives the type in lower case, so "PREPAID" is sent as "prepaid".
        maps.put("type", type.toLowerCase());
        if (type.equals("PREPAID")) {
            // Unlike productId, the loop stops at the first name match. If nothing matches, the id
            // stays 0 and "0" is still sent.
            int id = 0;
            for (int i = 0; i < productList.size(); i++) {
                if (prepaidProduct.equals(productList.get(i).getName())) {
                    id = productList.get(i).getId();
                    break;
                }
            }
            // The map holds strings only, so the id is sent as text: product 12 becomes
            // "product_id":"12".
            maps.put("product_id", id + "");
        }
        // The body is the JSON form of the map, built only from the fields put above, so POSTPAID
        // requests carry no product_id.
        JSONObject objectData = new JSONObject(maps);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ppobAPI.plnInquiry(), objectData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        try {
                            int code = response.getInt("code");

                            // A non-200 code only dismisses the dialog; the user stays on the form
                            // with no message.
                            if (code == 200) {
                                JSONObject result = response.getJSONObject("result");

                                String action = result.getString("action");
                                String refId = result.getString("ref_id");
                                String trxId = result.getString("trx_id");
                                String subscriberId = result.getString("subscriber_id");
                                String name = result.getString("name");
                                String adminFee = result.getString("admin_fee");
                                String total = result.getString("totay_bayar");

                                PlnInquiry inquiry;
                                // The result fields depend on the type sent: PREPAID responses
                                // carry "denom", and the other type needs "sn", "tagihan_pln",
                                // "jml_tagihan" and "periode". If one of them is missing, the
                                // parse falls to the catch below.
                                if (type.equals("PREPAID")) {
                                    String denom = result.getString("denom");

                                    inquiry = new PlnInquiry(action, refId, trxId, subscriberId, name, adminFee, total, denom);
                                } else {
                                    String sn = result.getString("sn");
                                    String tagihanPln = result.getString("tagihan_pln");
                                    String jmlTagihan = result.getString("jml_tagihan");
                                    String periode = result.getString("periode");

                                    inquiry = new PlnInquiry(action, refId, trxId, subscriberId, name, adminFee, total, sn, tagihanPln, jmlTagihan, periode);
                                }

                                // Everything the detail screen needs travels as extras: the
                                // inquiry, the type, the payment category, the notes and the user.
                                // Finishing this screen afterwards requires mContext to be an
                                // Activity.
                                Intent intent = new Intent(mContext, PlnDetailActivity.class);
                                intent.putExtra("inquiry", inquiry);
                                intent.putExtra("type", type);
                                intent.putExtra("payment_category", paymentCategory);
                                intent.putExtra("notes", notes);
                                intent.putExtra("user", user);
                                mContext.startActivity(intent);

                                ((Activity) mContext).finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing or mistyped field in a 200 response ends here with a
                            // generic message instead of opening the detail screen.
                            mView.message("Oops, something wrong");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first so the dialog does not stay up when
                        // handleErrorRequestData shows nothing, for example on a timeout.
                        progressDialog.dismiss();
                        handleErrorRequestData(error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // The inquiry POST sends the same headers as the GET requests.
                return requestHeaders();
            }
        };

        requestData(jsonObjectRequest);
    }
}
