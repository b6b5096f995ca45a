/*
 * Shows an order summary built from the cart JSON kept in the session, works out the payable
 * total, and sends the order to a server as an HTTP GET before choosing a payment path. onCreate
 * wires the views in initUI, reads coupon and address extras, and fills labels in setData.
 * ccalculateTotal then derives the subtotal, charges, taxes and grand total; setData must run
 * first because it parses the discount that ccalculateTotal subtracts. Placing an order builds a
 * query string and runs orderService in the background. On success it opens an OTP dialog, starts
 * the PayTM screen, or loads a payment URL in a hidden WebView (cod) or in WebViewOnlinePayment.
 * The OTP tasks reuse mOrderId, mType and mPaymentType, which the order response sets.
 */
package com.pelralin.eatz.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.OrderConfirmationAdapter;
import com.pelralin.eatz.android.classes.CartItem;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmationActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager llm;
    private TextView mOrderAmount;
    private TextView del;
    private TextView delchg;
    private TextView serviceChgVal;
    private TextView tax;
    private TextView subtot;
    private TextView mServiceChargeVal;
    private TextView mTotal;
    private Context mContext;
    /**
     * Rounded sum of subtotal, delivery charge, tax and both service amounts from ccalculateTotal,
     * taken before any coupon discount is subtracted.
     */
    int grandTotal;
    private TextView mTxt_restaurant_name;
    private TextView mTxt_restaurant_location;
    private TextView mTxt_order_type_value;
    private TextView mTxt_delivery_to;
    private TextView mDeliveryTo;
    private TextView mTxt_payment_type_value;
    private TextView mTxt_delivery_address;
    private SessionManager mSession;
    private RelativeLayout delivery_charges_ll;
    private RelativeLayout service_charges_ll;
    private String mLocation;
    private String mUserLocation;
    private TextView mPlaceOrder;
    private WebView webView;
    private String mCartCount;
    private TextView mCartCountTv;
    private String mSubTotalStr;
    /**
     * Set from the order response and reused by the OTP requests, the payment URL and the screens
     * started afterwards, so it is only meaningful after a successful order call.
     */
    private int mOrderId;
    private String mType;
    private String mPaymentType;
    private TextView mDeliveryCharge;
    private TextView mVatTax;
    private TextView mServiceTax;
    private String mApartNoFromMap;
    private String mLandMark;
    /**
     * Request code passed to requestPermissions when READ_SMS is not yet granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS = 123;
    private ImageView mImgBack;
    private TextView mTxtTitle;
    private int mSavedAddressId;
    private int mIsCheckedSaveAddress;
    private int msaveAddressType;
    private LinearLayout coupon_discount_ll;
    private LinearLayout coupon_final_sub_total_ll;
    private TextView coupon_discount;
    private TextView coupon_final_sub_total;
    private TextView mSubTotal;
    /**
     * Holds the venue id that ccalculateTotal removes from the session when the cart is empty, so
     * it can be written back on a later run that finds items again.
     */
    private String orderVenueId;
    /**
     * Parsed in setData; it stays 0 when DISCOUNT_AMOUNT is absent or not a whole number, and 0
     * turns off every discount subtraction in ccalculateTotal.
     */
    private int discountAmtInt;
    /**
     * The coupon fields default to an empty string so placeOrder appends empty values instead of
     * the text null when the intent carries no coupon.
     */
    private String mCouponId = "";
    private String mCouponCode = "";
    private String discountAmt = "";
    private String discountType = "";
    private String mSpecialInstuctions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        mContext = this;
        mSession = new SessionManager(this);
        initUI();
        // Cleared before the extras are read so coupon values stored by an earlier visit do not
        // survive when this intent carries none; they are stored again just below only if present.
        mSession.removeVal("COUPON_CODE_FROM_ORDER_CONFIRM");
        mSession.removeVal("COUPON_DISCOUNT_AMOUNT_FROM_ORDER_CONFIRM");
        Intent intent = getIntent();
        if(intent!=null){
            mUserLocation= intent.getStringExtra("LocationAddress");
            mLocation = intent.getStringExtra("LOCATION");
            mApartNoFromMap = intent.getStringExtra("APARTNO");
            mLandMark = intent.getStringExtra("LANDMARK");
            // Each coupon extra replaces its empty default only when the intent actually carries
            // it.
            if(intent.getStringExtra("COUPON_ID")!=null)
                mCouponId = intent.getStringExtra("COUPON_ID");
            if(intent.getStringExtra("COUPON_CODE")!=null){
                mCouponCode = intent.getStringExtra("COUPON_CODE");
                mSession.storeVal("COUPON_CODE_FROM_ORDER_CONFIRM", mCouponCode);
            }
            if(intent.getStringExtra("DISCOUNT_AMOUNT")!=null){
                discountAmt = intent.getStringExtra("DISCOUNT_AMOUNT");
                mSession.storeVal("COUPON_DISCOUNT_AMOUNT_FROM_ORDER_CONFIRM", discountAmt);
            }
            if(intent.getStringExtra("DISCOUNT_TYPE")!=null)
                discountType = intent.getStringExtra("DISCOUNT_TYPE");
            mSubTotalStr = intent.getStringExtra("SUB_TOTAL");
            mCartCount = intent.getStringExtra("CART_COUNT");
            mSpecialInstuctions = intent.getStringExtra("SPECIAL_INSTRUCTIONS");
            // Missing int extras fall back to 0, and that 0 is sent unchanged in the order
            // request.
            mSavedAddressId = intent.getIntExtra("SAVED_ADDRESS_ID",0);
            mIsCheckedSaveAddress = intent.getIntExtra("IS_CHECKED_SAVE_ADDRESS",0);
            msaveAddressType = intent.getIntExtra("SAVE_ADDRESS_TYPE",0);
            Utility.printLog("mUserLocation", "Loc" + mUserLocation+","+mSubTotalStr+","+mCartCount);
        }
        // setData must come before ccalculateTotal because it fills discountAmtInt, which the
        // total calculation subtracts at the end.
        setData();
        ccalculateTotal();
        // Removed here so the value exists only after a successful order response stores it in
        // orderService.
        mSession.removeVal("SUB_TOTAL_FOR_ORDER_SUCC");
        Utility.getGoogleAnalyticsTracker(this);
    }

    /**
     * Runs before the intent extras are read, so the cart list here comes only from the session
     * cart_items value.
     */
    private void initUI() {
        mRecyclerView = (RecyclerView) findViewById(R.id.listing);
        mRecyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mTotal = (TextView) findViewById(R.id.total);
        webView = (WebView) findViewById(R.id.payment_webview1);
        mServiceChargeVal = (TextView) findViewById(R.id.service_charge_val);
        mPlaceOrder = (TextView) findViewById(R.id.next);
        mTxtTitle = (TextView)findViewById(R.id.txt_title);
        Utility.setTypefaceToTextView(mContext,mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        mTxt_restaurant_name = (TextView) findViewById(R.id.txt_restaurant_name);
        mTxt_restaurant_location = (TextView) findViewById(R.id.txt_restaurant_location);
        mTxt_order_type_value = (TextView)findViewById(R.id.txt_order_type_value);
        mTxt_delivery_to = (TextView)findViewById(R.id.txt_delivery_to_door_number);
        mTxt_delivery_address = (TextView)findViewById(R.id.txt_delivery_address);
        mTxt_delivery_address.setTextColor(getResources().getColor(R.color.black));
        mTxt_payment_type_value = (TextView)findViewById(R.id.txt_payment_type_value);
        mOrderAmount= (TextView) findViewById(R.id.cart_value);
        mDeliveryTo = (TextView) findViewById(R.id.deliveryTo);
        mOrderAmount.setTextColor(getResources().getColor(R.color.dark_yellow));
        final Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        mOrderAmount.setTypeface(head);
        coupon_discount_ll = (LinearLayout)findViewById(R.id.l5);
        coupon_final_sub_total_ll = (LinearLayout)findViewById(R.id.l6);
        delivery_charges_ll = (RelativeLayout) findViewById(R.id.l2);
        service_charges_ll = (RelativeLayout) findViewById(R.id.l9);
        mCartCountTv = (TextView)findViewById(R.id.count);
        del= (TextView) findViewById(R.id.del);
        subtot = (TextView) findViewById(R.id.subtot);
        delchg= (TextView) findViewById(R.id.delchg);
        serviceChgVal= (TextView) findViewById(R.id.ser_chg_val);
        tax= (TextView) findViewById(R.id.tax);
        mVatTax = (TextView) findViewById(R.id.txt_vat_val);
        coupon_discount = (TextView) findViewById(R.id.discount_amt);
        coupon_final_sub_total = (TextView) findViewById(R.id.final_sub_total_amt);
        mImgBack = (ImageView)findViewById(R.id.img_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderConfirmationActivity.this.finish();
            }
        });

        // The adapter is attached only when a connection is available; offline, the list stays
        // empty and the network dialog is shown instead.
        if(mSession.haveNetworkConnection()) {
            OrderConfirmationAdapter cart_adapter = new OrderConfirmationAdapter(createList(), this);
            mRecyclerView.setAdapter(cart_adapter);
            cart_adapter.notifyDataSetChanged();
        }else{
            Utility.showCustomDialogNetworkCheck(mContext,mSession);
        }
        mPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a second tap from sending a duplicate order; failure paths in
                // the tasks, the success page in showHTML and onResume make it clickable again.
                mPlaceOrder.setClickable(false);
                placeOrder();
            }
        });
    }

    private void setData(){
        mTxt_restaurant_name.setText(mSession.getStrVal("restaurant_name"));
        mTxt_restaurant_location.setText(mSession.getStrVal("restaurant_location"));
        mTxt_order_type_value.setText(mSession.getStrVal("delivery_type"));
        mTxt_delivery_to.setText(mSession.getStrVal("name"));
        // Any delivery_type other than Home Delivery (compared ignoring case) is treated as pickup
        // for this label.
        if(mSession.getStrVal("delivery_type").equalsIgnoreCase("Home Delivery"))
            mDeliveryTo.setText("Delivery To");
        else
            mDeliveryTo.setText("Pickup By");
        mTxt_delivery_address.setText(mUserLocation);
        mTxt_payment_type_value.setText(mSession.getStrVal("payment_mode").toUpperCase());
        mCartCountTv.setText(mCartCount);
        // The discount row is considered only for a non-empty amount; without one the row is
        // hidden and discountAmtInt keeps 0.
        if(discountAmt!=null&&discountAmt.length()>0){
            coupon_discount.setText(String.valueOf(discountAmt));
            // For the FREEDLVR coupon the discount row is hidden; ccalculateTotal subtracts that
            // discount only when a delivery charge was actually added.
            if(mCouponCode.equalsIgnoreCase("FREEDLVR")){
                coupon_discount_ll.setVisibility(View.GONE);
            }else{
                coupon_discount_ll.setVisibility(View.VISIBLE);
            }
            // This raw subtotal in mTotal is overwritten by ccalculateTotal, which runs right
            // after setData.
            mTotal.setText(String.valueOf(mSubTotalStr));
            try {
                // A value such as 12.5 throws here, leaving discountAmtInt at 0 so no discount is
                // subtracted.
                discountAmtInt = Integer.parseInt(discountAmt);
            }catch(NumberFormatException ne){
                ne.printStackTrace();
            }
        }else{
            coupon_discount_ll.setVisibility(View.GONE);
        }
    }

    // Builds the list of cart items shown on this screen
    private List<CartItem> createList() {
        // cart_items is a JSON object whose values are item objects; the keys themselves are never
        // read, only each item's fields.
        List<CartItem> result = new ArrayList<CartItem>();
        if(mSession.hasVal("cart_items")) {
            try {
                JSONObject items = new JSONObject(mSession.getStrVal("cart_items"));
                Iterator<String> iter = items.keys();
                int i=0;
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject item = items.getJSONObject(key);
                    // Entries with a quantity of 0 or less are left out of the displayed list.
                    if(item.getInt("qty")>0) {
                        CartItem CartItem1 = new CartItem();
                        CartItem1.item_size = item.getString("portion");
                        CartItem1.item_id = item.getInt("id");
                        CartItem1.item_cost = item.getInt("cost");
                        CartItem1.item_qty = item.getInt("qty");
                        CartItem1.item_name = item.getString("name");
                        // vegType is optional, so the field keeps its default when the entry lacks
                        // it.
                        if(item.has("vegType")) CartItem1.item_veg_type = item.getInt("vegType");
                        i++;
                        result.add(CartItem1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, "No Item Found", Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    /**
     * Builds the order query string from session values, intent extras and the cart, then hands it
     * to orderService; offline, only the network dialog is shown.
     */
    private void placeOrder(){
        Log.d("Checkout", "Calling setupAdapter for placeorder");
        if(mSession.haveNetworkConnection()) {// Checking whether the Internet is available
            // Maps item id to quantity, e.g. {"12":2,"40":1}; if two cart entries carry the same
            // id, the later put replaces the earlier quantity.
            JSONObject cartitems = new JSONObject();
            try {
                String json = null;
                json = mSession.getStrVal("cart_items");
                JSONObject cart = new JSONObject(json);
                Iterator<String> item_list = cart.keys();
                while (item_list.hasNext()) {
                    String item_key = item_list.next();
                    if (cart.has(item_key)) {
                        JSONObject item = cart.getJSONObject(item_key);
                        if (item.getInt("qty") > 0) {
                            cartitems.put(String.valueOf(item.getInt("id")), item.getInt("qty"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String params = "";
            // deviceId joins three device values with commas into one parameter.
            params+="deviceId="+ Build.ID+","+Build.SERIAL+","+ mSession.getImei();
            params += "&venueId="+ mSession.getStrVal("order_venue_id");
            // Only some values go through Uri.encode; the unencoded ones rely on the space
            // replacement at the end of this method.
            params+="&userName="+Uri.encode(mSession.getStrVal("name"));
            params+="&userPhoneNumber="+ mSession.getStrVal("mobile");
            params+="&userEmail="+Uri.encode(mSession.getStrVal("email"));
            params+="&saveAddressType="+msaveAddressType;
            params+="&saveAddress="+mIsCheckedSaveAddress;
            params+="&saveAddressId="+mSavedAddressId;
            params+="&address="+ Uri.encode(mLocation);
            params+="&flat="+Uri.encode(mApartNoFromMap);
            params+="&landmark="+Uri.encode(mLandMark);
            params+="&deliveryType="+mSession.getStrVal("delivery_type");
            params+="&paymentType="+ mSession.getStrVal("payment_mode");
            params+="&checkOutLat="+ mSession.getStrVal("latitude");
            params+="&checkOutLong="+mSession.getStrVal("longitude");
            String userId = mSession.getStrVal("userid");
            // A null userId or the value na (ignoring case) is sent as userId=0.
            if(userId!=null&&!userId.equalsIgnoreCase("na"))
                params+="&userId="+userId;
            else
                params+="&userId=0";
            params+="&currentCityname="+"city";
            params+="&CouponId="+mCouponId;
            params+="&CouponCode="+Uri.encode(mCouponCode);
            params+="&CouponCodeAmount="+discountAmt;
            params+="&CouponDiscountType="+discountType;
            params+="&CartVenueId="+mSession.getStrVal("order_venue_id");
            // The item map is appended as raw JSON text; the only change made to it later is
            // turning spaces into %20.
            params+="&item="+cartitems.toString();
            params+="&specialInstructions="+Uri.encode(mSession.getStrVal("specialInstuctions"));
            params+="&deviceToken="+"android:"+ Utility.getSharedPrefStringData(this, "gcm_id");
            // The subtotal is read back from the label set by ccalculateTotal, which writes it
            // only when the cart cost is above 0.
            params+="&sub_total="+subtot.getText().toString();
            // Uri.encode already turns spaces into %20, so this replacement changes only the
            // values appended without encoding.
            params = params.replaceAll(" ", "%20");
            Utility.printLog("Ordder food params", params);
            // execute runs postData on a background thread and then delivers the body to
            // onPostExecute on the UI thread.
            new orderService().execute(params);
        }else{
            Utility.showCustomDialogNetworkCheck(this,mSession);
        }
    }
    /**
     * Sends the order request and routes the response: success leads to OTP, PayTM or a payment
     * URL; every failure path shows a dialog or re-enables the place-order button.
     */
    private class orderService extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(OrderConfirmationActivity.this);
        }
        @Override
        protected void onPostExecute(String response) {
            Utility.hideEatzCustomLoader(OrderConfirmationActivity.this);
            Log.d("webService", "HTTP Request Result: " +response);
            try{
                // The default body from postData, {"result":"failed"}, has neither response nor
                // message, so it ends in the generic something-went-wrong dialog.
                JSONObject result = new JSONObject(response);
                if(result.has("response")){
                    JSONObject res = result.getJSONObject("response");
                    if(res!=null) {
                        String message = res.getString("message");
                        if(message!=null&&message.equalsIgnoreCase("success")){
                            // Stores the total label text, which already has any discount
                            // subtracted, for later use under SUB_TOTAL_FOR_ORDER_SUCC.
                            mSession.storeVal("SUB_TOTAL_FOR_ORDER_SUCC", mTotal.getText().toString());
                            mOrderId = res.getInt("orderId");
                            mType = res.getString("type");
                            mPaymentType = res.getString("payment");
                            int totalPrice = 0;
                            // optInt leaves totalPrice at 0 when the field is present but not
                            // numeric; it is also 0 when the field is missing.
                            if(res.has("totalPrice")) totalPrice = res.optInt("totalPrice");
                            boolean isGuestCOD = false;
                            if(res.has("isGuestCOD")){
                                isGuestCOD = res.optBoolean("isGuestCOD");
                            }
                            // A guest cash order must pass OTP verification first, and this check
                            // wins over the payment type.
                            if(isGuestCOD){
                                showOTPVerifyDialog();
                            }else if(mPaymentType!=null&&mPaymentType.equalsIgnoreCase("paytm")) {//For Paytm payment
                                Intent intent_paytm = new Intent(OrderConfirmationActivity.this, PayTM.class);
                                intent_paytm.putExtra("ORDER_ID",String.valueOf(mOrderId));
                                intent_paytm.putExtra("TXN_AMOUNT",String.valueOf(totalPrice));
                                startActivity(intent_paytm);
                            }else{
                                // The parameters start with an ampersand, so the URL becomes
                                // ...?&orderId=...; VerifyOtpAPI builds the same URL after a
                                // correct OTP.
                                String params = "";
                                params+="&orderId="+ mOrderId;
                                params+="&typeTransaction="+mType;
                                params+="&paymentType="+mPaymentType;
                                params+="&mobile=1";
                                String[] url = getResources().getStringArray(R.array.url_authentication);
                                String url_data = getString(R.string.payment_request) + "?";
                                url_data += params;
                                // The base URL is picked from url_authentication by the
                                // config_build_type_payment_req index, which is separate from the
                                // index used for the order request.
                                String webUrl = url[getResources().getInteger(R.integer.config_build_type_payment_req)] + url_data;
                                getPaymentConfirmationDataFromWeb(webUrl,mPaymentType);
                            }
                        }else {
                            mPlaceOrder.setClickable(true);
                            Utility.showOKOnlyDialog(OrderConfirmationActivity.this, message, "Alert");
                        }
                    }
                }else if(result.has("message")){
                    JSONArray jsonArray = result.getJSONArray("message");
                    String message = "";
                    for (int i=0; i < jsonArray.length(); i++) {
                        message = message+jsonArray.get(i) + " ";
                    }
                    mPlaceOrder.setClickable(true);
                    Utility.showOKOnlyDialog(OrderConfirmationActivity.this, message,"Alert");
                }else{
                    mPlaceOrder.setClickable(true);
                    Utility.showOKOnlyDialog(OrderConfirmationActivity.this, "Oops!! Something went wrong, Please try again.", "Alert");
                }
            }catch(JSONException e){
                e.printStackTrace();
                mPlaceOrder.setClickable(true);
            }
        }
        protected void onProgressUpdate(Integer... progress) {
        }
        /**
         * Runs on the background thread; it returns the server body, or the default failure JSON
         * when the request throws.
         */
        public String postData(String data) {
            String response = "{\"result\":\"failed\"}";
            try{
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String url_data = getString(R.string.place_order_food) + "?";
                url_data += data;
                Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + url_data);
                // The whole order travels as the query string of a GET request, with fixed headers
                // for access key, app type and app version.
                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY")
                        .header("APP_TYPE","ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                response = request.body();
            }catch(Exception e){
                e.printStackTrace();
                // Dialogs cannot be shown from doInBackground, so the timeout message is posted to
                // the UI thread.
                OrderConfirmationActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only timeouts get their own dialog; other errors return the default
                        // body, which onPostExecute reports as a generic failure.
                        if(e.getMessage().contains("SocketTimeoutException")){
                            Utility.showOKOnlyDialog(OrderConfirmationActivity.this,"Connection TimeOut Please Try Again!","Information");
                        }
                    }
                });
            }
            return response;
        }
    }
    /**
     * For cod the payment URL is loaded in the hidden WebView and success is detected by reading
     * the page HTML; any other mode opens WebViewOnlinePayment with the type, URL and order id.
     */
    private boolean getPaymentConfirmationDataFromWeb(String webUrl,String payMode) {
        if(payMode.equalsIgnoreCase("cod")){
            webView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            // Exposes MyJavaScriptInterface to page scripts under the name HtmlViewer, which the
            // injected script in onPageFinished calls.
            webView.addJavascriptInterface(new MyJavaScriptInterface(this),"HtmlViewer");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    Utility.printLog("WEB page Loading","WEB page Loading");
                }

                @Override
                public void onPageFinished(WebView view, String url){
                    // Once a page finishes, this script passes the full HTML to showHTML, which
                    // checks it for the order confirmation text.
                    view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    // isLoaderShowing keeps redirects from stacking several loaders: onPageStarted
                    // shows one only when none is up, and finishing a page resets the flag.
                    isLoaderShowing = false;
                    Utility.hideEatzCustomLoader(OrderConfirmationActivity.this);
                    Utility.printLog("WEB page finished","WEB page finished");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Utility.printLog("WEB page started","WEB page started");
                    if(!isLoaderShowing){
                        isLoaderShowing = true;
                        Utility.showEatzCustomLoader(OrderConfirmationActivity.this);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Hides the loader on a load error; isLoaderShowing is not reset here.
                    Utility.hideEatzCustomLoader(OrderConfirmationActivity.this);
                }
            });
            Utility.printLog("WEB URL",webUrl);
            webView.loadUrl(webUrl);
        }else{
            Intent intent = new Intent(this, WebViewOnlinePayment.class);
            intent.putExtra("PAYMENT_TYPE",payMode);
            intent.putExtra("WEB_URL",webUrl);
            intent.putExtra("ORDER_ID",mOrderId);
            startActivity(intent);
        }
        return ispaymentSuccess;
    }

    private Dialog guestDialog;
    /**
     * Builds the full-screen OTP dialog; the footer and the submit button both call verifyOTPCode,
     * resend asks for a new code, and the back text asks for confirmation before closing.
     */
    private void showOTPVerifyDialog() {
        guestDialog = new Dialog(OrderConfirmationActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        guestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guestDialog.setCancelable(true);
        guestDialog.setCanceledOnTouchOutside(true);
        guestDialog.setContentView(R.layout.dialog_otp_verify);
        Button btnSubmit = (Button) guestDialog.findViewById(R.id.btn_view_details);
        // Stored in the static edt_otp so readSms can fill in the code.
        edt_otp = (EditText)guestDialog.findViewById(R.id.edt_first_name);
        edt_otp.setHintTextColor(getResources().getColor(R.color.black));
        TextView textView_back = (TextView)guestDialog.findViewById(R.id.cash_confirm);
        Button button_resend = (Button)guestDialog.findViewById(R.id.resend_otp);
        TextView sitback = (TextView)guestDialog.findViewById(R.id.sitback);
        sitback.setTextColor(getResources().getColor(R.color.black));
        final LinearLayout linearLayout_footer = (LinearLayout)guestDialog.findViewById(R.id.footer);
        linearLayout_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOTPCode();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOTPCode();
            }
        });
        button_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSession.haveNetworkConnection()){
                    String params = "";
                    // Resend uses the same orderId and deviceId parameters as verification,
                    // without the OTP value.
                    params+="orderId="+ mOrderId+"&deviceId="+Build.ID+","+Build.SERIAL+","+ mSession.getImei();
                    new GenerateOrderOTP_API().execute(params);
                }else{
                    Utility.showCustomDialogNetworkCheck(OrderConfirmationActivity.this,mSession);
                }
            }
        });
        textView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
        guestDialog.show();
    }

    /**
     * Static, so it is shared by every instance of this activity and points at the field of the
     * most recently built OTP dialog.
     */
    public static EditText edt_otp;
    private void verifyOTPCode(){
        // A blank or whitespace-only entry shows the generic alert and sends nothing.
        if(edt_otp.getText().toString().trim().length()>0) {
            if (mSession.haveNetworkConnection()) {
                String params = "";
                params += "orderId=" + mOrderId + "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + mSession.getImei();
                // The trimmed OTP text is appended without encoding.
                params += "&otpValue=" + edt_otp.getText().toString().trim();
                new VerifyOtpAPI().execute(params);
            } else {
                Utility.showCustomDialogNetworkCheck(this, mSession);
            }
        }else{
            Utility.showOKOnlyDialog(this,"Oops!! Something went wrong, Please try again.","Alert");
        }
    }
    /**
     * Both flags are shared by the WebView callbacks and getPaymentConfirmationDataFromWeb.
     */
    boolean isLoaderShowing = false;
    boolean ispaymentSuccess = false;
    /**
     * Bridge object called by page scripts through the HtmlViewer name set in
     * getPaymentConfirmationDataFromWeb.
     */
    class MyJavaScriptInterface {
        private Context ctx;
        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }
        @JavascriptInterface
        public void showHTML(String html) {
            Log.e("web data",html);
            // Success is recognised only by this exact phrase in the page; any other page leaves
            // the activity as it is.
            if(html.contains("Thanks For your Order")) {
                mPlaceOrder.setClickable(true);
                Utility.printLog("inside web success data","Payment Success");
                Intent intent_order_success = new Intent(OrderConfirmationActivity.this,OrderSuccess.class);
                intent_order_success.putExtra("ORDER_ID",mOrderId);
                startActivity(intent_order_success);
                OrderConfirmationActivity.this.finish();
            }
        }
    }
    /**
     * Recomputes item count, subtotal, delivery charge, tax, service amounts and the final total
     * from the session cart and charge settings, then applies the coupon discount.
     */
    public void ccalculateTotal() {
        JSONObject cart;
        TextView items_count = (TextView) findViewById(R.id.count);
        if (mSession.hasVal("cart_items")) {
            try {
                String json = null;
                json = mSession.getStrVal("cart_items");
                cart = new JSONObject(json);
                Iterator<String> item_list = cart.keys();
                int total_cost = 0;
                int total_items = 0;
                while (item_list.hasNext()) {
                    String item_key = item_list.next();
                    if (cart.has(item_key)) {
                        JSONObject item = cart.getJSONObject(item_key);
                        Log.d("calculateTotal", item_key + " - qty:" + item.getInt("qty") + " x " + item.getInt("cost"));
                        if (item.getInt("qty") > 0) {
                            // Counts cart entries, not units: 2 of an item at 100 plus 3 of
                            // another at 50 gives 2 items and a cost of 350.
                            total_items++;
                            total_cost += item.getInt("cost") * item.getInt("qty");
                        }
                    }
                }
                items_count.setText(String.valueOf(total_items));
                // When the cost is 0 the subtotal label keeps its previous text.
                if (total_cost > 0)
                    subtot.setText(String.valueOf(total_cost));
                double dl=0;
                double serviceTax = 0;
                double service_charge = 0;
                double tx=0;
                if(mSession.getStrVal("delivery_type").equalsIgnoreCase("Home Delivery")) {
                    // Delivery is free when delcharges is "0", the text null, or when the coupon
                    // is FREEDLVR; dl then stays 0.
                    if(mSession.getStrVal("delcharges").equals("0")||mSession.getStrVal("delcharges").equals("null")||mCouponCode.equalsIgnoreCase("FREEDLVR")) {//del chg zero
                        del.setText("Hurray! No delivery charges");
                        delchg.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        delchg.setText("FREE");
                    } else if(!mSession.getStrVal("delcharges").equals("")){
                        // A charge is added only when deliveryTypeToAddCharges is "2"; any other
                        // value hides the row and leaves dl at 0.
                        if(mSession.getStrVal("deliveryTypeToAddCharges").equalsIgnoreCase("2")) {//add delivery charges
                            try {
                                dl = Double.parseDouble(mSession.getStrVal("delcharges"));
                                delchg.setText(mSession.getStrVal("delcharges"));
                            }catch (Exception e){delchg.setText(mSession.getStrVal("delcharges"));}

                            delchg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_indian_rupee_bsymbol, 0, 0, 0);
                            delivery_charges_ll.setVisibility(View.VISIBLE);
                        }else{
                            delivery_charges_ll.setVisibility(View.GONE);
                        }
                    }
                    else{
                        delivery_charges_ll.setVisibility(View.GONE);
                    }
                }else{
                    dl = 0;
                    delivery_charges_ll.setVisibility(View.GONE);
                }
                //service charge calculation start
                if(mSession.getStrVal("service_charges1").equals("") || mSession.getStrVal("service_charges1").equalsIgnoreCase("na") ||
                    mSession.getStrVal("service_charges1").equalsIgnoreCase("null")){
                    service_charges_ll.setVisibility(View.GONE);
                }else {
                    try {
                        if (Double.parseDouble(mSession.getStrVal("service_charges1")) > 0) {
                            Utility.printLog("service_charges11",""+mSession.getStrVal("service_charges1"));
                            service_charge = (total_cost * Double.parseDouble(mSession.getStrVal("service_charges1"))) / 100;
                            service_charge = round(service_charge, 3);
                            serviceChgVal.setText("" + round(service_charge, 2));
                        } else {
                            service_charges_ll.setVisibility(View.GONE);
                        }
                    }catch(NumberFormatException nfe){
                        nfe.printStackTrace();
                        service_charges_ll.setVisibility(View.GONE);
                    }catch (Exception e){
                        e.printStackTrace();
                        service_charges_ll.setVisibility(View.GONE);
                    }
                }
                //service chg calculationEnd
                if (total_items == 0) {
                    if(mSession.hasVal("order_venue_id")){
                        orderVenueId = mSession.getStrVal("order_venue_id");
                        mSession.removeVal("order_venue_id");
                        mSession.removeVal("cart_items");
                    }
                    delchg.setText("");
                    dl = 0;
                    service_charge=0;
                    Toast.makeText(this, "Your Cart is Empty!", Toast.LENGTH_SHORT).show();
                }else{
                    // Writes the remembered venue id back to the session once items exist again.
                    if(orderVenueId!=null&&orderVenueId.length()>0){//Assign venue id which we store while deleting the old items
                        mSession.storeVal("order_venue_id",orderVenueId);
                        Log.e("Assign order venue id","id: "+ orderVenueId);
                        Log.e("venue id", mSession.getStrVal("venue_id"));
                    }
                }
                try {
                    // Tax is a percentage of the cost: 500 / 100.0 * 5 = 25.0; a missing or
                    // non-numeric tax value leaves tx at 0.
                    if(Double.parseDouble(mSession.getStrVal("tax")) > 0){
                        tx = (total_cost / 100.0) * Double.parseDouble(mSession.getStrVal("tax"));
                    }
                } catch (Exception e) {
                }
                try {
                    // A second percentage of the cost read from the service_charges key, separate
                    // from the service_charges1 amount above; unparsable values leave it at 0.
                    if(Double.parseDouble(mSession.getStrVal("service_charges")) > 0){//Calculate Service Tax Start
                        serviceTax = (total_cost * Double.parseDouble(mSession.getStrVal("service_charges"))) / 100;
                    }
                } catch (Exception e) {
                }
                if(tx > 0) {
                    tx = round(tx, 3);
                    tax.setText(""+round(tx, 2));
                }
                Utility.printLog("*****************serviceTax",serviceTax+"");
                if(serviceTax > 0) {
                    serviceTax = round(serviceTax, 3);
                    mServiceChargeVal.setText(""+round(serviceTax, 2));
                }
                // For example, cost 500, delivery 30, tax 25, serviceTax 0 and service charge 25
                // sum to 580; Math.round takes halves upward before the cast.
                grandTotal = (int)Math.round(tx + dl  + total_cost+serviceTax+service_charge);
                mTotal.setText(String.valueOf(grandTotal));
                mOrderAmount.setText(String.valueOf(grandTotal));
                // Any coupon except FREEDLVR is subtracted from the total; FREEDLVR only when a
                // delivery charge was added. With 580 and a discount of 30 both labels show 550,
                // while grandTotal keeps 580.
                if(discountAmtInt!=0&&discountAmtInt>0){
                    if(mCouponCode.equalsIgnoreCase("FREEDLVR")){
                        if(dl>0){
                            mOrderAmount.setText(String.valueOf(grandTotal - discountAmtInt));
                            mTotal.setText(String.valueOf(grandTotal - discountAmtInt));
                        }else{
                            mOrderAmount.setText(String.valueOf(grandTotal));
                            mTotal.setText(String.valueOf(grandTotal));
                        }
                    }else{
                        mOrderAmount.setText(String.valueOf(grandTotal - discountAmtInt));
                        mTotal.setText(String.valueOf(grandTotal - discountAmtInt));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Without a stored cart every summary label is set to 0 and no total is computed.
            items_count.setText("0");
            subtot.setText("0");
            delchg.setText("0");
            tax.setText("0");
        }
    }
    /**
     * Sends the typed OTP for this order; on success it loads the same payment URL as
     * orderService's non-guest path and closes the dialog, otherwise it clears the field.
     */
    private class VerifyOtpAPI extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(OrderConfirmationActivity.this);
        }
        @Override
        protected void onPostExecute(String response) {
            Log.d("webService", "HTTP Request Result: " +response);
            try {
                JSONObject result = new JSONObject(response);
                String respMsg = null;
                if(result.has("response")){
                    // In this response, response is a plain string, not the object the order call
                    // returns.
                    respMsg = result.getString("response");
                }
                if(respMsg!=null&&respMsg.equalsIgnoreCase("success")){
                    String params = "";
                    params+="&orderId="+ mOrderId;
                    params+="&typeTransaction="+mType;
                    params+="&paymentType="+mPaymentType;
                    params+="&mobile=1";
                    String[] url = getResources().getStringArray(R.array.url_authentication);
                    String url_data = getString(R.string.payment_request) + "?";
                    url_data += params;
                    String webUrl = url[getResources().getInteger(R.integer.config_build_type_payment_req)] + url_data;
                    getPaymentConfirmationDataFromWeb(webUrl,mPaymentType);
                    // Closed after the payment load has started; the WebView and its loader do not
                    // depend on the dialog.
                    guestDialog.dismiss();
                }else {//OTP doesnt match
                    Utility.showOKOnlyDialog(OrderConfirmationActivity.this, "Please enter correct OTP", "Alert");
                    edt_otp.setText("");
                }
            }catch(JSONException e){
                e.printStackTrace();
                mPlaceOrder.setClickable(true);
            }
            // Runs after every branch, so the loader is hidden even when parsing fails.
            Utility.hideEatzCustomLoader(OrderConfirmationActivity.this);
        }
        protected void onProgressUpdate(Integer... progress) {
        }
        public String postData(String data) {
            String response = "{\"result\":\"failed\"}";
            try{
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String url_data = getString(R.string.verify_otp) + "?";
                url_data += data;
                Utility.printLog("Data URL",url[getResources().getInteger(R.integer.config_build_type)]+url_data);
                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data)
                        .header("X-EATZ-ACCESS-KEY","YOUR_EATZ_ACCESS_KEY")
                        .header("APP_TYPE","ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                response = request.body();
            }catch(Exception e){
                e.printStackTrace();
                OrderConfirmationActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(e.getMessage().contains("SocketTimeoutException")){
                            Utility.showOKOnlyDialog(OrderConfirmationActivity.this,"Connection TimeOut Please Try Again!","Information");
                        }
                    }
                });
            }
            return response;
        }//end of postData method
    }//end of asynchronous inner class

    /**
     * Asks the server to resend the OTP for mOrderId and, on success, makes sure READ_SMS is
     * requested and the OTP dialog is on screen.
     */
    private class GenerateOrderOTP_API extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(OrderConfirmationActivity.this);
        }
        @Override
        protected void onPostExecute(String response) {
            Log.d("webService", "HTTP Request Result: " +response);
            try {
                JSONObject result = new JSONObject(response);
                String respMsg = null;
                if(result.has("response")){
                    respMsg = result.getString("response");
                    if(respMsg!=null&&respMsg.equalsIgnoreCase("success")){
                        // When the permission is already granted the rationale check does nothing;
                        // only a missing grant leads to the permission request.
                        if (ContextCompat.checkSelfPermission(OrderConfirmationActivity.this,
                                Manifest.permission.READ_SMS)
                                == PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(OrderConfirmationActivity.this,
                                    Manifest.permission.READ_SMS)) {
                            }
                        } else {
                            // Permission is not granted; request it so the OTP can be read from SMS
                            ActivityCompat.requestPermissions(OrderConfirmationActivity.this,
                                    new String[]{Manifest.permission.READ_SMS},
                                    MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS);
                        }
                        // Reopens the dialog only if it was never built or is not showing, so a
                        // resend from an open dialog does not stack a second one.
                        if(guestDialog==null||!guestDialog.isShowing())
                            showOTPVerifyDialog();
                    }
                }else if(result.has("message")){
                    // Here the error message is read as a single string, not the array form the
                    // order response uses.
                    String msg = result.getString("message");
                    Utility.showOKOnlyDialog(OrderConfirmationActivity.this, msg, "Alert");
                }
            }catch(JSONException e){
                e.printStackTrace();
                mPlaceOrder.setClickable(true);
            }
            Utility.hideEatzCustomLoader(OrderConfirmationActivity.this);
        }
        protected void onProgressUpdate(Integer... progress) {
        }
        public String postData(String data) {
            String response = "{\"result\":\"failed\"}";
            try{
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String url_data = getString(R.string.generate_order_otp) + "?";
                url_data += data;
                Utility.printLog("Data URL",url[getResources().getInteger(R.integer.config_build_type)]+url_data);
                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data)
                        .header("X-EATZ-ACCESS-KEY","YOUR_EATZ_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // Sets a 120000 ms (two minute) connect timeout; it is set before body(), which is
                // what sends the request.
                request.connectTimeout(120000);
                response = request.body();
            }catch(Exception e){
                e.printStackTrace();
                OrderConfirmationActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(e.getMessage().contains("SocketTimeoutException")){
                            Utility.showOKOnlyDialog(OrderConfirmationActivity.this,"Connection TimeOut Please Try Again!","Information");
                        }
                    }
                });
            }
            return response;
        }//end of postData method
    }//end of asynchronous inner class

    /**
     * Fills the OTP field only when the message is exactly four characters, e.g. 4821 is written
     * and 48215 is ignored; a null message throws inside the try and is only logged.
     */
    public void readSms(String message){
        try{
            if(message.length()==4) {//4 digit otp
                if(edt_otp!=null)
                    edt_otp.setText(message);
            }
        }catch(Exception e){
            Log.e("Read SMS Exception ",""+e);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first; afterwards, if the OTP dialog is still showing, the confirmation alert
        // is shown.
        super.onBackPressed();
        if(guestDialog!=null&&guestDialog.isShowing())
            showAlertDialog();
    }
    /**
     * Yes closes the alert and the OTP dialog; No closes only the alert; setCancelable(false)
     * means one of the two buttons must be used.
     */
    private void showAlertDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to go back ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        guestDialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }
    /**
     * Rounds half up to the given places; a negative count throws. new BigDecimal(double) keeps
     * the exact binary value, so 2.675, stored slightly below, becomes 2.67 at two places.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return  bd.doubleValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the payment screens makes the place-order button usable again; the null
        // check covers a call before initUI has set it.
        if(mPlaceOrder!=null)
            mPlaceOrder.setClickable(true);
    }
}
