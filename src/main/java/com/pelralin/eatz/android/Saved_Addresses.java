/*
 * Shows the signed-in user's saved delivery addresses, fetched from the server, and lets the user
 * pick one. onCreate builds the toolbar and a shared add/delete dialog that edits a JSON map of
 * names to addresses kept in the session under "saved_addresses". setUI checks the network and
 * login state, then starts GetSavedAddressAsyncTask, whose result setAddressListtoLinearLayout
 * turns into one row per address. Tapping a row stores the address under "locations". When the
 * screen was opened from MapActivityBasedAddress, GetDistanceValidationApi then asks the server
 * whether the spot can be served before opening CheckOut; otherwise it opens HomeActivity.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved address list
 *
 */

public class Saved_Addresses extends AppCompatActivity implements View.OnClickListener {

    /**
     * Container that gets one inflated row per server address; it is cleared before each fill.
     */
    private LinearLayout mLlAddressList;
    private SessionManager session;
    /**
     * Reassigned to each element while rows are built, so after the loop it holds only the last
     * one; row click handlers read their element from the array by position instead.
     */
    private JSONObject addressJsonObject;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Built in setUI, but the network tasks show Utility's custom loader instead.
     */
    private MaterialDialog mProgressMaterialDialog;
    private TextView mTxtTitle;
    private ImageView mImgBack;
    private LinearLayout mll_header;
    /**
     * One alert dialog reused by GetDistanceValidationApi, which sets its title and text each time
     * before showing it.
     */
    private MaterialDialog mErrdialog;
    /**
     * Name of the calling activity, taken from the "FROM_ACTIVITY" extra; it decides whether
     * picking a row goes to CheckOut or to HomeActivity.
     */
    private String mFromActivity;
    LinearLayout address_layout;
    TextView rightimg;
    TextView immg;
    /**
     * Shared form dialog; its Save and Delete buttons both act on the name typed in its fields.
     */
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_saved__addresses);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tol);

        // Turns off the built-in home icon and title so the inflated header layout added below
        // fills the toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // add the custom view to the action bar

        View toolbar_view = View.inflate(this, R.layout.header_layout, null);
        toolbar.addView(toolbar_view);
        Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");

        session = new SessionManager(this);

        address_layout = (LinearLayout) findViewById(R.id.address_holder);
        // Built once here; findViewById on it below looks inside its custom view, which is how the
        // form's fields and buttons are wired before it is first shown.
        dialog = new MaterialDialog.Builder(Saved_Addresses.this).title("Add Address")
                .customView(R.layout.dialog_address_form, false)
                .build();

        mErrdialog = new MaterialDialog.Builder(this)
                .title("alert")
                .content("...")
                .positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).contentColor(getResources().getColor(R.color.black))
                .build();

        Button save_address = (Button) dialog.findViewById(R.id.save_address);
        save_address.setTextColor(getResources().getColor(R.color.white));

        final EditText eaddress_name = (EditText) dialog.findViewById(R.id.address_name);
        final EditText eaddress = (EditText) dialog.findViewById(R.id.address);

        eaddress.setTextColor(getResources().getColor(R.color.black));
        eaddress_name.setTextColor(getResources().getColor(R.color.black));

        // Seeds the key with a JSON object string on first use, so the parse in the Save and
        // Delete handlers gets valid JSON instead of failing.
        if (!session.hasVal("saved_addresses")) {
            JSONObject address = null;
            try {
                address = new JSONObject();
                address.put("", "");
                session.storeVal("saved_addresses", address.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        save_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject new_address = null;
                try {
                    // Reads, edits and writes back the whole map each time. JSONObject.put
                    // replaces the value of an existing name, so saving under a name already in
                    // use overwrites that address.
                    new_address = new JSONObject(session.getStrVal("saved_addresses"));
                    new_address.put(eaddress_name.getText().toString(), eaddress.getText().toString());
                    session.storeVal("saved_addresses", new_address.toString());
                    dialog.dismiss();


                    // Starting a fresh copy of this screen and finishing the current one redraws
                    // the whole page; any JSON error skips this, leaving the dialog open.
                    Intent i = new Intent(Saved_Addresses.this, Saved_Addresses.class);
                    startActivity(i);
                    finish();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        Button del_address = (Button) dialog.findViewById(R.id.del_address);
        del_address.setTextColor(getResources().getColor(R.color.white));

        del_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject new_address = null;
                try {
                    new_address = new JSONObject(session.getStrVal("saved_addresses"));
                    // remove does nothing when no entry has the typed name, yet the screen is
                    // still reloaded.
                    new_address.remove(eaddress_name.getText().toString());
                    session.storeVal("saved_addresses", new_address.toString());
                    dialog.dismiss();

                    Intent i = new Intent(Saved_Addresses.this, Saved_Addresses.class);
                    startActivity(i);
                    finish();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        // Only opens the form. Saving or deleting is done by the dialog's own buttons.
        final Button new_address = (Button) findViewById(R.id.new_address);
        new_address.setTextColor(getResources().getColor(R.color.white));
        new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setTitle("Add Address");
                dialog.show();
            }
        });


        // The extra may be missing, leaving mFromActivity null; the row click handler checks for
        // null before comparing.
        Intent intent = getIntent();
        if(intent != null){
            mFromActivity = intent.getStringExtra("FROM_ACTIVITY");
        }

        // Must follow the session setup above, since setUI uses session to decide whether to load
        // addresses.
        setUI();

        Utility.getGoogleAnalyticsTracker(this);
    }

    /**
     * Set values for UI
     */
    private void setUI() {
        // Looks up the views and builds the loader, then chooses what to do. With no network a
        // dialog is shown. If signed out, the login screen is opened on top of this one. Otherwise
        // the address fetch starts.
        mLlAddressList = (LinearLayout) findViewById(R.id.ll_address_list);
        mll_header = (LinearLayout) findViewById(R.id.ll_header);

        mProgressMaterialDialog = new MaterialDialog.Builder(Saved_Addresses.this)
                .content(getResources().getString(R.string.please_wait_loading))
                .progress(true, 0)
                .build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        Utility.setTypefaceToTextView(this, mTxtTitle, Constants.FONT_PROXIMANOVA_REGULAR);
        if (session.haveNetworkConnection()) {
            if (session.isLoggedIn()) {
                new GetSavedAddressAsyncTask().execute();
            } else {
                Intent loginIntent = new Intent(mContext, UserLogin.class);
                startActivity(loginIntent);
            }
        } else {
            Utility.showCustomDialogNetworkCheck(this, session);
        }

        // The back icon and the whole header both close the screen.
        mImgBack = (ImageView)findViewById(R.id.img_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Handles clicks on views
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only one view id is handled; any other click falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.immg:

                if (session.isLoggedIn()) {
                    // Set before starting SlidemenuActivity, so that screen can read from the
                    // shared constant which screen opened it.
                    Constants.FROM_TAG = "SavedAddresses";
                    Intent slideMenuIntent = new Intent(mContext, SlidemenuActivity.class);
                    startActivity(slideMenuIntent);
                } else {
                    Intent loginIntent = new Intent(mContext, UserLogin.class);
                    startActivity(loginIntent);
                }

                break;

        }
    }

    /**
     * Add addresses to LinearLayout
     */
    private void setAddressListtoLinearLayout(final JSONArray userAddressJsonArray) {
        // Clearing first stops rows from stacking up if this is called again with a new array.
        mLlAddressList.removeAllViews();
        for (int i = 0; i < userAddressJsonArray.length(); i++) {
            View childAddressView = mLayoutInflater.inflate(R.layout.item_add_address_for_saved_addresses, null);
            // optJSONObject returns null for an element that isn't an object, and the logging call
            // below then dereferences it.
            addressJsonObject = userAddressJsonArray.optJSONObject(i);

            Utility.showLogMessage(mContext,"Saved Address List",addressJsonObject.toString());

            TextView txtAddressType = (TextView) childAddressView.findViewById(R.id.txt_address_type);
            TextView txtLandMark = (TextView) childAddressView.findViewById(R.id.txt_landmark);
            ImageView imgAddressType = (ImageView)childAddressView.findViewById(R.id.img_address_type);
            final TextView txtFullAddress = (TextView) childAddressView.findViewById(R.id.txt_address_line_one);
            Utility.setTypefaceToTextView(mContext, txtAddressType, Constants.FONT_PROXIMANOVA_BOLD);
            Utility.setTypefaceToTextView(mContext, txtFullAddress, Constants.FONT_PROXIMANOVA_REGULAR);


            if (addressJsonObject.has("name")) {
                txtAddressType.setText(addressJsonObject.optString("name"));
            }
            // Joins the house number and street with a comma only when both are present. With
            // house_number "12" and address "Main St" this gives "12, Main St". With address alone
            // it gives "Main St".
            String flatAndAddress = "";
            if (addressJsonObject.has("house_number")) {
                flatAndAddress+=addressJsonObject.optString("house_number");
            }
            if (addressJsonObject.has("address")) {
                if(flatAndAddress!=null&&flatAndAddress.length()>0){
                    flatAndAddress+= ", "+addressJsonObject.optString("address");
                }else{
                    flatAndAddress+=addressJsonObject.optString("address");
                }
            }
            txtFullAddress.setText(flatAndAddress);
            // When the key is missing, the landmark view keeps whatever visibility the row layout
            // gives it. It is hidden only when the key is present with an empty value.
            if(addressJsonObject.has("landmark")){
                if(addressJsonObject.optString("landmark")!=null && addressJsonObject.optString("landmark").length()>0) {
                    txtLandMark.setVisibility(View.VISIBLE);
                    txtLandMark.setText("Landmark: "+ addressJsonObject.optString("landmark"));
                }
                else{
                    txtLandMark.setVisibility(View.GONE);
                }
            }
            // Type 1 picks the home icon and 2 the office icon. Any other number, 0 included,
            // picks the generic icon.
            if (addressJsonObject.has("type")) {
                int type = addressJsonObject.optInt("type");
                if (type == 1)
                    imgAddressType.setImageResource(R.drawable.home_address);
                else if (type == 2)
                    imgAddressType.setImageResource(R.drawable.office_address);
                else
                    imgAddressType.setImageResource(R.drawable.other);
            }
            Utility.printLog("Lat", addressJsonObject.optString("latitude"));
            Utility.printLog("Long", addressJsonObject.optString("longitude"));

            // Stores the loop index on the view; the click handler reads it back to find its own
            // element. The third row gets tag 2 and reads element 2.
            txtFullAddress.setTag(i);


            txtFullAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) txtFullAddress.getTag();

                    JSONObject addressJsonObject1 = null;

                    try {
                        Utility.printLog("click pos", "" + pos);
                        addressJsonObject1 = userAddressJsonArray.optJSONObject(pos);
                        // Stores the tapped row's "address" text in the session under "locations",
                        // for later screens to read.
                        session.storeVal("locations", addressJsonObject1.optString("address"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Utility.showLogMessage(mContext, "saved address click", session.getStrVal("locations"));

                    // Compares against the full class name of MapActivityBasedAddress, ignoring
                    // case. A match means the address must pass the distance check before
                    // checkout.
                    if((mFromActivity!=null)&&(mFromActivity.equalsIgnoreCase(MapActivityBasedAddress.class.getName()))){
                        String data = "";
                        // Builds a query string by hand, without URL encoding. The device part
                        // joins Build.ID, Build.SERIAL and the stored IMEI with commas. The venue
                        // coordinates come from the session and the destination coordinates from
                        // the tapped address.
                        data += "deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
                        data += "&venueLatitude=" + session.getStrVal("restaurant_latitude");
                        data += "&venueLongitude=" + session.getStrVal("restaurant_longitude");
                        data += "&destinationLatitude=" + addressJsonObject1.optString("latitude");
                        data += "&destinationLongitude=" + addressJsonObject1.optString("longitude");
                        new GetDistanceValidationApi(addressJsonObject1).execute(data);

                    }else{
                        Intent intent1 = new Intent(mContext, HomeActivity.class);
                        startActivity(intent1);
                    }

                }
            });

            mLlAddressList.addView(childAddressView);

        }
    }

    /**
     * Sends the venue and destination coordinates to the server. On a "success" reply it opens
     * CheckOut, passing on the chosen address's fields. Any other reply brings up the alert
     * dialog.
     */
    private class GetDistanceValidationApi extends AsyncTask<String, Integer, String> {
        /**
         * The tapped address, kept so onPostExecute can copy its fields into the CheckOut intent.
         */
        JSONObject addrJsonObj;

        public GetDistanceValidationApi(JSONObject addressJsonObject) {
            addrJsonObj = addressJsonObject;
        }

        @Override
        protected String doInBackground(String... strings) {

            String str = postData(strings[0]);
            return str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(Saved_Addresses.this);
        }

        @Override
        protected void onPostExecute(String str) {
            Utility.hideEatzCustomLoader(Saved_Addresses.this);
            Log.d("webService", "HTTP Request Result: " + str);

            try {
                // If postData fell back to its default body, that object has no "response" key, so
                // getString throws. The catch below only prints it: no dialog is shown and the
                // loader is already hidden.
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject != null && jsonObject.length() > 0) {


                    String result1 = jsonObject.getString("response");
                    if (result1 != null && result1.equalsIgnoreCase("success")) {
                        // Id, type and coordinates go as extras. optInt gives 0 and optString
                        // gives "" for any missing field. This screen is finished so that going
                        // back from CheckOut skips it.
                        Intent intent_checkout = new Intent(mContext, CheckOut.class);
                        intent_checkout.putExtra("FROM", Saved_Addresses.class.getName());
                        intent_checkout.putExtra("LANDMARK", addrJsonObj.optString("landmark"));
                        intent_checkout.putExtra("ADDRESS_TYPE", addrJsonObj.optInt("type"));
                        intent_checkout.putExtra("APARTMENT_No", addrJsonObj.optString("house_number"));
                        intent_checkout.putExtra("SAVED_ADDRESS_ID", addrJsonObj.optInt("id"));
                        intent_checkout.putExtra("DEST_LATITUDE",addrJsonObj.optString("latitude"));
                        intent_checkout.putExtra("DEST_LONGITUDE",addrJsonObj.optString("longitude"));
                        startActivity(intent_checkout);
                        finish();

                        Utility.printLog("APARTMENT_No", addrJsonObj.optString("house_number") + "");
                        Utility.printLog("ADDRESS_TYPE", addrJsonObj.optInt("type") + "");

                    } else {

                        mErrdialog.setTitle("Alert");
                        mErrdialog.setContent("Its too far for us , we do not deliver the location you selected");
                        mErrdialog.show();

                    }
                } else {
                    mErrdialog.setTitle("Alert");
                    mErrdialog.setContent("Its too far for us , we do not deliver the location you selected");
                    mErrdialog.show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Runs on the background thread. Picks the base URL from the url_authentication array,
         * using the config_build_type integer as the index. It then adds the get_distance path,
         * "?" and the prepared query, and issues a GET with a two-minute (120000 ms) connect
         * timeout.
         */
        public String postData(String data) {
            // Default returned when the request throws, so onPostExecute always gets a parseable
            // string.
            String result = "{\"result\":\"failed\"}";
            HttpRequest request;
            try {
                String data_url[] = getResources().getStringArray(R.array.url_authentication);
                String data_url1 = getString(R.string.get_distance) + "?";
                data_url1 += data;
                Utility.printLog("Data URL", data_url[getResources().getInteger(R.integer.config_build_type)] + data_url1);
                request = HttpRequest.get(data_url[getResources().getInteger(R.integer.config_build_type)] + data_url1).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP").header("APP_VERSION","2.0.8");
                request.connectTimeout(120000);
                result = request.body();
            }catch (final Exception e){
                e.printStackTrace();
                // Dialogs must be shown on the UI thread, so the check is posted there. Only an
                // exception message containing "SocketTimeoutException" brings up the timeout
                // dialog; other failures are only printed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(e.getMessage().contains("SocketTimeoutException")){
                            Utility.showOKOnlyDialog(Saved_Addresses.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            return result;
        }
    }


    /**
     * AsyncTask to get address details
     */
    class GetSavedAddressAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(Saved_Addresses.this);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String url = "";
            // With no scheme or path set, the built Uri renders as just
            // "?deviceId=...&userId=...", which is why it can be appended to the base URL
            // directly. Unlike the distance query, these values are URL-encoded.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", session.getImei());
            builder.appendQueryParameter("userId",session.getStrVal("userid"));

            url = APIConstants.setSavedAddresses() + builder.build().toString();
            try {
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY","YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP").header("APP_VERSION","2.0.8");
                request.connectTimeout(120000);
                // On any exception response stays "", which onPostExecute treats as nothing to
                // show.
                response = request.body();

            }catch (final Exception e){
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(e.getMessage().contains("SocketTimeoutException")){
                            Utility.showOKOnlyDialog(Saved_Addresses.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(Saved_Addresses.this, "Saved_Addresses", "Request url" + url);
            Utility.showLogMessage(Saved_Addresses.this,"Saved_Addresses","RESPONSE"+ response);
            return response;
        }


        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // An empty body only dismisses the loader; no message is shown.
            if(str==null || str.length()==0){
                Utility.hideEatzCustomLoader(Saved_Addresses.this);
                return;
            }
            JSONObject jsonObject = null;
            JSONArray userAddressJsonArray = null;
            if(str!=null&&str.length()>0){
                try {
                    jsonObject = new JSONObject(str);
                    // optJSONArray returns null when "user_addresses" is missing or not an array.
                    // The length call then throws, the catch prints it, and the loader is still
                    // hidden below.
                    userAddressJsonArray = jsonObject.optJSONArray("user_addresses");
                    if(userAddressJsonArray.length()>0) {
                        setAddressListtoLinearLayout(userAddressJsonArray);
                    }else {
                        Utility.showOKOnlyDialog(mContext,"You have no saved address","Alert");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Placed after the try so that the loader is dismissed whether parsing succeeds or
            // fails.
            Utility.hideEatzCustomLoader(Saved_Addresses.this);
        }
    }
}
