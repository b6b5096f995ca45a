/*
 * Shows the confirmation screen after a table reservation is made, filling it from the server's
 * record of that booking. onCreate reads the reservation id from the launching intent and calls
 * setUi, which binds the views, applies fonts and then starts
 * GetReservationSuccessDetailsAsyncTask, or shows a network dialog when offline. The task sends a
 * GET request with the device id and reservation id off the main thread, then parses the JSON
 * reply on the UI thread into the bound views. Parsing also stores the venue coordinates in
 * mLatLng, which the directions click handler later reads; the back-to-home click opens
 * HomeActivity and closes this screen.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class TableBookingSuccessActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private SessionManager mSessionManager;
    private TextView mTxtNoofPersons;
    private TextView mTxtNoofPersonsLbl;
    private TextView mTxtSessionType;
    private TextView mTxtSessionTypeLbl;
    private TextView mTxtBookingDateandTime;
    private TextView mTxtBookingDateandTimeLbl;
    private TextView mTxtBookingId;
    private TextView mTxtBookingIdValue;
    private LinearLayout mLlBackToHome;
    private TextView mTxtThankYouLbl;
    private TextView mTxtBackToHomeLbl;
    private TextView mTxtRestaurantName;
    private TextView mTxtRestaurantArea;
    /**
     * Taken from the "ReservationId" intent extra; stays null if the extra is absent, and is sent
     * as the reservationId query parameter.
     */
    private String mBookingId;
    private TextView mTxtCustomerName;
    private TextView mDealMsg;
    private TextView mRewardPoints;
    private TextView mTxtVenueLbl;
    private TextView mTxtReservedLbl;
    private ImageView mSessionTYpeImg;
    /**
     * Holds "lat,long" only after the response gives both postcodelat and postcodelong; before
     * that it is null.
     */
    private String mLatLng;
    /**
     * Directions link, made visible in onPostExecute only once mLatLng has been set.
     */
    private TextView direc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_booking_success);
        // The activity itself serves as the context for the loader, dialogs and font helpers.
        mContext = TableBookingSuccessActivity.this;
        mSessionManager = new SessionManager(mContext);
        Intent intent = getIntent();
        if (intent != null) {
            mBookingId = intent.getStringExtra("ReservationId");
        }
        // Must run after setContentView, because setUi looks up views in that layout.
        setUi();
        Utility.getGoogleAnalyticsTracker(this);
    }

    /**
     * Views are bound before the request is started, since onPostExecute writes into these fields.
     */
    private void setUi() {
        mTxtNoofPersons = (TextView) findViewById(R.id.txt_persons_value);
        mTxtNoofPersonsLbl = (TextView) findViewById(R.id.txt_persons_lbl);
        mTxtSessionType = (TextView) findViewById(R.id.txt_session_type);
        mTxtSessionTypeLbl = (TextView) findViewById(R.id.txt_session_lbl);
        mTxtBookingDateandTime = (TextView) findViewById(R.id.txt_date_time_value);
        mTxtBookingDateandTimeLbl = (TextView) findViewById(R.id.txt_date_time_lbl);
        mTxtBookingId = (TextView) findViewById(R.id.txt_booking_id_lbl);
        mTxtBookingIdValue = (TextView) findViewById(R.id.txt_booking_id_value);
        mLlBackToHome = (LinearLayout) findViewById(R.id.back_to_home);
        mDealMsg = (TextView) findViewById(R.id.deals_msg);
        mRewardPoints = (TextView) findViewById(R.id.reward_points);
        mTxtThankYouLbl = (TextView) findViewById(R.id.txt_thank_you);
        mTxtBackToHomeLbl = (TextView) findViewById(R.id.txt_back_to_home);
        mTxtRestaurantName = (TextView) findViewById(R.id.rest_name);
        mTxtRestaurantArea = (TextView) findViewById(R.id.rest_address);
        mTxtCustomerName = (TextView) findViewById(R.id.txt_customer_name);
        mTxtVenueLbl = (TextView) findViewById(R.id.txt_venue_lbl);
        mTxtReservedLbl = (TextView) findViewById(R.id.txt_reserved_lbl);
        mSessionTYpeImg = (ImageView) findViewById(R.id.delivery_time_img);
        mLlBackToHome.setOnClickListener(this);
        direc = (TextView) findViewById(R.id.direc);
        direc.setOnClickListener(this);
        Utility.setTypefaceToTextView(mContext, mTxtNoofPersons, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtNoofPersonsLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtSessionType, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtSessionTypeLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtBookingDateandTime, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtBookingDateandTimeLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtBookingId, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtBookingIdValue, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtThankYouLbl, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(mContext, mTxtBackToHomeLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtRestaurantName, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtRestaurantArea, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtVenueLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mTxtReservedLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mDealMsg, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, mRewardPoints, Constants.FONT_PROXIMANOVA_REGULAR);
        // Without a connection no request is made, so the screen keeps its layout defaults apart
        // from the fonts.
        if (mSessionManager.haveNetworkConnection()) {
            new GetReservationSuccessDetailsAsyncTask().execute();
        } else {
            Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for both listeners registered in setUi, dispatching on the clicked view's
        // id.
        switch (v.getId()) {
            case R.id.back_to_home:
                Intent homeScreenIntent = new Intent(mContext, HomeActivity.class);
                startActivity(homeScreenIntent);
                // Finishing removes this confirmation from the back stack, so pressing back from
                // home does not return here.
                TableBookingSuccessActivity.this.finish();
                break;
            case R.id.direc:
                try {
                    // Builds a geo query labelled with the venue name; for example mLatLng
                    // "51.5,-0.1" and name "Cafe" give "geo:0,0?q=51.5,-0.1 (Cafe)". If no
                    // installed app handles the intent, startActivity throws and the catch only
                    // logs it.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + mLatLng + " (" + mTxtRestaurantName.getText().toString() + ")"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the loader shown before the request is hidden after the result is handled.
     */
    class GetReservationSuccessDetailsAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpRequest request;
            // Starts empty so that any failed request returns "", which onPostExecute skips.
            String response = "";
            // A builder holding only query parameters yields just the encoded query, e.g.
            // "?deviceId=abc&reservationId=42", which is appended to the base URL.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("reservationId", mBookingId);
            String queryString = builder.build().toString();
            final String url = APIConstants.setTableBookingSuccessUrl() + queryString;
            try {
                request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
                // 120000 ms is a two-minute connect timeout.
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                // Dialogs must be shown on the UI thread, hence runOnUiThread; only timeouts
                // produce a dialog, while other failures are only logged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            // Logging happens on both the success and the failure path.
            Utility.showLogMessage(mContext, "Request url", "Request url" + url);
            Utility.showLogMessage(mContext, "RESPONSE", "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result skips all parsing, but the loader is still hidden at the end.
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {

                    try {
                        // optJSONObject returns null when a key is missing; any exception while
                        // reading stops filling at that point, and views set earlier keep their
                        // values.
                        JSONObject rootJsonObject = new JSONObject(result);
                        JSONObject reservationJsonObject = rootJsonObject.optJSONObject("arrReservationDetails");
                        JSONObject venueJsonObject = reservationJsonObject.optJSONObject("venue");
                        JSONObject venueCityNameJsonObject = venueJsonObject.optJSONObject("city");
                        JSONObject venuelocationNameJsonObject = venueJsonObject.optJSONObject("location");
                        String venueFullAddress = "";
                        if (reservationJsonObject.has("id")) {
                            // optInt gives 0 for a non-numeric id, and concatenation with "" turns
                            // it into text.
                            mTxtBookingIdValue.setText(reservationJsonObject.optInt("id") + "");
                        }
                        if (reservationJsonObject.has("seats")) {
                            // A seat count of 30 stands for a booking of more than 16 persons
                            if (reservationJsonObject.optInt("seats") == 30)
                                mTxtNoofPersons.setText(">16 person(s)");
                            else
                                mTxtNoofPersons.setText(reservationJsonObject.optInt("seats") + " person(s)");
                        }
                        if (reservationJsonObject.has("user_name")) {
                            mTxtCustomerName.setText(reservationJsonObject.optString("user_name"));
                        }
                        if (reservationJsonObject.has("user_phone_number")) {

                        }
                        if (reservationJsonObject.has("user_email")) {

                        }


                        // Both keys are required; the date and time are formatted separately and
                        // joined with a space.
                        if (reservationJsonObject.has("date_booked") && reservationJsonObject.has("exact_slot")) {
                            mTxtBookingDateandTime.setText(Utility.getDateForActivityBooking(reservationJsonObject.optString("date_booked")) + " " + Utility.getTimeForActivityFormat(reservationJsonObject.optString("exact_slot")));
                        }

                        if (reservationJsonObject.has("booking_session")) {
                            mTxtSessionType.setText(reservationJsonObject.optString("booking_session"));
                            mSessionTYpeImg.setImageResource(R.drawable.sessions_icon);
                        }
                        // The venue name set here is also the label used by the directions intent.
                        if (venueJsonObject.has("venue_name")) {
                            mTxtRestaurantName.setText(venueJsonObject.optString("venue_name"));
                        }
                        if (venueJsonObject.has("postcodelat") && venueJsonObject.has("postcodelong")) {
                            // For example "51.5" and "-0.1" become "51.5,-0.1".
                            mLatLng = venueJsonObject.optString("postcodelat") + "," + venueJsonObject.optString("postcodelong");
                            direc.setVisibility(View.VISIBLE);
                        }
                        // The address is built as address1, phone, city name and location name,
                        // each followed by a space except the last, and each only when present;
                        // e.g. "12 High St 0123 London Soho".
                        if (venueJsonObject.has("address1")) {
                            venueFullAddress = venueJsonObject.optString("address1") + " ";
                        }
                        if (venueJsonObject.has("phone")) {
                            venueFullAddress = venueFullAddress + venueJsonObject.optString("phone") + " ";
                        }
                        if (venueCityNameJsonObject.has("name")) {
                            venueFullAddress = venueFullAddress + venueCityNameJsonObject.optString("name") + " ";
                        }
                        if (venuelocationNameJsonObject.has("name")) {
                            venueFullAddress = venueFullAddress + venuelocationNameJsonObject.optString("name");
                        }
                        // When the "deal" key is absent, the deal view's visibility is left as the
                        // layout sets it.
                        if (rootJsonObject.has("deal")) {
                            String dealMsg = rootJsonObject.optString("deal");
                            Utility.printLog("dealMsg", dealMsg);
                            // optString returns the text "null" for a JSON null, so that string is
                            // treated as no deal.
                            if (dealMsg != null && dealMsg.length() > 0 && !dealMsg.equalsIgnoreCase("null")) {
                                mDealMsg.setVisibility(View.VISIBLE);
                                mDealMsg.setText(dealMsg);
                            } else {
                                mDealMsg.setVisibility(View.GONE);
                            }
                        }
                        if (reservationJsonObject.has("points")) {
                            int points = reservationJsonObject.optInt("points");
                            // Zero or negative points hide the message, as does a missing "points"
                            // key.
                            if (points > 0) {
                                mRewardPoints.setVisibility(View.VISIBLE);
                                mRewardPoints.setText("You will earn " + points + " Reward points upon on honouring this Reservation");
                            } else {
                                mRewardPoints.setVisibility(View.GONE);
                            }
                        } else {
                            mRewardPoints.setVisibility(View.GONE);
                        }
                        // Set only after all four address parts have been collected.
                        mTxtRestaurantArea.setText(venueFullAddress);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs whatever the result was, so the loader never outlives the request.
            Utility.hideEatzCustomLoader(mContext);
        }
    }
}
