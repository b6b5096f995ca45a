/*
 * Shows the favourite venues of the user whose id is stored in the session, as a vertical list.
 * setUI finds the views, builds a progress dialog and, if SessionManager reports a network
 * connection, starts MyFavouritesAsyncTask; otherwise it shows the network check dialog. The task
 * shows a GIF loading dialog on the UI thread and fetches the favourites JSON with an HTTP GET in
 * the background. In onPostExecute it turns each entry of arrMyFavouriteDetails into a
 * MyFavouritesModel for MyFavouriesAdapter, or shows the no-favourites image when that array is
 * missing or empty. The click handler sends the back arrow, home, bookings and orders controls to
 * other screens.
 */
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
import android.util.Log;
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
import com.pelralin.eatz.android.adapters.slidemenu.MyFavouriesAdapter;
import com.pelralin.eatz.android.model.MyFavouritesModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own OnClickListener, so the single onClick switch serves every view
 * registered in setUI.
 */
public class MyFavouritesFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "MyFavouritesFragment";

    private TextView mTxtTitle, mTxtHome, mTxtFavourites, mTxtMyOrders, mTxtMyBookings, mTxtOrdersCount;
    /**
     * mImgNoFavourites is passed to the adapter and is made visible when the response holds no
     * favourites; mParent_layout_no_image is hidden once a response arrives.
     */
    private ImageView mImgBack, mImgNoFavourites, mImgOrderType,mParent_layout_no_image;
    private RecyclerView mMyFavouritesRecyclerView;
    /**
     * A new adapter instance replaces this one after every successful load rather than being
     * updated in place.
     */
    private RecyclerView.Adapter mRecylerAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rebuilt as an empty list at the start of each parse, so it only ever holds the venues of the
     * latest response.
     */
    private ArrayList<MyFavouritesModel> mMyFavouritesArrayList;

    private LinearLayout mLlHome, mLlMyOrders;
    private SessionManager mSessionManager;
    private MaterialDialog mProgressMaterialDialog;

    /**
     * Created in onPreExecute and read again in onPostExecute, so the loading dialog and its GIF
     * view are shared state across the task's two UI-thread steps.
     */
    Dialog mDialog1;
    GifWebView mGifWebView1;


    private TextView txtBookings;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_favourites, container, false);
        mSessionManager = new SessionManager(getActivity());
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {
        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("My Favourites");
        mImgBack = (ImageView) rootView.findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);

        mMyFavouritesRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_favourites_recycler_view);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // item changes do not trigger a full relayout.
        mMyFavouritesRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMyFavouritesRecyclerView.setLayoutManager(mLayoutManager);

        mTxtHome = (TextView) rootView.findViewById(R.id.txt_home);
        // All four bottom labels are drawn in gray.
        mTxtHome.setTextColor(Color.GRAY);
        mTxtFavourites = (TextView) rootView.findViewById(R.id.txt_liked);
        mTxtFavourites.setTextColor(Color.GRAY);
        mTxtMyOrders = (TextView) rootView.findViewById(R.id.txt_pre_orders);
        mTxtMyOrders.setTextColor(Color.GRAY);
        mTxtMyBookings = (TextView) rootView.findViewById(R.id.txt_pre_tables);
        mTxtMyBookings.setTextColor(Color.GRAY);
        mTxtHome.setOnClickListener(this);

        // This is the same view that txtBookings finds again later; the second registration sets
        // the same listener.
        mTxtMyBookings.setOnClickListener(this);

        mImgNoFavourites = (ImageView) rootView.findViewById(R.id.img_no_favourites);
        mImgOrderType = (ImageView) rootView.findViewById(R.id.img_my_orders_type);
        mTxtOrdersCount = (TextView) rootView.findViewById(R.id.txt_my_orders_count);


        // Must run after the text views are found, because setTypeFaces reads those fields.
        setTypeFaces();
        mProgressMaterialDialog = new MaterialDialog.Builder(getActivity())
                .content(getActivity().getResources().getString(R.string.please_wait_loading))
                .progress(true, 0)
                .build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);

        mLlMyOrders = (LinearLayout) rootView.findViewById(R.id.ll_pre_orders);
        mLlMyOrders.setOnClickListener(this);
        txtBookings = (TextView)rootView.findViewById(R.id.txt_pre_tables);
        txtBookings.setOnClickListener(this);
        // The request is made once per view creation; when offline, only the dialog is shown and
        // nothing here retries the load.
        if (mSessionManager.haveNetworkConnection()) {
            new MyFavouritesAsyncTask().execute();
        } else {
            Utility.showCustomDialogNetworkCheck(getActivity(), mSessionManager);
        }

        // This is assigned after the task is started. That still works because onPostExecute is
        // posted to the main thread and cannot run until setUI and onCreateView have returned.
        mParent_layout_no_image = (ImageView)rootView.findViewById(R.id.parent_layout_no_image);

    }

    /**
     * The title gets the FONT_PATRICKHAND_REGULAR typeface and the four bottom labels get
     * FONT_PROXIMANOVA_REGULAR.
     */
    private void setTypeFaces() {
        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtHome, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtFavourites, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtMyOrders, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtMyBookings, Constants.FONT_PROXIMANOVA_REGULAR);

    }

    private void setDatatoRecyclerView() {

        mMyFavouritesArrayList = new ArrayList<>();

        for (int i = 0; i < 20; i++) {
            MyFavouritesModel myFavouritesModel = new MyFavouritesModel();
            myFavouritesModel.setRestaurantName("Kritunga");
            myFavouritesModel.setRestaurantArea("Madhapur" + i);
            myFavouritesModel.setCost("20" + i);
            myFavouritesModel.setRating("2.5");
            mMyFavouritesArrayList.add(myFavouritesModel);
        }

        mRecylerAdapter = new MyFavouriesAdapter(getActivity(), mMyFavouritesArrayList,mImgNoFavourites);
        mMyFavouritesRecyclerView.setAdapter(mRecylerAdapter);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.img_back:
                // Opens SlidemenuActivity on top without finishing the current activity, unlike
                // the orders row below.
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_home:
                navigateToHomeScreen();
                break;
            // The host activity must be a SlidemenuActivity; otherwise this cast throws
            // ClassCastException.
            case R.id.txt_liked:
                ((SlidemenuActivity) getActivity()).navigateFragment(new MyFavouritesFragment(), "MyFavouritesFragment", null);
                break;
            case R.id.ll_pre_orders:
                // The static FROM_TAG value is written before the new SlidemenuActivity starts,
                // and finish() then removes the current activity from the back stack.
                Constants.FROM_TAG = "MyOrders";

                Intent homeIntent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(homeIntent);
                getActivity().finish();

                break;
            // The same SlidemenuActivity cast requirement applies when switching to the
            // reservations fragment.
            case R.id.txt_pre_tables:
                ((SlidemenuActivity) getActivity()).navigateFragment(new MyReservationsFragment(), "MyReservationsFragment", null);
                break;

        }
    }

    /**
     * Starts HomeActivity and leaves the current activity on the back stack.
     */
    private void navigateToHomeScreen() {
        Intent availableShiftsIntent = new Intent(getActivity(), HomeActivity.class);
        startActivity(availableShiftsIntent);
    }


    /**
     * An inner, non-static class, so it reads and writes the fragment's fields directly. It is
     * executed with no arguments and returns the raw response body, which is empty when the
     * request fails.
     */
    class MyFavouritesAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The spinner is a local HTML asset rendered in a GifWebView, which is set as the
                // dialog's whole content.
                mGifWebView1 = new GifWebView(getActivity(), "file:///android_asset/eatzloading.html");
                mDialog1 = new Dialog(getActivity(), R.style.eatzDialog);
                mDialog1.setContentView(mGifWebView1);

                // Window.setLayout takes pixels, so the dialog window is 50×50 px on tablets and
                // 80×80 px on other devices.
                if (Utility.isTablet(getActivity())) {
                    mDialog1.getWindow().setLayout(50, 50);
                } else {
                    mDialog1.getWindow().setLayout(80, 80);
                }
                mDialog1.setCancelable(false);
                mDialog1.show();

            }  catch (Exception e) {
                e.printStackTrace();
                Utility.printLog("GIF EXC", "getting GIF exception");
                // If building the dialog throws after it was shown, the dialog is dismissed and
                // the GIF hidden, so the load continues with no indicator.
                if (mDialog1.isShowing()) {
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws, and onPostExecute treats an empty result as
            // nothing to display.
            String response = "";
            // The builder has no scheme or path, so build().toString() yields only the encoded
            // query. For example, device id 123 and user id 45 give "?deviceId=123&userId=45",
            // which is appended to the base favourites URL.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));

            String url = APIConstants.setMyFavouritesURL() + builder.build().toString();
            try {

                // Every request carries the access-key, app-type and app-version headers.
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY",
                        "YOUR_ACCESS_KEY").header("APP_TYPE",
                        "ANDAPP").header("APP_VERSION",
                        "2.0.8");
                // Connect timeout is 120000 ms, which is two minutes.
                request.connectTimeout(120000);

                // body() runs the request and reads the whole response as a string; network
                // failures surface as exceptions caught below.
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();

                // getActivity() can be null if the fragment detached while the task ran. The
                // dialog is posted to the UI thread only when an activity is present and the
                // message mentions SocketTimeoutException; other errors are only printed.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(activity, Constants.ConnectionTimeOut, "Information");
                        }

                    }
                });
            }
            // Logged after the try block, so the URL and response are logged on both success and
            // failure.
            Utility.showLogMessage(getActivity(), TAG, "Request url" + url);
            Utility.showLogMessage(getActivity(), TAG, "RESPONSE" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {


                // Both loading visuals are hidden before parsing, whatever the result turns out to
                // be.
                mParent_layout_no_image.setVisibility(View.GONE);
                mGifWebView1.setVisibility(View.GONE);

                if ((mDialog1.isShowing()) && mDialog1 != null) {
                    mDialog1.dismiss();
                }

            }  catch (Exception e) {
                e.printStackTrace();
                Utility.printLog("GIF EXC", "getting GIF exception");
                if (mDialog1.isShowing()) {
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }
            // Parsing only happens for a non-empty body; an empty one leaves the current list on
            // screen.
            if (null != result && result.length() != 0) {
                if (null != result && result.length() > 0) {
                    try {
                        mMyFavouritesArrayList = new ArrayList<>();



                        JSONObject jsonObject = new JSONObject(result);
                        // optJSONArray returns null when the key is absent or not an array, which
                        // leads to the empty-state branch.
                        JSONArray myFavouritesJsonArray = jsonObject.optJSONArray("arrMyFavouriteDetails");
                        JSONObject childJsonObject = null;
                        JSONObject locationJsonObject = null;
                        JSONObject venueAttributesObject = null;


                        if (null != myFavouritesJsonArray && myFavouritesJsonArray.length() > 0) {
                            Log.e("Size", "" + myFavouritesJsonArray.length());
                            for (int i = 0; i < myFavouritesJsonArray.length(); i++) {
                                MyFavouritesModel myFavouritesModel = new MyFavouritesModel();
                                childJsonObject = myFavouritesJsonArray.optJSONObject(i);
                                // location and venue_attributes are fetched with opt methods, so
                                // each is null when absent.
                                locationJsonObject = childJsonObject.optJSONObject("location");
                                venueAttributesObject = childJsonObject.optJSONObject("venue_attributes");

                                JSONArray cuisineListJsonArray = venueAttributesObject.optJSONArray("Cuisine_list");
                                JSONArray venueWorkDayTimingsJsonArray = childJsonObject.optJSONArray("venue_workday_timings");
                                JSONObject shiftTimingsJsonObject = childJsonObject.optJSONObject("shift_timings");
                                // Cuisines are joined with commas and the trailing comma is then
                                // removed. For example, ["Thai","Chinese"] becomes "Thai,Chinese,"
                                // and then "Thai,Chinese". This runs only for a non-empty array,
                                // so lastIndexOf always finds a comma.
                                StringBuffer cuisinesListStringBuffer = new StringBuffer();
                                String addressString= childJsonObject.optString("address1")+" "+childJsonObject.optString("phone");
                                if (null != cuisineListJsonArray) {
                                    try {
                                        if (cuisineListJsonArray.length() > 0) {
                                            for (int j = 0; j < cuisineListJsonArray.length(); j++) {
                                                cuisinesListStringBuffer.append(cuisineListJsonArray.optString(j)).append(",");
                                            }
                                            cuisinesListStringBuffer.deleteCharAt(cuisinesListStringBuffer.lastIndexOf(","));
                                            myFavouritesModel.setRestaurantDetails(cuisinesListStringBuffer.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The number is set only when both keys exist; for example, phone
                                // "555" and exotic_ext "12" give "555-Ext 12".
                                if(childJsonObject.has("phone")&&childJsonObject.has("exotic_ext")){
                                    String number=childJsonObject.optString("phone")+"-Ext "+childJsonObject.optString("exotic_ext");
                                   myFavouritesModel.setReataurantNumber(number);
                                }

                                myFavouritesModel.setRestaurantName(childJsonObject.optString("venue_name"));
                                myFavouritesModel.setRestaurantArea(locationJsonObject.optString("name"));

                                if (childJsonObject.has("rating")) {
                                    myFavouritesModel.setRating(childJsonObject.optString("rating"));
                                }

                                if (childJsonObject.has("averagemealpertwo")) {
                                    // optInt yields 0 when the value cannot be read as an integer,
                                    // and that 0 is still passed to getCostofVenue for formatting.
                                    myFavouritesModel.setCost(Utility.getCostofVenue(childJsonObject.optInt("averagemealpertwo")));
                                }
                                if(childJsonObject.has("id")){
                                    myFavouritesModel.setVenueId(childJsonObject.optString("id"));
                                }
                                if (childJsonObject.has("linkalias")) {
                                    myFavouritesModel.setVenueLinkaliasName(childJsonObject.optString("linkalias"));
                                    Utility.showLogMessage(getActivity(), "Favourites venue linkalias", childJsonObject.optString("linkalias"));
                                }
                                // Today's time comes from the first workday timings entry
                                if (venueWorkDayTimingsJsonArray != null && venueWorkDayTimingsJsonArray.length() > 0) {
                                    for (int j = 0; j < venueWorkDayTimingsJsonArray.length(); j++) {
                                        JSONObject childTimingsJsonObject = venueWorkDayTimingsJsonArray.optJSONObject(0);
                                        // Start and end times are each formatted by
                                        // getTimeForActivityFormat and joined as "start - end".
                                        String todayTime=Utility.getTimeForActivityFormat(childTimingsJsonObject.optString("start_time")) + " - " + Utility.getTimeForActivityFormat(childTimingsJsonObject.optString("end_time"));
                                        if((null != todayTime) && (todayTime.length() > 0)) {
                                            myFavouritesModel.setVenueTodayTime(todayTime);
                                        }
                                    }
                                }
                               // optString on the array key stores the array's whole JSON text, or
                               // an empty string when the key is absent.
                               String venueTimings=childJsonObject.optString("venue_workday_timings");
                                myFavouritesModel.setVenueTimingsMore(venueTimings);
                                Utility.showLogMessage(getActivity(), "Venue Timings", venueTimings);

                                mMyFavouritesArrayList.add(myFavouritesModel);
                            }

                            // The new adapter gets the fresh list and the no-favourites image;
                            // notifyDataSetChanged then forces a bind of the new data.
                            mRecylerAdapter = new MyFavouriesAdapter(getActivity(), mMyFavouritesArrayList,mImgNoFavourites);
                            mMyFavouritesRecyclerView.setAdapter(mRecylerAdapter);

                            mRecylerAdapter.notifyDataSetChanged();

                        } else {
                            // A missing or empty favourites array hides the list and shows the
                            // no-favourites image.
                            mMyFavouritesRecyclerView.setVisibility(View.GONE);
                            mImgNoFavourites.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

}
