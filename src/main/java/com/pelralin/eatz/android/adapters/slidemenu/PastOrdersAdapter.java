/*
 * Binds a list of past orders into RecyclerView rows, opens a full-screen detail dialog for a
 * tapped order, and lets the user repeat an order into the session-stored cart. Each row shows id,
 * restaurant, date and cost, plus cancellation or review-points views chosen from the order status
 * and review flag. A repeat tap stores the order id and restaurant name in adapter fields, then
 * RepeatOrderAsyncTask fetches the repeat data over HTTP. If the session already holds a cart,
 * showalrt asks before clearing it; otherwise, or after Confirm, parseResponseData copies each
 * product into the session cart through addCartItem. It then stores the venue settings and opens
 * one of four activities chosen by the response's error code.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.Cart;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.OrderFood;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.Restaurant;
import com.pelralin.eatz.android.model.PastOrdersModel;
import com.pelralin.eatz.android.slidemenu.WriteReviewActivity;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastOrdersAdapter extends RecyclerView.Adapter<PastOrdersAdapter.PastOrdersViewHolder> {


    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PastOrdersModel> mPastOrdersArrayList;
    private SessionManager mSessionManager;
    /**
     * Order id for the next repeat request. Click handlers set it before starting
     * RepeatOrderAsyncTask, and doInBackground reads it from this field rather than from task
     * parameters, so a later tap overwrites it for any task that has not yet built its URL.
     */
    private String mStrOrderId;
    /**
     * Raw body of the last repeat response, kept so that showalrt's Confirm button can parse it
     * after the existing session cart has been cleared.
     */
    private String mResultFromRepeatApi;
    private String TAG = PastOrdersAdapter.class.getSimpleName();
    /**
     * Working copy of the cart JSON. addCartItem reloads it from the session value "cart_items" on
     * every call and writes it back, so the session copy is what the rest of the app sees.
     */
    private JSONObject cart_items;
    /**
     * Restaurant name sent as the "RestName" extra to Cart or Restaurant. Only the list-row repeat
     * click updates it.
     */
    private String mRestName;


    /**
     * Keeps the caller's list itself rather than a copy, so the caller must notify the adapter
     * after changing it; the cart starts as an empty JSON object.
     */
    public PastOrdersAdapter(Context mContext, ArrayList<PastOrdersModel> pastOrdersArrayList) {

        this.mContext = mContext;
        this.mPastOrdersArrayList = pastOrdersArrayList;
        mSessionManager = new SessionManager(mContext);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cart_items = new JSONObject();

    }


    @Override
    public int getItemCount() {
        return mPastOrdersArrayList.size();
    }

    @Override
    public PastOrdersViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {

        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without attaching it; RecyclerView attaches it itself.
        View activeOrdersView = mLayoutInflater.inflate(R.layout.item_past_orders_recycler_view,viewGroup,false);
        PastOrdersViewHolder holder = new PastOrdersViewHolder(activeOrdersView);
        return holder;
    }

    @Override
    public void onBindViewHolder(PastOrdersViewHolder holder, int pos) {


        // Final so that the click listeners below capture the model of the position bound now, not
        // of the position the recycled holder shows later.
        final PastOrdersModel model = mPastOrdersArrayList.get(pos);

        // With an empty id the text is left alone, so a recycled holder keeps whatever id it
        // showed before.
        if(model.getOrderId().length() > 0){
            holder.txtOrderId.setText("Order # "+model.getOrderId());
        }

        holder.txtRestaurantName.setText(model.getRestaurantName() + ", ");
        holder.txtRestaurantArea.setText(model.getRestaurantArea());
        holder.txtOrderDate.setText(model.getOrderDate());

        // A null or non-numeric cost string is caught here and leaves the cost at 0.
        double orderCost = 0;
        try{
            orderCost = Double.parseDouble(model.getOrderCost());
        }catch (Exception e){
            e.printStackTrace();
        }

        // A positive cost is re-parsed and printed as a double, so "250" shows as the rupee sign,
        // a space and "250.0". Zero, negative or unparsable costs show the rupee sign followed by
        // "0".
        if(orderCost > 0){
            holder.txtCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " + Double.parseDouble(model.getOrderCost()));
        }else {
            holder.txtCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + "0");
        }


        // Status 6 shows only the cancellation label; every other status hides that label and
        // picks the points views from the review flag below.
        if(model.getOrderStatus() == 6) {

            holder.LLClaimPoints.setVisibility(View.GONE);
            holder.txtEarnedPoints.setVisibility(View.GONE);
            holder.txtOrderCancellation.setVisibility(View.VISIBLE);
            holder.txtClaimNow.setVisibility(View.GONE);
        }else {

            // The review flag is a string compared case-insensitively. "false" together with
            // status 5 shows only Claim Now, "true" shows the earned-points line with a green
            // check, and any other value hides all three views. A null flag would throw here.
            if(model.getReviewRatingValue().equalsIgnoreCase("false") && (model.getOrderStatus() == 5)){

                holder.LLClaimPoints.setVisibility(View.GONE);
                holder.txtEarnedPoints.setVisibility(View.GONE);
                holder.txtClaimNow.setVisibility(View.VISIBLE);
                holder.LLClaimPoints.setBackgroundColor(Utility.getResourceInteger(mContext,R.color.white));

            }else if(model.getReviewRatingValue().equalsIgnoreCase("true")){

                holder.txtEarnedPoints.setVisibility(View.VISIBLE);
                holder.txtEarnedPoints.setText("You have earned " + model.getEarnedPoints() +" reward points");
                holder.txtEarnedPoints.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon_green_16x16, 0, 0, 0);
                holder.txtEarnedPoints.setCompoundDrawablePadding(10);
                holder.LLClaimPoints.setBackgroundColor(Utility.getResourceInteger(mContext,R.color.light_grey_orders_id));
                holder.LLClaimPoints.setVisibility(View.GONE);
                holder.txtClaimNow.setVisibility(View.GONE);

            }else {

                holder.LLClaimPoints.setVisibility(View.GONE);
                holder.txtEarnedPoints.setVisibility(View.GONE);
                holder.txtClaimNow.setVisibility(View.GONE);
            }

            // Cleared explicitly because holders are recycled, and a holder that last showed a
            // status-6 order would otherwise keep its cancellation label.
            holder.txtOrderCancellation.setVisibility(View.GONE);
        }


        // Listeners are replaced on every bind, so a recycled holder always acts on the model
        // bound last.
        holder.txtRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be set before execute(), because the task and parseResponseData
                // read them from the adapter.
                mStrOrderId = model.getOrderId();
                mRestName = model.getRestaurantName();
                if (mSessionManager.haveNetworkConnection()) {
                    // The restaurant name goes into the session before the request, so it is
                    // already stored when the chosen activity opens.
                    mSessionManager.storeVal("restaurant_name", model.getRestaurantName());
                    new RepeatOrderAsyncTask().execute();
                } else {
                    Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
                }

            }
        });

        holder.LlParentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showViewOrderDialog(model);
            }
        });

        // Opens the review screen for this order. The venue id is turned into a string by
        // concatenation, and the earned points are passed as a string under "CLAIM_POINTS".
        holder.txtClaimNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mSessionManager.storeVal("restaurant_name", model.getRestaurantName());
                Intent reviewIntent = new Intent( mContext, WriteReviewActivity.class);
                reviewIntent.putExtra("from", "MyPastOrders");
                reviewIntent.putExtra("restaurantName", model.getRestaurantName() +", "+ model.getRestaurantArea());
                reviewIntent.putExtra("venueId", "" + model.getVenueId());
                reviewIntent.putExtra("orderId", model.getOrderId());
                reviewIntent.putExtra("CLAIM_POINTS", String.valueOf(model.getEarnedPoints()));
                mContext.startActivity(reviewIntent);
            }
        });


    }

    /**
     * Shows a full screen dialog with the details of the given past order.
     */
    private void showViewOrderDialog(final PastOrdersModel model) {

        // Full-screen theme without a title. The dialog can be closed with back or an outside
        // touch, besides the back arrow wired below.
        final Dialog viewOrderDialog = new Dialog(this.mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        viewOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewOrderDialog.setCancelable(true);
        viewOrderDialog.setCanceledOnTouchOutside(true);
        viewOrderDialog.setContentView(R.layout.dialog_view_past_orders);
        TextView txtTitle, txtSubTotalLbl, txtDeliveryChargesLbl, txtServiceTaxLbl, txtVatLbl, txtTotalLbl;
        TextView txtSubTotalCost, txtDeliveryCharges,txtServiceCharges,txtServiceChargesLbl, txtDiscount, txtDiscountLbl, txtSpclDiscount, txtSpclDiscountLbl;
        TextView txtServiceTax, txtVat, txtTotalCost;
        ImageView imgBack;
        LinearLayout llDiscount,llSpclDiscount;

        RelativeLayout layout_repeat_order;
        LinearLayout mLlChildProductDetails,llServiceCharges, llDeliveryCharges;

        txtTitle = (TextView) viewOrderDialog.findViewById(R.id.txt_title);
        imgBack = (ImageView) viewOrderDialog.findViewById(R.id.img_back);
        txtTitle.setText("Order Details");
        imgBack.setImageResource(R.drawable.back_arrow_black);
        layout_repeat_order = (RelativeLayout) viewOrderDialog.findViewById(R.id.repeat_order_layout);

        txtSubTotalLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_sub_total_lbl);
        txtDeliveryChargesLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_delivery_charges_lbl);
        txtServiceTaxLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_service_tax_lbl);
        txtVatLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_vat_lbl);
        txtTotalLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_total_lbl);
        txtSubTotalCost = (TextView) viewOrderDialog.findViewById(R.id.txt_subtotal_cost);

        txtDeliveryCharges = (TextView) viewOrderDialog.findViewById(R.id.txt_delivery_charges_cost);
        txtServiceCharges = (TextView) viewOrderDialog.findViewById(R.id.txt_service_charges_cost);
        txtServiceChargesLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_service_charges_lbl);
        txtDiscount = (TextView) viewOrderDialog.findViewById(R.id.txt_discount_charges_cost);
        txtDiscountLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_discount_charges_lbl);
        txtSpclDiscount = (TextView) viewOrderDialog.findViewById(R.id.txt_spcl_discount_charges_cost);
        txtSpclDiscountLbl = (TextView) viewOrderDialog.findViewById(R.id.txt_spcl_discount_charges_lbl);
        llDiscount = (LinearLayout) viewOrderDialog.findViewById(R.id.ll_discount);
        llSpclDiscount = (LinearLayout) viewOrderDialog.findViewById(R.id.ll_spcl_discount);

        txtServiceTax = (TextView) viewOrderDialog.findViewById(R.id.txt_service_tax_cost);
        txtVat = (TextView) viewOrderDialog.findViewById(R.id.txt_vat_cost);
        txtTotalCost = (TextView) viewOrderDialog.findViewById(R.id.txt_total_cost);

        mLlChildProductDetails = (LinearLayout) viewOrderDialog.findViewById(R.id.ll_order_item_details);
        llServiceCharges = (LinearLayout) viewOrderDialog.findViewById(R.id.ll_service_charges);
        llDeliveryCharges = (LinearLayout) viewOrderDialog.findViewById(R.id.ll_delivery_charges);

        Utility.setTypefaceToTextView(mContext, txtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtSubTotalCost, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(mContext, txtDeliveryCharges, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtServiceCharges, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtDiscount, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtSpclDiscount, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtServiceTax, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtVat, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtTotalCost, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(mContext, txtSubTotalLbl, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(mContext, txtDeliveryChargesLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtServiceChargesLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtDiscountLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtSpclDiscountLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtServiceTaxLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtVatLbl, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtTotalLbl, Constants.FONT_PROXIMANOVA_BOLD);

        // Parsed the same way as in the row, but a positive cost is shown as the original string,
        // so "250" stays "250" here while the row shows "250.0".
        double orderCost = 0;
        try{
            orderCost = Double.parseDouble(model.getOrderCost());
        }catch (Exception e){
            e.printStackTrace();
        }

        if(orderCost > 0){
            txtTotalCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getOrderCost());
        }else {
            txtTotalCost.setText(Utility.getResourcesString(mContext,R.string.oneRupee) + "0");
        }

        // The subtotal is printed as it comes, with no null or zero check.
        txtSubTotalCost.setText(Utility.getResourcesString(mContext,R.string.oneRupee) + " " +model.getSubTotal());

        // Each optional charge line is hidden when its value is null, the literal string "null",
        // or exactly "0"; a value such as "0.00" still shows.
        if(model.getServiceCharges() != null && !model.getServiceCharges().equalsIgnoreCase("null")
        &&  !model.getServiceCharges().equalsIgnoreCase("0")){
            llServiceCharges.setVisibility(View.VISIBLE);
            txtServiceCharges.setText(Utility.getResourcesString(mContext,R.string.oneRupee) + " " +model.getServiceCharges());
        }else {
            llServiceCharges.setVisibility(View.GONE);
        }

        if(model.getDiscountAmount() != null && !model.getDiscountAmount().equalsIgnoreCase("null")
                &&  !model.getDiscountAmount().equalsIgnoreCase("0")){
            llDiscount.setVisibility(View.VISIBLE);
            // Both discount lines are prefixed with " - " to show a deduction.
            txtDiscount.setText(" - " + Utility.getResourcesString(mContext,R.string.oneRupee) + " " +model.getDiscountAmount());
        }else {
            llDiscount.setVisibility(View.GONE);
        }

        if(model.getSpclDiscountAmount() != null && !model.getSpclDiscountAmount().equalsIgnoreCase("null")
                &&  !model.getSpclDiscountAmount().equalsIgnoreCase("0")){
            llSpclDiscount.setVisibility(View.VISIBLE);
            txtSpclDiscount.setText(" - " + Utility.getResourcesString(mContext,R.string.oneRupee) + " " +model.getSpclDiscountAmount());
        }else {
            llSpclDiscount.setVisibility(View.GONE);
        }

        if(model.getDeliveryCharges() != null && !model.getDeliveryCharges().equalsIgnoreCase("null")
                &&  !model.getDeliveryCharges().equalsIgnoreCase("0")){
            llDeliveryCharges.setVisibility(View.VISIBLE);
            txtDeliveryCharges.setText(Utility.getResourcesString(mContext,R.string.oneRupee) + " " +model.getDeliveryCharges());
        }else {
            // With no delivery charge the amount reads "FREE", and the line stays visible only
            // when the delivery type equals "Home Delivery", ignoring case. A null delivery type
            // would throw here.
            txtDeliveryCharges.setText("FREE");
            if (!model.getDelivery_type().equalsIgnoreCase("Home Delivery")) {
                llDeliveryCharges.setVisibility(View.GONE);
            } else {
                llDeliveryCharges.setVisibility(View.VISIBLE);
            }
        }

        // Tax and VAT have no space after the rupee sign and no visibility check, unlike the other
        // amounts.
        txtServiceTax.setText(Utility.getResourcesString(mContext,R.string.oneRupee) + model.getServiceTax());
        txtVat.setText(Utility.getResourcesString(mContext,R.string.oneRupee) + model.getVat());

        txtDeliveryChargesLbl.setText("+ Delivery charges");
        txtServiceTaxLbl.setText("+ Service Tax");
        txtVatLbl.setText("+ VAT");
        txtServiceChargesLbl.setText("+ Service charges");
        txtDiscountLbl.setText("Discount");
        txtSpclDiscountLbl.setText("Spl discount");

        // Any exception while building item rows stops adding further items. Rows already added
        // stay, and the dialog is still shown.
        try {

            if(model.getChildProductDetails() != null) {
                // A length above 2 skips the empty array "[]" and any shorter string before
                // parsing.
                if (model.getChildProductDetails().length() > 2){

                    Utility.showLogMessage(mContext, "Adapter", model.getChildProductDetails());
                    JSONArray orderFoodJsonArray = new JSONArray(model.getChildProductDetails());

                    if (orderFoodJsonArray != null && orderFoodJsonArray.length() > 0) {

                        // Clears whatever the layout file placed in the container, so only this
                        // order's items appear.
                        mLlChildProductDetails.removeAllViews();

                        for (int i = 0 ; i < orderFoodJsonArray.length() ; i++){

                            JSONObject childProductJsonObject = orderFoodJsonArray.getJSONObject(i);
                            JSONObject venueProductJsonObject = childProductJsonObject.optJSONObject("venue_product");

                                    // Inflated with no parent, so the row gets default layout
                                    // params when addView attaches it to the LinearLayout.
                                    View childProductView = mLayoutInflater.inflate(R.layout.item_past_orders_child_sub_item_,null);

                                    TextView txtProductName = (TextView)childProductView.findViewById(R.id.txt_product_name);
                                    TextView txtProductCost = (TextView)childProductView.findViewById(R.id.txt_product_cost);
                                    TextView txtProductQuantity = (TextView)childProductView.findViewById(R.id.txt_product_quantity);

                                    // veg_type 0 gets the green icon and any other value the red
                                    // one; when the key is missing no icon is set.
                                    if(venueProductJsonObject.has("veg_type")){
                                        if(venueProductJsonObject.optInt("veg_type") == 0){
                                            txtProductName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_veg_round_green, 0, 0, 0);
                                        }else {
                                            txtProductName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_non_veg_round_red, 0, 0, 0);
                                        }
                                    }

                                    // Line total is quantity times unit price, with missing or
                                    // non-numeric fields read as 0 and fractional prices
                                    // truncated. Example: qty 2 and price 150 give 300, shown as
                                    // the rupee sign and "300", with "2 x 150" on the quantity
                                    // line.
                                    int totalCost = childProductJsonObject.optInt("product_qty") * childProductJsonObject.optInt("price");

                                    // optString never returns null. A JSON null becomes the string
                                    // "null" and shows the name alone, while a missing key gives
                                    // "" and appends a trailing space to the name.
                                    if(childProductJsonObject.optString("product_variation_name") != null &&
                                            !childProductJsonObject.optString("product_variation_name").equalsIgnoreCase("null") ) {
                                        txtProductName.setText(" " + childProductJsonObject.optString("product_name") + " " + childProductJsonObject.optString("product_variation_name"));
                                    }else {
                                        txtProductName.setText(" " + childProductJsonObject.optString("product_name"));
                                    }
                                    txtProductCost.setText(Utility.getResourcesString(mContext,R.string.oneRupee) + " " +totalCost);
                                    txtProductQuantity.setText(childProductJsonObject.optString("product_qty") + " x " + childProductJsonObject.optString("price"));

                                    Utility.setTypefaceToTextView(mContext, txtProductName, Constants.FONT_PROXIMANOVA_REGULAR);
                                    Utility.setTypefaceToTextView(mContext, txtProductCost, Constants.FONT_PROXIMANOVA_BOLD);
                                    Utility.setTypefaceToTextView(mContext, txtProductQuantity, Constants.FONT_PROXIMANOVA_BOLD);
                                    mLlChildProductDetails.addView(childProductView);

                        }

                    }

                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOrderDialog.dismiss();
            }
        });

        // Listeners can still be attached after show(), because clicks are only delivered later on
        // the UI thread.
        viewOrderDialog.show();

        layout_repeat_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the order id is set on this path, so mRestName keeps the value from the
                // last list-row repeat. The detail dialog stays open while the task runs.
                mStrOrderId = model.getOrderId();
                if (mSessionManager.haveNetworkConnection()) {
                    mSessionManager.storeVal("restaurant_name", model.getRestaurantName());
                    new RepeatOrderAsyncTask().execute();
                } else {
                    Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
                }
            }
        });

    }

    /**
     * Yes/No confirmation before repeating. Yes re-checks the network and starts the task with
     * whatever mStrOrderId currently holds, without setting it.
     */
    private void showRepeatOrderAlertDialog() {

        MaterialDialog showRepeatOrderDialog = new MaterialDialog.Builder(this.mContext).title("Alert")
                .content("Do you want to Repeat the Same Order?")
                .negativeText("No")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText("Yes")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mSessionManager.haveNetworkConnection()) {
                            new RepeatOrderAsyncTask().execute();
                        } else {
                            Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
                        }
                    }
                })
                .contentColor(mContext.getResources().getColor(R.color.black))
                .build();
        showRepeatOrderDialog.show();
    }

    /**
     * Inner, non-static class so that it can read the adapter's fields and session. The loader is
     * shown before the request and hidden after the result is handled.
     */
    class RepeatOrderAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {

            // Starts as an empty string, so a failed request returns "" and onPostExecute skips
            // parsing.
            String response = "";
            // Builds only the encoded query string for deviceId and orderId, which is appended to
            // the base repeat URL.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("orderId", mStrOrderId);
            String url = APIConstants.setPastOrderRepeatUrl() + builder.build().toString();
            HttpRequest request;
            try {
                request = HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // Connect timeout of 2 × 60000 ms, which is two minutes. No read timeout is set
                // here.
                request.connectTimeout(2 * 60000);
                // body() performs the GET and reads the whole response. Failures surface as
                // runtime exceptions caught below.
                response = request.body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logged after the try block, so the URL and an empty response are logged even when
            // the request failed.
            Utility.showLogMessage(mContext, TAG, "Request url " + url);
            Utility.showLogMessage(mContext, TAG, "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An existing session cart means the user must confirm replacing it first. The loader
            // is hidden right after showalrt returns, while that dialog is still open.
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {

                    try {
                        Utility.showLogMessage(mContext, "Repeat ", result);

                        mResultFromRepeatApi = result;

                        if (mSessionManager.hasVal("cart_items")) {
                            showalrt();
                        }else {
                            parseResponseData(result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            Utility.hideEatzCustomLoader(mContext);
        }
    }

    /**
     * Expects an object under "response". Without that key nothing happens, and a missing
     * "venueId" throws before anything is stored, which the outer catch swallows.
     */
    private void parseResponseData(String result){

        try {

            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("response")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");

                String venue_link_alias = "", venueId, min_order;
                int error = 0;
                String error_msg = "";
                venueId = jsonObject1.getString("venueId");

                if (jsonObject1.has("linkalias")) {
                    venue_link_alias = jsonObject1.getString("linkalias");
                }

                // The error code defaults to 0, which takes the go-to-cart branch when the key is
                // absent.
                if (jsonObject1.has("error")) {
                    error = jsonObject1.optInt("error");

                }
                if (jsonObject1.has("error_msg")) {
                    error_msg = jsonObject1.optString("error_msg");

                }

                // "products" is an object whose keys are iterated. A product missing any of the
                // four fields throws and skips the remaining products, but products already added
                // stay in the session cart.
                try {
                    JSONObject jsonObject11 = jsonObject1.getJSONObject("products");

                    Iterator<String> iter = jsonObject11.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONObject jsonObject2 = jsonObject11.getJSONObject(key);

                        String productTitle = jsonObject2.getString("product_title");
                        int product_variation_Id = jsonObject2.getInt("product_variation_id");
                        int quantity = jsonObject2.getInt("quantity");
                        int cost = jsonObject2.getInt("price");
                        // Portion is always stored as an empty string for repeated items.
                        String porsion = "";

                        Utility.printLog("product_title", productTitle);
                        // Each product is merged into the session cart. If the same variation id
                        // appears again, its quantity replaces the earlier one instead of adding
                        // to it.
                        addCartItem(product_variation_Id, quantity, cost, porsion, productTitle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                min_order = "";
                // If any of the four settings is missing, the exception skips every store in this
                // block. The minimum-order value read before the failure is still passed on as an
                // extra.
                if (jsonObject1.has("venueOrderSettings")) {
                    try {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("venueOrderSettings");
                        min_order = jsonObject2.getString("min_order");
                        String deliverycharges = jsonObject2.getString("flat_charges");
                        String tax = jsonObject2.getString("vat_charges");
                        String serviceCharge = jsonObject2.getString("service_charges");
                        mSessionManager.storeVal("order_min_amount", String.valueOf(min_order));
                        mSessionManager.storeVal("delcharges", String.valueOf(deliverycharges));
                        mSessionManager.storeVal("tax", String.valueOf(tax));
                        mSessionManager.storeVal("service_charges", serviceCharge);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stored for every response, including error codes 1 to 3.
                mSessionManager.storeVal("order_venue_id", String.valueOf(venueId));
                mSessionManager.storeVal("view_restaurant_alias", String.valueOf(venue_link_alias));
                // Routes on the numeric error code: 0 opens the cart, 1 opens OrderFood, 2 opens
                // Moreinfo with the link alias, and 3 opens Restaurant. Any other code stops after
                // the session writes and cart additions.
                if (error == 0) {
                    // Checked after the product loop, so a response with no products or an empty
                    // "products" object and no earlier cart shows the empty-cart dialog instead of
                    // opening Cart.
                    if (mSessionManager.hasVal("cart_items")) {

                        Intent i = new Intent(mContext,
                                Cart.class);
                        i.putExtra("FROM", "pastOrders");
                        i.putExtra("minOrderVal", min_order);
                        i.putExtra("RestName", mRestName);
                        mContext.startActivity(i);
                    } else {
                        Utility.showOKOnlyDialog(mContext, Utility.getResourcesString(mContext, R.string.your_cart_is_empty), "Alert");

                    }

                } else if (error == 1) {

                    Utility.showToastMessageLongForRepeatOrder(mContext, error_msg);

                    Utility.showToastMessageLongForRepeatOrder(mContext, error_msg);
                    Intent intent_orderfood = new Intent(mContext, OrderFood.class);
                    mContext.startActivity(intent_orderfood);

                } else if (error == 2) {

                    Utility.showToastMessageLongForRepeatOrder(mContext, error_msg);


                    Utility.showToastMessageLongForRepeatOrder(mContext, error_msg);
                    mSessionManager.storeVal("view_restaurant_alias", venue_link_alias);
                    mSessionManager.storeVal("venue_id", venueId);
                    Intent intent_venue_details = new Intent(mContext, Moreinfo.class);
                    intent_venue_details.putExtra("linkAlias", venue_link_alias);
                    mContext.startActivity(intent_venue_details);
                } else if (error == 3) {
                    Utility.showToastMessageLongForRepeatOrder(mContext, error_msg);


                    Utility.showToastMessageLongForRepeatOrder(mContext, error_msg);
                    Intent i = new Intent(mContext,
                            Restaurant.class);
                    i.putExtra("minOrderVal", min_order);
                    i.putExtra("RestName", mRestName);
                    mContext.startActivity(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shown when a cart already exists. Cancel leaves the cart untouched and repeats nothing,
     * while Confirm removes the cart and its venue settings from the session, then parses the
     * saved response.
     */
    public void showalrt() {

        MaterialDialog diagAlert = new MaterialDialog.Builder(mContext)
                .title("Alert")
                .content(Utility.getResourcesString(mContext, R.string.alert_restaurants))
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText("Confirm")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        mSessionManager.removeVal("order_venue_id");
                        mSessionManager.removeVal("cart_items");
                        mSessionManager.removeVal("order_min_amount");
                        mSessionManager.removeVal("order_venue_id");
                        mSessionManager.removeVal("delcharges");
                        mSessionManager.removeVal("tax");
                        mSessionManager.removeVal("service_charges");
                        // Must run after the removals so that addCartItem starts a fresh cart
                        // instead of merging into the old one.
                        parseResponseData(mResultFromRepeatApi);
                    }
                })
                .contentColor(mContext.getResources().getColor(R.color.black))
                .build();
        diagAlert.show();
    }

    /**
     * Read-modify-write on the session cart: load it or start a new one, merge this item under its
     * id, then store the whole JSON string back.
     */
    public void addCartItem(int item_id, int qty, int cost, String portion, String name) {
        Utility.printLog("PAST Order", "Item:" + item_id + ", qty:" + qty + ",cost:" + cost);
        try {
            if (mSessionManager.hasVal("cart_items")) {
                cart_items = new JSONObject(mSessionManager.getStrVal("cart_items"));
                Log.e("Carts", "has cart items..." + mSessionManager.getStrVal("cart_items"));

            } else {
                // new cart
                Log.e("New Cart item", "order venue id set...");

                // A new cart copies the venue id and minimum order from the session keys
                // "venue_id" and "min_order". parseResponseData later overwrites order_venue_id
                // after its product loop, and overwrites order_min_amount only when
                // venueOrderSettings is present.
                mSessionManager.storeVal("order_venue_id", mSessionManager.getStrVal("venue_id"));
                mSessionManager.storeVal("order_min_amount", mSessionManager.getStrVal("min_order"));
                cart_items = new JSONObject();

            }

            // Items are keyed by the string form of the id. An existing item is removed when qty
            // is 0 or less, otherwise only its qty is replaced and cost and name stay unchanged. A
            // new id is added even with qty 0.
            if (cart_items.has(String.valueOf(item_id))) {
                JSONObject newItem = cart_items.getJSONObject(String.valueOf(item_id));
                // existing items
                if (qty <= 0) {
                    cart_items.remove(String.valueOf(item_id));
                    Log.d("Remove Item", "Removing item " + item_id);
                } else {
                    newItem.put("qty", qty);
                }
            } else {
                JSONObject newItem = new JSONObject();
                newItem.put("id", item_id);
                newItem.put("qty", qty);
                newItem.put("cost", cost);
                newItem.put("portion", portion);
                newItem.put("name", name);
                cart_items.put(String.valueOf(item_id), newItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Written back even after a JSONException, storing whatever cart_items holds at that
        // point.
        Log.d("cart", "cart_items:" + cart_items.toString());
        mSessionManager.storeVal("cart_items", cart_items.toString());
    }



    /**
     * Inner class so that it can use the adapter's context for fonts. Views are looked up once per
     * holder; txtViewOrder only gets a font here and no click listener.
     */
    public class PastOrdersViewHolder extends RecyclerView.ViewHolder {

        private TextView txtOrderId,txtRestaurantName,txtOrderDate,txtRepeat,txtViewOrder,txtCost,txtEarnedPoints,
                txtClaimNow,txtOrderCancellation,txtRestaurantArea;

        private LinearLayout LLClaimPoints,LlParentlayout;

        public PastOrdersViewHolder(View itemView) {
            super(itemView);

            txtOrderId = (TextView)itemView.findViewById(R.id.txt_order_id);
            txtRestaurantName = (TextView)itemView.findViewById(R.id.txt_restaurant_name);
            txtCost = (TextView)itemView.findViewById(R.id.txt_cost);
            txtEarnedPoints = (TextView)itemView.findViewById(R.id.txt_earned_points);
            txtClaimNow = (TextView)itemView.findViewById(R.id.txt_claim_points);
            txtOrderDate = (TextView)itemView.findViewById(R.id.txt_order_delivery_date);
            txtRepeat = (TextView)itemView.findViewById(R.id.txt_repeat);
            txtViewOrder = (TextView)itemView.findViewById(R.id.txt_view_order);
            txtOrderCancellation = (TextView)itemView.findViewById(R.id.txt_order_cancellation_status);
            LLClaimPoints = (LinearLayout)itemView.findViewById(R.id.claim_points_layout);
            txtRestaurantArea = (TextView)itemView.findViewById(R.id.txt_restaurant_area);
            LlParentlayout = (LinearLayout)itemView.findViewById(R.id.parent_layout);

            Utility.setTypefaceToTextView(mContext,txtOrderId, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext,txtRestaurantName, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext,txtEarnedPoints,Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext,txtOrderDate,Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext,txtCost,Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext,txtRepeat,Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext,txtViewOrder,Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext,txtClaimNow,Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtOrderCancellation, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantArea, Constants.FONT_PROXIMANOVA_REGULAR);


        }
    }

}
