package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.custom.views.GifWebView;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.MyReservationsAdapter;
import com.pelralin.eatz.android.model.MyReservationsModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReservationsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "MyReservationsFragment";

    private ImageView mImgBack,mImgEatzLogo;

    private TextView mTxtTitle,mTxtHome,mTxtFavourites,mTxtMyOrders,mTxtMyBookings,mTxtOrdersCount;

    private ImageView mImgOrderType,mImgNoReservations;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mRecylerAdapter;

    private RecyclerView mMyReservationsRecyclerView;

    private MaterialDialog mProgressMaterialDialog;

    private SessionManager mSessionManager;

    private ArrayList<MyReservationsModel> mMyReservationsModelArrayList;

    private LinearLayout mLlMyOrders,mLlMyFavourites,mLlHome;

    public MyReservationsFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = null;
        // Errors while building the UI are only logged; if inflation itself fails, null is
        // returned and the fragment has no view.
        try {
            rootView = inflater
                    .inflate(R.layout.fragment_my_reservations, container, false);

            mSessionManager = new SessionManager(getActivity());
            setUI(rootView);

        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    private void setUI(View rootView) {

        mTxtTitle = (TextView)rootView.findViewById(R.id.txt_title);
        mImgBack = (ImageView)rootView.findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        mTxtTitle.setText("My Tables");

        mMyReservationsRecyclerView = (RecyclerView)rootView.findViewById(R.id.my_reservations_recycler_view);
        // The list's size does not depend on the adapter's contents, which lets RecyclerView skip
        // re-measuring when items change.
        mMyReservationsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMyReservationsRecyclerView.setLayoutManager(mLayoutManager);

        mTxtHome = (TextView)rootView.findViewById(R.id.txt_home);
        mTxtHome.setTextColor(Color.GRAY);

        mTxtFavourites = (TextView)rootView.findViewById(R.id.txt_liked);
        mTxtFavourites.setTextColor(Color.GRAY);

        mTxtMyOrders = (TextView)rootView.findViewById(R.id.txt_pre_orders);
        mTxtMyOrders.setTextColor(Color.GRAY);

        mTxtMyBookings = (TextView)rootView.findViewById(R.id.txt_pre_tables);
        mTxtMyBookings.setTextColor(Color.GRAY);

        mImgOrderType = (ImageView)rootView.findViewById(R.id.img_my_orders_type);
        mTxtOrdersCount = (TextView)rootView.findViewById(R.id.txt_my_orders_count);

        mImgNoReservations = (ImageView)rootView.findViewById(R.id.img_no_reservations);

        setTypeFaces();

        mProgressMaterialDialog = new MaterialDialog.Builder(getActivity())
                .content(getActivity().getResources().getString(R.string.please_wait_loading))
                .progress(true, 0)
                .build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);

        mLlMyOrders = (LinearLayout)rootView.findViewById(R.id.ll_pre_orders);
        mLlMyOrders.setOnClickListener(this);


        mLlMyFavourites = (LinearLayout)rootView.findViewById(R.id.ll_liked);
        mLlHome = (LinearLayout)rootView.findViewById(R.id.ll_home);


        mLlMyFavourites.setOnClickListener(this);
        mLlHome.setOnClickListener(this);



        // Without a connection no fetch runs and the list stays empty until the fragment is
        // created again.
        if(mSessionManager.haveNetworkConnection()){
            new MyReservationsAsyncTask().execute();
        }else {
            Utility.showCustomDialogNetworkCheck(getActivity(),mSessionManager);
        }
        // Assigned after the task starts, but onPostExecute runs on the main thread only after
        // setUI returns, so it sees this value.
        mImgEatzLogo = (ImageView)rootView.findViewById( R.id.parent_layout_no_image);

    }


    private void setTypeFaces(){
        Utility.setTypefaceToTextView(getActivity(),mTxtTitle,Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtHome, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtFavourites, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mTxtMyOrders,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mTxtMyBookings,Constants.FONT_PROXIMANOVA_REGULAR);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_home:
                navigateToHomeScreen();
                break;
            case R.id.ll_liked:
                ((SlidemenuActivity)getActivity()).
                        navigateFragment(new MyFavouritesFragment(),"MyFavouritesFragment",null);
                break;
            case R.id.ll_pre_orders:
                // A shared static. It must be set before startActivity and stays set after this
                // activity finishes.
                Constants.FROM_TAG = "MyOrders";
                Intent homeIntent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(homeIntent);
                // Finishing keeps Back from returning to this screen.
                getActivity().finish();
                break;
        }


    }

    private void navigateToHomeScreen(){
        Intent availableShiftsIntent = new Intent(getActivity(), HomeActivity.class);
        startActivity(availableShiftsIntent);
        getActivity().finish();
    }


    /**
     * Inner class: it uses the fragment's fields, and getActivity() may be null by the time a
     * callback runs.
     */
    class MyReservationsAsyncTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mGifWebView1 = new GifWebView(getActivity(), "file:///android_asset/eatzloading.html");
                mDialog1 = new Dialog(getActivity(), R.style.eatzDialog);
                mDialog1.setContentView(mGifWebView1);
                if(Utility.isTablet(getActivity())){

                    // Window size in pixels, smaller on tablets.
                    mDialog1.getWindow().setLayout(50, 50);
                }else{
                    mDialog1.getWindow().setLayout(80, 80);
                }


                mDialog1.setCancelable(false);
                mDialog1.show();
            }catch (Exception e){
                e.printStackTrace();
                Utility.printLog("GIF EXC","getting GIF exception");
                // Closes the loading dialog if setup failed after it was shown.
                if(mDialog1.isShowing()) {
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId",mSessionManager.getImei());
            builder.appendQueryParameter("userId",mSessionManager.getStrVal("userid"));
            // With only query parameters the builder yields just the query part, e.g. deviceId=abc
            // and userId=42 give "?deviceId=abc&userId=42", appended to the base URL with the
            // values URL-encoded.
            String url = APIConstants.setMyReservationsURL()+builder.build().toString();
            try {
              HttpRequest request =  HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY","YOUR_ACCESS_KEY")
                        .header("APP_TYPE","ANDAPP")
                        .header("APP_VERSION","2.0.8");
                // 120000 ms is a two-minute limit on connecting only, not on reading the body.
                request.connectTimeout(120000);
                response = request.body();


            }catch (final Exception e){
                e.printStackTrace();
                // Read once; it is null when the fragment has been detached, and then nothing is
                // shown.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only time-outs get a dialog; other failures are silent. It runs on the
                        // UI thread because dialogs cannot be shown from the background thread.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(activity, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });

            }


            // Logged after the request, so a failed call logs an empty response.
            Utility.showLogMessage(getActivity(), TAG, "Request url" + url);
            Utility.showLogMessage(getActivity(), TAG, "RESPONSE" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // The logo and GIF are hidden whether or not the request succeeded.
                mImgEatzLogo.setVisibility(View.GONE);
                mGifWebView1.setVisibility(View.GONE);
                if (mDialog1.isShowing() && mDialog1 != null){
                    mDialog1.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
                Utility.printLog("GIF EXC","getting GIF exception");
                if(mDialog1.isShowing()) {
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }

            // An empty result means the request failed (the response starts as "" and stays so on
            // any exception); the list and placeholder are then left as they were.
            if (result != null && result.length() != 0 && result != null && result.length() > 0) {

                try {
                    // Rebuilt on every response, so earlier results are dropped, not merged.
                    mMyReservationsModelArrayList = new ArrayList<MyReservationsModel>();

                    JSONObject jsonObjectMain = new JSONObject(result);
                    JSONArray myReservationsJsonArray = jsonObjectMain.optJSONArray("arrMyReservationDetails");

                    if (myReservationsJsonArray != null && myReservationsJsonArray.length() > 0) {

                        for (int i = 0; i < myReservationsJsonArray.length(); i++) {

                            MyReservationsModel model = new MyReservationsModel();
                            JSONObject childJsonObject = myReservationsJsonArray.optJSONObject(i);
                            // An entry without a "venue" or "location" object throws below, and
                            // the outer catch abandons the whole list, so no adapter is set.
                            JSONObject venueJsonObject = childJsonObject.optJSONObject("venue");
                            JSONObject cityJsonObject = venueJsonObject.optJSONObject("city");
                            JSONObject locationJsonObject = venueJsonObject.optJSONObject("location");
                            model.setBookingId(childJsonObject.optString("id")); // booking id

                            // A trailing space is added after the venue name.
                            model.setRestaurantName(venueJsonObject.optString("venue_name")+" "); // venue name
                            model.setVenuId(venueJsonObject.optInt("id")); // venue id

                            model.setRestaurantArea(locationJsonObject.optString("name")); // location name

                            model.setRestaurantAddress(venueJsonObject.optString("address1")); // address1

                            model.setPartySize(childJsonObject.optInt("seats")); // seats
                            // org.json's optString returns the text "null" for a JSON null, so
                            // that word is treated like an absent session and stored as "".
                            if(childJsonObject.optString("booking_session") != null && childJsonObject.optString("booking_session").length()>0 && !childJsonObject.optString("booking_session").equalsIgnoreCase("null")){
                                model.setRestaurantSession(childJsonObject.optString("booking_session")); // session
                            }else {
                                model.setRestaurantSession("");
                            }


                            // Date and time are joined as "<date>  @<time>", with two spaces
                            // before the "@".
                            model.setReservationDate(Utility.getDateForActivityBooking(childJsonObject.optString("date_booked")) + "  @" + Utility.getTimeForActivityFormat(childJsonObject.optString("exact_slot"))); // reservation date

                            model.setReservationStatus(childJsonObject.optString("status")); // status
                            model.setReservationVisited(childJsonObject.optString("visited"));
                            model.setPointsStatus(childJsonObject.optInt("points_status"));
                            model.setClaimShowVisibility(childJsonObject.optInt("calimShow"));
                            model.setCancelShowVisibility(childJsonObject.optInt("cancelShow"));

                            // For example, seats 4 and session "Dinner" give "Booked for 4 persons
                            // for Dinner on <formatted exact_slot>".
                            String bookingDetails = "Booked for "+childJsonObject.optString("seats")+" persons for "+childJsonObject.optString("booking_session")+" on "+Utility.getDateForActivityFormat(childJsonObject.optString("exact_slot"));

                            model.setBookingDetails(bookingDetails);

                            // Points are set only when the key exists; a value getInt cannot read
                            // as a number becomes 0.
                            if(childJsonObject.has("points")){
                                try {
                                    model.setBookingPoints(childJsonObject.getInt("points"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    model.setBookingPoints(0);
                                }
                            }

                            model.setBookking_status(childJsonObject.optInt("booking_status"));

                            mMyReservationsModelArrayList.add(model);
                        }

                        mRecylerAdapter = new MyReservationsAdapter(getActivity(), mMyReservationsModelArrayList);

                        mMyReservationsRecyclerView.setAdapter(mRecylerAdapter);

                        mMyReservationsRecyclerView.setVisibility(View.VISIBLE);

                        mImgNoReservations.setVisibility(View.GONE);
                    } else {
                        mMyReservationsRecyclerView.setVisibility(View.GONE);

                        mImgNoReservations.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Shared by onPreExecute and onPostExecute of the task; set only when a task starts.
     */
    GifWebView mGifWebView1;
    Dialog mDialog1;
}
