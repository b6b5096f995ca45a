/*
 * Shows the logged-in user's past orders, together with a bar of navigation entries. onCreateView
 * creates the SessionManager first and then calls setUI, which binds the views. With a connection
 * and a logged-in user, setUI starts PastOrdersNewAsyncTask; a guest gets a hidden list. The task
 * shows a GIF loading dialog, fetches orders with a GET request that carries deviceId and userId,
 * and in onPostExecute dismisses the dialog before parsing "arrMyPastOrderDetails" into
 * PastOrdersModel items for PastOrdersAdapter, or shows a no-orders image. The bar's entries go
 * through SlidemenuActivity.navigateFragment for logged-in users and to UserLogin for guests.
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
import com.pelralin.eatz.android.adapters.slidemenu.OrdersAdapter;
import com.pelralin.eatz.android.adapters.slidemenu.PastOrdersAdapter;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.model.MyOrdersModel;
import com.pelralin.eatz.android.model.PastOrdersModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PastOrdersFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = PastOrdersFragment.class.getSimpleName();

    /**
     * Created in onCreateView before setUI, because setUI, onClick and the task all read login
     * state and device and user IDs from it.
     */
    private SessionManager mSessionManager;

    private RecyclerView mPastOrdersRecyclerView;
    private RecyclerView.Adapter mRecylerAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private TextView mTxtHome;
    private TextView mTxtFavourites;
    private TextView mTxtMyOrders;
    private TextView mTxtMyBookings;
    private LinearLayout mLlHome;
    private LinearLayout mLlMyFavourites;
    private LinearLayout mLlMyBookings;

    private ArrayList<MyOrdersModel> mMyPastOrdersArrayList;
    /**
     * Replaced by a new list for each non-empty response, so results from an earlier load never
     * mix with new ones.
     */
    private ArrayList<PastOrdersModel> mPastOrdersArrayList;

    private ImageView mImgNoOrders;

    private MaterialDialog mProgressMaterialDialog;
    /**
     * mDialog1 and mGifWebView1 are shared between the task's onPreExecute, which creates them,
     * and its onPostExecute, which hides them.
     */
    Dialog mDialog1;
    GifWebView mGifWebView1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_past_orders, container, false);
        // Must come before setUI, which calls haveNetworkConnection and isLoggedIn on it.
        mSessionManager = new SessionManager(getActivity());
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {
        mPastOrdersRecyclerView = (RecyclerView) rootView.findViewById(R.id.past_orders_recycler_view);
        // The list's size does not depend on adapter contents, so the RecyclerView can skip
        // re-measuring on changes.
        mPastOrdersRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mPastOrdersRecyclerView.setLayoutManager(mLayoutManager);

        mProgressMaterialDialog = new MaterialDialog.Builder(getActivity())
                .content(getActivity().getResources().getString(R.string.please_wait_loading))
                .progress(true, 0).build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);

        mTxtHome = (TextView) rootView.findViewById(R.id.txt_home);
        // All four labels start gray. Only the home, liked and pre-tables containers get click
        // listeners below, so the orders label has no action on this screen.
        mTxtHome.setTextColor(Color.GRAY);
        mTxtFavourites = (TextView) rootView.findViewById(R.id.txt_liked);
        mTxtFavourites.setTextColor(Color.GRAY);
        mTxtMyOrders = (TextView) rootView.findViewById(R.id.txt_pre_orders);
        mTxtMyOrders.setTextColor(Color.GRAY);
        mTxtMyBookings = (TextView) rootView.findViewById(R.id.txt_pre_tables);
        mTxtMyBookings.setTextColor(Color.GRAY);
        mLlMyFavourites = (LinearLayout) rootView.findViewById(R.id.ll_liked);
        mLlHome = (LinearLayout) rootView.findViewById(R.id.ll_home);
        mLlMyBookings = (LinearLayout) rootView.findViewById(R.id.ll_pre_tables);
        mImgNoOrders = (ImageView) rootView.findViewById(R.id.img_no_orders);

        mLlHome.setOnClickListener(this);
        mLlMyFavourites.setOnClickListener(this);
        mLlMyBookings.setOnClickListener(this);

        // Called after the four labels are bound, since setTypeFaces dereferences those fields.
        setTypeFaces();
        if (mSessionManager.haveNetworkConnection()) {
            // Logged-in users fetch orders, and guests see the list hidden; a session that is
            // neither gets no request and no change.
            if (mSessionManager.isLoggedIn()) {
                new PastOrdersNewAsyncTask().execute();
            } else if (mSessionManager.isLoggedInAsGuest()) {
                mPastOrdersRecyclerView.setVisibility(View.GONE);
            }
        } else {
            // Without a connection, only a network dialog is shown; the login state is not
            // checked.
            Utility.showCustomDialogNetworkCheck(getActivity(), mSessionManager);
        }
    }

    /**
     * Applies the same Proxima Nova regular font to each of the four bar labels.
     */
    private void setTypeFaces() {
        Utility.setTypefaceToTextView(getActivity(), mTxtHome, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtFavourites, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtMyOrders, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtMyBookings, Constants.FONT_PROXIMANOVA_REGULAR);
    }

    private void setDatatoRecyclerView() {
        mMyPastOrdersArrayList = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            MyOrdersModel model = new MyOrdersModel();
            model.setOrderId("Order #EATZ50");
            model.setRestaurantName("Kritunga");
            model.setRestaurantArea("Madhapur");
            model.setDeliveryDetails("Home Delivery");
            model.setOrderCost("750 ");
            mMyPastOrdersArrayList.add(model);
        }
        mRecylerAdapter = new OrdersAdapter(getActivity(), mMyPastOrdersArrayList);
        mPastOrdersRecyclerView.setAdapter(mRecylerAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                // Home starts HomeActivity as a new activity instead of switching fragments.
                Intent availableShiftsIntent = new Intent(getActivity(), HomeActivity.class);
                startActivity(availableShiftsIntent);
                break;
            case R.id.ll_liked:
                // Same split as setUI: logged-in users switch fragments inside SlidemenuActivity,
                // guests are sent to UserLogin, and anyone else gets no action. The cast requires
                // the host activity to be a SlidemenuActivity.
                if (mSessionManager.isLoggedIn()) {
                    ((SlidemenuActivity) getActivity()).navigateFragment(new MyFavouritesFragment(), "MyFavouritesFragment", null);
                } else if (mSessionManager.isLoggedInAsGuest()) {
                    Intent loginIntent = new Intent(getActivity(), UserLogin.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.ll_pre_tables:
                if (mSessionManager.isLoggedIn()) {
                    ((SlidemenuActivity) getActivity()).navigateFragment(new MyReservationsFragment(), "MyReservationsFragment", null);
                } else if (mSessionManager.isLoggedInAsGuest()) {
                    Intent loginIntent = new Intent(getActivity(), UserLogin.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }


    /**
     * An inner, non-static class, so it reads the fragment's session and views; the String params
     * passed to execute are not used.
     */
    class PastOrdersNewAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The loading animation is a local asset page shown in a GifWebView, which becomes
                // the whole content of a dialog styled with eatzDialog.
                mGifWebView1 = new GifWebView(getActivity(), "file:///android_asset/eatzloading.html");
                mDialog1 = new Dialog(getActivity(), R.style.eatzDialog);
                mDialog1.setContentView(mGifWebView1);
                // Window.setLayout takes pixels, so the dialog window is 50x50 on tablets and
                // 80x80 on other devices.
                if (Utility.isTablet(getActivity())) {
                    mDialog1.getWindow().setLayout(50, 50);
                } else {
                    mDialog1.getWindow().setLayout(80, 80);
                }
                // Not cancelable, so the back key cannot dismiss the loader while the request is
                // running.
                mDialog1.setCancelable(false);
                mDialog1.show();

            } catch (Exception e) {
                // A failure while building or showing the dialog is logged, and the dialog is
                // dismissed if it did appear, so the request still runs.
                e.printStackTrace();
                Utility.printLog("GIF EXC", "getting GIF exception");
                if (mDialog1.isShowing()) {
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            Uri.Builder builder = new Uri.Builder();
            // The builder has no scheme or host, so the result is just an encoded query string;
            // for example, device "123" and user "45" give "?deviceId=123&userId=45", which is
            // appended to the orders URL.
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));

            final String url = APIConstants.setMyOrdersURL() + builder.build().toString();

            try {
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "ACCESS_KEY_PLACEHOLDER").header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // 2 * 60 * 1000 = 120000 ms, a two-minute limit on connecting.
                request.connectTimeout(2 * 60 * 1000);
                // If body() throws, response stays "", so onPostExecute dismisses the loader but
                // parses nothing.
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                // The dialog has to run on the UI thread and needs a live activity, so it is
                // skipped once the fragment is detached.
                if (activity != null) activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a failure whose message mentions SocketTimeoutException gets a
                        // dialog; other failures are just logged.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(activity, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }

            Utility.showLogMessage(getActivity(), TAG, "Request url" + url);
            Utility.showLogMessage(getActivity(), TAG, "RESPONSE" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The loader is dismissed before parsing, so a bad response cannot leave it on
                // screen.
                mGifWebView1.setVisibility(View.GONE);
                if (mDialog1.isShowing() && mDialog1 != null) {
                    mDialog1.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utility.printLog("GIF EXC", "getting GIF exception");
                if (mDialog1.isShowing()) {
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }

            // An empty response, as left by a failed request, leaves the list and the no-orders
            // image unchanged.
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {
                    try {
                        mPastOrdersArrayList = new ArrayList<>();

                        JSONObject mainObject = new JSONObject(result);
                        // optJSONArray gives null when the key is missing or is not an array, and
                        // that leads to the no-orders branch.
                        JSONArray pastOrdersJsonArray = mainObject.optJSONArray("arrMyPastOrderDetails");
                        if (pastOrdersJsonArray != null && pastOrdersJsonArray.length() > 0) {
                            for (int i = 0; i < pastOrdersJsonArray.length(); i++) {
                                PastOrdersModel model = new PastOrdersModel();
                                JSONObject childJsonObject = pastOrdersJsonArray.optJSONObject(i);
                                // Read before the order's own fields; it is null when
                                // "order_venues" is absent, and the venue loop below is then
                                // skipped.
                                JSONArray orderVenuesJsonArray = childJsonObject.optJSONArray("order_venues");

                                model.setOrderId(childJsonObject.optString("id"));
                                model.setOrderCost(childJsonObject.optString("total_price"));

                                // Each has() guard leaves the model's default for a missing key.
                                // optInt returns 0 when the value is not a number.
                                if (childJsonObject.has("order_sub_total")) {
                                    model.setSubTotal(childJsonObject.optInt("order_sub_total"));
                                }
                                if (childJsonObject.has("delivery_charges")) {
                                    model.setDeliveryCharges(childJsonObject.optString("delivery_charges"));
                                }
                                if (childJsonObject.has("order_service_tax")) {
                                    // Concatenating with "" keeps the value a String for
                                    // setServiceTax, and likewise for setVat below.
                                    model.setServiceTax("" + childJsonObject.optString("order_service_tax"));
                                }
                                if (childJsonObject.has("order_service_charge")) {
                                    model.setServiceCharges(childJsonObject.optString("order_service_charge"));
                                }
                                if (childJsonObject.has("order_vat_tax")) {
                                    model.setVat("" + childJsonObject.optString("order_vat_tax"));
                                }
                                if (childJsonObject.has("review_rating")) {
                                    model.setReviewRatingValue(childJsonObject.optString("review_rating"));
                                }
                                if (childJsonObject.has("cancellation_reason")) {
                                    model.setCancellationReason(childJsonObject.optString("cancellation_reason"));
                                }
                                if (childJsonObject.has("order_status")) {
                                    model.setOrderStatus(childJsonObject.optInt("order_status"));
                                }
                                if (childJsonObject.has("discount_amount")) {
                                    model.setDiscountAmount(childJsonObject.optString("discount_amount"));
                                }
                                if (childJsonObject.has("bpo_coupon_amount")) {
                                    model.setSpclDiscountAmount(childJsonObject.optString("bpo_coupon_amount"));
                                }
                                if (orderVenuesJsonArray != null && orderVenuesJsonArray.length() > 0) {
                                    // Each pass overwrites the same model fields, so with venues A
                                    // then B the order keeps B's products, name, location and
                                    // venue_id.
                                    for (int j = 0; j < orderVenuesJsonArray.length(); j++) {
                                        JSONObject orderVenuesJsonObject = orderVenuesJsonArray.optJSONObject(j);

                                        model.setChildProductDetails(orderVenuesJsonObject.optString("order_products"));
                                        model.setRestaurantName(orderVenuesJsonObject.optString("venue_name"));
                                        model.setRestaurantArea(orderVenuesJsonObject.optString("location"));
                                        model.setVenueId(orderVenuesJsonObject.optInt("venue_id"));
                                    }
                                }
                                if (childJsonObject.has("delivery_type")) {
                                    model.setDelivery_type(childJsonObject.optString("delivery_type"));
                                }
                                // Built as delivery_type + " on " + the formatted date_order; for
                                // example, "Home Delivery" gives "Home Delivery on " followed by
                                // the date. A missing delivery_type gives "", so the text then
                                // starts with " on ".
                                model.setOrderDate(childJsonObject.optString("delivery_type")
                                        + " on " + Utility.getDateForActivityFormat(childJsonObject.optString("date_order")));
                                // optInt returns 0 when "points" is missing or not numeric.
                                model.setEarnedPoints(childJsonObject.optInt("points"));
                                mPastOrdersArrayList.add(model);
                            }
                            // A new adapter is built on each load and only after every order has
                            // parsed, so a failure partway leaves the old adapter in place.
                            mRecylerAdapter = new PastOrdersAdapter(getActivity(), mPastOrdersArrayList);
                            mPastOrdersRecyclerView.setAdapter(mRecylerAdapter);
                            mPastOrdersRecyclerView.setVisibility(View.VISIBLE);
                            mImgNoOrders.setVisibility(View.GONE);
                            // MyOrdersFragment.mOrdersTabLayout is a static field; its tab
                            // indicator is set to 2 px only when there are orders to show.
                            MyOrdersFragment.mOrdersTabLayout.setSelectedTabIndicatorHeight(2);
                        } else {
                            // A missing or empty array hides the list and shows the no-orders
                            // image instead.
                            mPastOrdersRecyclerView.setVisibility(View.GONE);
                            mImgNoOrders.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        // A parse error leaves the views as they were; the list field may hold a
                        // partial result.
                        e.printStackTrace();
                    }
                }

            }
        }
    }

}
