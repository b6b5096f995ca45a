/*
 * Shows a user's active orders as a list of expandable cards and lets the user cancel an order or
 * open its tracking screen. onBindViewHolder fills each card from an ActiveOrdersModel, hides
 * charge rows whose value is null, "null" or "0", and maps the numeric order status to a label. A
 * cancel tap stores the order id and list position in adapter fields and opens a dialog where the
 * user picks a reason. CancelOrderAsyncTask then reads those fields, sends a GET request with the
 * reason, and on a "success" validation removes the row and reopens SlidemenuActivity. Because the
 * dialog, spinner, reason, order id and position are all adapter fields, only one cancel flow can
 * be in progress at a time.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.TrackOrderSuccess;
import com.pelralin.eatz.android.model.ActiveOrdersModel;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RecyclerView adapter over a caller-supplied list of orders; the same list object is changed in
 * place when a cancellation succeeds, so the caller sees the removal too.
 */
public class ActiveOrdersAdapter extends RecyclerView.Adapter<ActiveOrdersAdapter.ActiveOrdersViewHolder> {
    private String TAG = "OrdersAdapter";
    /**
     * Backing list shared with the caller; getItemCount and onBindViewHolder read it, and
     * onPostExecute removes the cancelled entry from it.
     */
    private ArrayList<ActiveOrdersModel> mMyActiveOrdersArrayList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Expand/collapse flag for the "view order" section: 0 means the next tap expands, 1 means it
     * collapses. It is a single adapter field rather than one per row, so the next tap on any row
     * acts on the last value set by a tap on any row.
     */
    private int mSelectedPositionFlag = 0;
    /**
     * Dialog opened by showCanelOrderDialog; kept as a field so onPostExecute can dismiss it after
     * a successful cancellation.
     */
    Dialog cancelOrderDialog;
    private Spinner mReasonsSpinner;
    /**
     * Reason texts for the cancel spinner. Index 0 counts as "nothing chosen" and index 3 switches
     * to a free-text reason, so the list order supplied by the caller matters.
     */
    private ArrayList<String> mReasonsArrayList;
    /**
     * Reason sent to the server. It is set by the spinner listener, or by the free-text field when
     * spinner index 3 is chosen.
     */
    private String mSelectedReasonName;
    /**
     * Id of the order being cancelled, written by the cancel click listener and read in
     * doInBackground as the orderId query parameter.
     */
    private String str_Order_id;
    /**
     * List index of the order being cancelled, used to remove that entry after the server reports
     * success.
     */
    private int mSelectedPosition;
    private SessionManager mSessionManager;
    private MaterialDialog mProgressMaterialDialog;

    /**
     * Stores the context and both lists, and builds helpers that need the context. The caller
     * keeps ownership of the lists, and they must be non-null because getItemCount and the dialog
     * use them directly.
     */
    public ActiveOrdersAdapter(Context activeOrdersContext,
                               ArrayList<ActiveOrdersModel> activeOrdersArrayList,
                               ArrayList<String> reasonsArrayList) {
        mContext = activeOrdersContext;
        mMyActiveOrdersArrayList = activeOrdersArrayList;
        mReasonsArrayList = reasonsArrayList;
        mSessionManager = new SessionManager(activeOrdersContext);
        mLayoutInflater = (LayoutInflater) activeOrdersContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Indeterminate progress dialog (progress(true, 0)) that cannot be dismissed by back or an
        // outside touch.
        mProgressMaterialDialog = new MaterialDialog.Builder(mContext)
                .content(mContext.getResources().getString(R.string.please_wait_loading))
                .progress(true, 0).build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list, so after remove() in onPostExecute the count drops by
        // one.
        return mMyActiveOrdersArrayList.size();
    }

    @Override
    public ActiveOrdersViewHolder onCreateViewHolder(ViewGroup activeOrdersViewGroup, int position) {
        View activeOrdersView = mLayoutInflater.inflate(R.layout.item_active_orders_recycler_view,
                activeOrdersViewGroup, false);
        ActiveOrdersViewHolder activeOrdersViewHolder = new ActiveOrdersViewHolder(activeOrdersView);
        return activeOrdersViewHolder;
    }


    /**
     * Fills one recycled card from the model at this position and wires its three click handlers.
     * Each visibility branch sets both VISIBLE and GONE where it can, so a recycled holder does
     * not keep a state left from another order.
     */
    @Override
    public void onBindViewHolder(final ActiveOrdersViewHolder holder, final int position) {
        final ActiveOrdersModel model = mMyActiveOrdersArrayList.get(position);
        // An empty order id leaves the text as the recycled holder had it; a non-empty one shows
        // e.g. "Order # 1024".
        if (model.getOrderId().length() > 0)
            holder.txtOrderId.setText("Order # " + model.getOrderId());
        Utility.printLog("(model.getRestaurantName()", "Rest name" + model.getRestaurantName());
        // Skips a null name and any name containing the text "null", which is how a missing JSON
        // value can arrive as a string.
        if (model.getRestaurantName() != null && !model.getRestaurantName().contains("null"))
            holder.txtRestaurantName.setText("" + model.getRestaurantName());
        double totalCost = 0;
        // A cost that cannot be parsed (e.g. "" or "abc") throws NumberFormatException, a
        // RuntimeException, and leaves totalCost at 0, so the else branch shows the rupee sign and
        // "0".
        try {
            totalCost = Double.parseDouble(model.getOrderCost());
        } catch (RuntimeException nfe) {
            nfe.printStackTrace();
        }
        // For "250" the total line shows the raw string "250", while txtCost shows the parsed
        // double, giving "250.0".
        if (totalCost > 0) {
            holder.txtTotalCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getOrderCost());
            holder.txtCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " +
                    Double.parseDouble(model.getOrderCost()));
        } else {
            holder.txtTotalCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + "0");
            holder.txtCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + "0");
        }

        holder.txtOrderDate.setText(model.getOrderDate());
        holder.txtSubTotalCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " "
                + model.getSubTotal());
        String paymentType = model.getPaymentType();
        // Payment type is shown in capitals only when present and not the literal "null";
        // otherwise the holder keeps its previous text.
        if (paymentType != null && paymentType.length() > 0 && !paymentType.equalsIgnoreCase("null")) {
            holder.txtPaymentType.setText(" " + paymentType);
            holder.txtPaymentType.setAllCaps(true);
        }
        holder.txtServiceTax.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getServiceTax());
        // Service charges row is shown only for a real non-zero value; the exact string "0" hides
        // it, but "0.00" would still show.
        if (model.getServiceCharges() != null && !model.getServiceCharges().equalsIgnoreCase("null") && !model.getServiceCharges().equalsIgnoreCase("0")) {
            holder.llServiceCharges.setVisibility(View.VISIBLE);
            holder.txtServiceCharges.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getServiceCharges());
        } else
            holder.llServiceCharges.setVisibility(View.GONE);

        // Discounts are shown with a leading " - " to mark them as deductions, and the row is
        // hidden for null, "null" or "0".
        if (model.getDiscountAmount() != null && !model.getDiscountAmount().equalsIgnoreCase("null") && !model.getDiscountAmount().equalsIgnoreCase("0")) {
            holder.llDiscountCharges.setVisibility(View.VISIBLE);
            holder.txtDiscountCharges.setText(" - " + Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getDiscountAmount());
        } else
            holder.llDiscountCharges.setVisibility(View.GONE);

        if (model.getSpclDiscountAmount() != null && !model.getSpclDiscountAmount().equalsIgnoreCase("null") && !model.getSpclDiscountAmount().equalsIgnoreCase("0")) {
            holder.llSpclDiscountCharges.setVisibility(View.VISIBLE);
            holder.txtSpclDiscountCharges.setText(" - " + Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getSpclDiscountAmount());
        } else
            holder.llSpclDiscountCharges.setVisibility(View.GONE);

        // A real delivery charge shows its amount. Otherwise the text becomes "FREE", and the row
        // stays visible only for "Home Delivery" orders, so pickup orders hide the delivery line
        // completely.
        if (model.getDeliveryCharges() != null && !model.getDeliveryCharges().equalsIgnoreCase("null") && !model.getDeliveryCharges().equalsIgnoreCase("0")) {
            holder.llDeliveryCharges.setVisibility(View.VISIBLE);
            holder.txtDeliveryCharges.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getDeliveryCharges());
        } else {
            holder.txtDeliveryCharges.setText("FREE");
            // getDeliveryType must not be null here, because equalsIgnoreCase is called on it
            // directly; the same holds at the status and track-order checks below.
            if (!model.getDeliveryType().equalsIgnoreCase("Home Delivery")) {
                holder.llDeliveryCharges.setVisibility(View.GONE);
            } else
                holder.llDeliveryCharges.setVisibility(View.VISIBLE);
        }
        holder.txtVat.setText(Utility.getResourcesString(mContext, R.string.oneRupee) + " " + model.getVat());
        // Points are shown only when positive; zero or less hides the line.
        if (model.getEarnedPoints() > 0) {
            holder.txtEarnedPoints.setText("You'll earn " + model.getEarnedPoints() + " points on this order");
        } else {
            holder.txtEarnedPoints.setVisibility(View.GONE);
        }

        // Status labels indexed by status minus one, so status 1 is "Pending" and status 7 is
        // "Loss".
        String order_status_values[] = {"Pending", "Pending Verification", "Verified", "Picked Up", "Delivered", "Cancelled", "Loss"};
        // Status 0 or less hides the whole status block; statuses from 1 up show it.
        if (model.getOrderStatus() > 0) {
            holder.llOrderStatus.setVisibility(View.VISIBLE);
            // Status 4 replaces the "Picked Up" label with text that depends on delivery type:
            // home delivery means a delivery person has the order, while other types mean it is
            // ready to collect.
            if (model.getOrderStatus() == 4) {
                if (model.getDeliveryType().equalsIgnoreCase("Home Delivery")) {
                    holder.txt_order_status_value.setText("Pickedup By Delivery Boy");
                } else {
                    holder.txt_order_status_value.setText("Ready For Pickup");
                }
            } else {
                // Example: status 2 reads index 1, "Pending Verification"; status 6 reads index 5,
                // "Cancelled".
                holder.txt_order_status_value.setText(order_status_values[model.getOrderStatus() - 1]);
            }
            // Cancel is offered only for statuses 1 to 3, before pickup; from status 4 on the
            // cancel link is hidden.
            if (model.getOrderStatus() < 4) {
                holder.txtCancelOrder.setVisibility(View.VISIBLE);
            } else {
                holder.txtCancelOrder.setVisibility(View.GONE);
            }
        } else {
            holder.llOrderStatus.setVisibility(View.GONE);
        }
        // Toggles the item breakdown. When expanding, it rebuilds the child rows from the model's
        // JSON each time rather than caching them.
        holder.mLlViewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branch on the shared flag: expand and set it to 1, or collapse and set it to 0.
                if (mSelectedPositionFlag == 0) {
                    holder.mImgPlusMinus.setImageResource(R.drawable.ic_gminus_outline);
                    try {
                        // More than two characters is required, so an empty JSON array "[]" or a
                        // blank string hides the section instead of parsing it.
                        if (model.getChildProductDetails() != null &&
                                model.getChildProductDetails().length() > 2) {
                            Utility.showLogMessage(mContext, "Adapter", model.getChildProductDetails());

                            JSONArray orderFoodJsonArray = new JSONArray(model.getChildProductDetails());
                            if (orderFoodJsonArray != null && orderFoodJsonArray.length() > 0) {
                                // Clears earlier child rows so that repeated expands do not add
                                // the same items twice.
                                holder.mLlChildProductDetails.removeAllViews();
                                // One child row is inflated per JSON object, with missing keys
                                // showing as empty text through optString.
                                for (int index = 0; index < orderFoodJsonArray.length(); index++) {
                                    JSONObject childProductJsonObject = orderFoodJsonArray.getJSONObject(index);
                                    View childProductView = mLayoutInflater.inflate(R.layout.item_active_orders_child_item, null);
                                    TextView txtProductName = (TextView) childProductView.findViewById(R.id.txt_product_name);
                                    TextView txtProductCost = (TextView) childProductView.findViewById(R.id.txt_product_cost);
                                    TextView txtProductQuantity = (TextView) childProductView.findViewById(R.id.txt_product_quantity);

                                    txtProductName.setText(childProductJsonObject.optString("product_name") +" " +
                                            childProductJsonObject.optString("product_variation_name"));
                                    txtProductQuantity.setText(childProductJsonObject.optString("product_qty") + " x " +
                                            childProductJsonObject.optString("price"));
                                    // Line total as qty × price using optInt, so missing or
                                    // non-numeric values count as 0. Example: qty "2" and price
                                    // "150" give 300, shown with the rupee sign.
                                    int totalCost = childProductJsonObject.optInt("product_qty") *
                                            childProductJsonObject.optInt("price");
                                    txtProductCost.setText(Utility.getResourcesString(mContext, R.string.oneRupee) +
                                            " " + totalCost);
                                    Utility.setTypefaceToTextView(mContext, txtProductName, Constants.FONT_PROXIMANOVA_REGULAR);
                                    Utility.setTypefaceToTextView(mContext, txtProductCost, Constants.FONT_PROXIMANOVA_REGULAR);
                                    Utility.setTypefaceToTextView(mContext, txtProductQuantity, Constants.FONT_PROXIMANOVA_REGULAR);

                                    // Both containers are made visible on each pass; only the
                                    // first pass has any effect.
                                    holder.mLlChildProductDetails.setVisibility(View.VISIBLE);
                                    holder.mLlParentPrdouctDetails.setVisibility(View.VISIBLE);

                                    holder.mLlChildProductDetails.addView(childProductView);
                                }
                            }
                        } else {

                            holder.mLlChildProductDetails.setVisibility(View.GONE);
                            holder.mLlParentPrdouctDetails.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        // Bad JSON stops the loop here; rows added before the failure stay, and
                        // the flag below is still set to 1.
                        ex.printStackTrace();
                    }
                    mSelectedPositionFlag = 1;
                } else {
                    // Collapse path: hides both containers but keeps their child views, which the
                    // next expand clears and rebuilds.
                    holder.mImgPlusMinus.setImageResource(R.drawable.ic_gplus_outline);
                    holder.mLlChildProductDetails.setVisibility(View.GONE);
                    holder.mLlParentPrdouctDetails.setVisibility(View.GONE);
                    mSelectedPositionFlag = 0;
                }
            }
        });

        // Saves position and order id in adapter fields before opening the dialog, because the
        // async task reads them from the fields, not from parameters.
        holder.txtCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedPosition = position;
                str_Order_id = model.getOrderId();
                showCanelOrderDialog(position);
            }
        });
        // Tracking is offered only for home-delivery orders.
        if (model.getDeliveryType().equalsIgnoreCase("Home Delivery")) {
            holder.txtTrackOrderLbl.setVisibility(View.VISIBLE);
        } else {
            holder.txtTrackOrderLbl.setVisibility(View.GONE);
        }

        holder.txtTrackOrderLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent trackOrderIntent = new Intent(mContext, TrackOrderSuccess.class);
                // The order id must be a numeric string, because Integer.parseInt throws on
                // anything else; the tracking activity receives it as an int extra "ORDER_ID".
                trackOrderIntent.putExtra("ORDER_ID", Integer.parseInt(model.getOrderId()));
                mContext.startActivity(trackOrderIntent);
            }
        });

    }

    /**
     * Builds a new cancel dialog each time and stores it and its spinner in adapter fields. The
     * spinner listener and the button decide between a listed reason and a typed one, and the
     * button starts CancelOrderAsyncTask only when a network connection is available.
     */
    private void showCanelOrderDialog(final int position) {
        cancelOrderDialog = new Dialog(mContext);
        cancelOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelOrderDialog.setCancelable(true);
        cancelOrderDialog.setCanceledOnTouchOutside(true);
        cancelOrderDialog.setContentView(R.layout.dialog_cancel_active_order);
        // Copies the window's current attributes and overrides only the size, so the dialog spans
        // the full screen width and wraps its height.
        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
        Window window1 = cancelOrderDialog.getWindow();
        lp1.copyFrom(window1.getAttributes());
        lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window1.setAttributes(lp1);

        ImageView imgClose = (ImageView) cancelOrderDialog.findViewById(R.id.img_close);
        TextView txtCancelOrder = (TextView) cancelOrderDialog.findViewById(R.id.txt_cancel_order);
        mReasonsSpinner = (Spinner) cancelOrderDialog.findViewById(R.id.spinner_reasons);
        Button btnCancelOrder = (Button) cancelOrderDialog.findViewById(R.id.btn_cancel_order);
        final EditText edtReason = (EditText) cancelOrderDialog.findViewById(R.id.edt_reason);
        LinearLayout llSelectCancelReason = (LinearLayout) cancelOrderDialog.findViewById(R.id.ll_select_reason);

        Utility.setTypefaceToTextView(mContext, txtCancelOrder, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, btnCancelOrder, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(mContext, edtReason, Constants.FONT_PATRICKHAND_REGULAR);
        mReasonsSpinner.setPrompt(Utility.getResourcesString(mContext, R.string.select_reason_for_cancel));

        // The spinner shows the shared reasons list as given, with the first entry serving as the
        // placeholder.
        ArrayAdapter<String> reasonsArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mReasonsArrayList);

        reasonsArrayAdapter.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
        mReasonsSpinner.setAdapter(reasonsArrayAdapter);

        // Tapping the surrounding row opens the spinner's dropdown, so the whole row acts as the
        // spinner's touch target.
        llSelectCancelReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReasonsSpinner.performClick();
            }
        });
        // Tracks the chosen reason. The selected view is recoloured, the text box is shown only
        // for index 3, and the item text is saved as the reason.
        mReasonsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.black));

                if (mReasonsSpinner.getSelectedItemPosition() == 3)
                    edtReason.setVisibility(View.VISIBLE);
                else
                    edtReason.setVisibility(View.GONE);
                mSelectedReasonName = mReasonsSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Closing only dismisses the dialog; the stored order id and position stay until the next
        // cancel tap replaces them.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrderDialog.dismiss();
            }
        });
        // Checks the reason and the network before starting the request; failed checks show an
        // alert and leave the dialog open.
        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is the placeholder, so any index of 1 or more counts as a chosen reason.
                if (mReasonsSpinner.getSelectedItemPosition() >= 1) {
                    // Index 3 needs typed text, and the typed text (untrimmed) replaces the
                    // spinner label as the reason sent.
                    if (mReasonsSpinner.getSelectedItemPosition() == 3) {
                        edtReason.setVisibility(View.VISIBLE);
                        if (edtReason.getText().toString().trim().length() > 0) {
                            // Without a connection no request is made; the shared network dialog
                            // is shown instead.
                            if (mSessionManager.haveNetworkConnection()) {
                                mSelectedReasonName = edtReason.getText().toString();
                                new CancelOrderAsyncTask().execute();
                            } else
                                Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);

                        } else
                            Utility.showOKOnlyDialog(mContext, "Let us know why you want to cancel your order"
                                    , "Alert");
                    } else {
                        // Listed-reason path: the reason sent is the spinner text already stored
                        // by onItemSelected.
                        edtReason.setVisibility(View.GONE);
                        if (mSessionManager.haveNetworkConnection())
                            new CancelOrderAsyncTask().execute();
                        else
                            Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);

                        mSelectedReasonName = mReasonsSpinner.getSelectedItem().toString();
                    }
                } else {
                    Utility.showOKOnlyDialog(mContext, "Please select cancel reason"
                            , "Alert");
                }
            }
        });
        cancelOrderDialog.show();
    }

    /**
     * Sends the cancellation on a background thread and updates the list on the main thread. It
     * takes no parameters and reads the order id, the reason and the session from adapter fields.
     */
    class CancelOrderAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the app's loader before the request; onPostExecute hides it whichever way the
            // response turns out.
            Utility.showEatzCustomLoader(mContext);
        }

        /**
         * Builds the request URL and returns the raw response body, or "" if any exception occurs
         * during the request.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String url;
            // A Uri.Builder with no scheme or path yields only an encoded query such as
            // "?deviceId=…&orderId=…&cancellationReason=…", which is appended to the endpoint
            // base.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("orderId", str_Order_id);
            builder.appendQueryParameter("cancellationReason", mSelectedReasonName);

            // The base returned by APIConstants must be ready to take a query string directly,
            // because the builder output starts with "?".
            url = APIConstants.setCancelActiveOrder() + builder.build().toString();
            try {
                HttpRequest httpRequest = HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // Connect timeout is 120000 ms, that is two minutes; reading the body has no
                // timeout set here.
                httpRequest.connectTimeout(120000);
                // body() performs the request; a failure falls to the catch and leaves response as
                // "".
                response = httpRequest.body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utility.showLogMessage(mContext, TAG, "Request url" + url);
            Utility.showLogMessage(mContext, TAG, "RESPONSE" + response);
            return response;
        }

        /**
         * Parses {"response":{"message":…,"validation":…}}. It shows the message when there is
         * one, and only on "success" removes the order and reopens the menu activity.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty body, for example after a network failure, skips parsing and only hides the
            // loader.
            if (result == null || result.length() == 0) {
            } else {
                if (result != null && result.length() > 0) {
                    try {
                        // If "response" is missing, optJSONObject returns null and the has() call
                        // throws, so the flow ends in the catch without a message.
                        JSONObject jsonObject = new JSONObject(result).optJSONObject("response");
                        if (jsonObject.has("message")) {
                            Utility.showOKOnlyDialog(mContext, jsonObject.optString("message")
                                    , "Information");
                            // The server message is shown whatever the outcome; only a validation
                            // of "success" (any case) changes the list.
                            if (jsonObject.optString("validation").equalsIgnoreCase("success")) {
                                cancelOrderDialog.dismiss();
                                Log.e(TAG, "Position" + mSelectedPosition);
                                // Removes by the position saved at tap time, so the list must not
                                // have changed between the tap and this callback.
                                mMyActiveOrdersArrayList.remove(mSelectedPosition);
                                notifyDataSetChanged();
                                // Sets the shared FROM_TAG before starting SlidemenuActivity, so
                                // that screen can tell it was opened from the orders flow.
                                Constants.FROM_TAG = "MyOrders";
                                Intent myOrdersIntent = new Intent(mContext, SlidemenuActivity.class);
                                mContext.startActivity(myOrdersIntent);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Runs after every path, including empty and unparsable responses, so the loader never
            // stays on screen.
            Utility.hideEatzCustomLoader(mContext);
        }
    }

    /**
     * Holds one card's views, looked up once per inflation, and sets their fonts at creation so
     * binding only sets text and visibility.
     */
    public class ActiveOrdersViewHolder extends RecyclerView.ViewHolder {
        private TextView txtOrderId;
        private TextView txtRestaurantName;
        private TextView txtCost;
        private TextView txtEarnedPoints;
        private TextView txtOrderDate;
        private TextView txtSubTotalCost;
        private TextView txtDeliveryCharges;
        private TextView txtServiceTax;
        private TextView txtServiceCharges;
        private TextView txtServiceChargesLbl;
        private TextView txtDiscountCharges;
        private TextView txtDiscountChargesLbl;
        private TextView txtSpclDiscountCharges;
        private TextView txtSpclDiscountChargesLbl;
        private TextView txtVat;
        private TextView txtTotalCost;
        private TextView txtCancelOrder;
        private TextView txtPaymentType;
        private LinearLayout mLlChildProductDetails;
        private LinearLayout mLlViewOrder;
        private LinearLayout mLlParentPrdouctDetails;
        private ImageView mImgPlusMinus;
        private TextView txtSubTotalLbl;
        private TextView txtDeliveryChargesLbl;
        private TextView txtServiceTaxLbl;
        private TextView txtVatLbl;
        private TextView txtTrackOrderLbl;
        private TextView txtViewOrderLbl;
        private TextView txtPaymentLbl;
        private TextView txt_order_status_lbl;
        private TextView txt_order_status_value;
        private TextView txtTotalLbl;
        private TextView txtOrderStatusLbl;
        private TextView txtOrderStatusValue;

        /**
         * Row containers whose visibility onBindViewHolder toggles to show or hide a whole charge
         * or status line.
         */
        LinearLayout llServiceCharges, llDiscountCharges, llSpclDiscountCharges, llOrderStatus;
        LinearLayout llDeliveryCharges;

        /**
         * Finds every view by id; both txt_order_status_lbl and txtOrderStatusLbl, and both value
         * fields, point to the same two views.
         */
        public ActiveOrdersViewHolder(View itemView) {
            super(itemView);
            txtOrderId = (TextView) itemView.findViewById(R.id.txt_order_id);
            txtRestaurantName = (TextView) itemView.findViewById(R.id.txt_restaurant_name);
            txtCost = (TextView) itemView.findViewById(R.id.txt_cost);
            txtEarnedPoints = (TextView) itemView.findViewById(R.id.txt_earned_points);
            txtOrderDate = (TextView) itemView.findViewById(R.id.txt_order_delivery_date);
            txtSubTotalCost = (TextView) itemView.findViewById(R.id.txt_subtotal_cost);
            txtDeliveryCharges = (TextView) itemView.findViewById(R.id.txt_delivery_charges_cost);
            txtServiceTax = (TextView) itemView.findViewById(R.id.txt_service_tax_cost);
            txtServiceCharges = (TextView) itemView.findViewById(R.id.txt_service_charges_cost);
            txtServiceChargesLbl= (TextView) itemView.findViewById(R.id.txt_service_charges_lbl);
            txtDiscountCharges = (TextView) itemView.findViewById(R.id.txt_discount_charges_cost);
            txtDiscountChargesLbl = (TextView) itemView.findViewById(R.id.txt_discount_charges_lbl);
            txtSpclDiscountCharges = (TextView) itemView.findViewById(R.id.txt_spcl_discount_charges_cost);
            txtSpclDiscountChargesLbl = (TextView) itemView.findViewById(R.id.txt_spcl_discount_charges_lbl);
            txtVat = (TextView) itemView.findViewById(R.id.txt_vat_cost);

            txtTotalCost = (TextView) itemView.findViewById(R.id.txt_total_cost);
            txtCancelOrder = (TextView) itemView.findViewById(R.id.txt_cancel_order);
            txtPaymentType = (TextView) itemView.findViewById(R.id.txt_payment_type);
            mLlChildProductDetails = (LinearLayout) itemView.findViewById(R.id.ll_order_item_details);
            mLlViewOrder = (LinearLayout) itemView.findViewById(R.id.ll_view_order);
            mLlParentPrdouctDetails = (LinearLayout) itemView.findViewById(R.id.ll_parent_order_details);
            mImgPlusMinus = (ImageView) itemView.findViewById(R.id.img_plus_minus);

            txtSubTotalLbl = (TextView) itemView.findViewById(R.id.txt_sub_total_lbl);
            txtDeliveryChargesLbl = (TextView) itemView.findViewById(R.id.txt_delivery_charges_lbl);
            txtServiceTaxLbl = (TextView) itemView.findViewById(R.id.txt_service_tax_lbl);
            // txtServiceChargesLbl is looked up again with the same id, giving the same view as
            // before.
            txtServiceChargesLbl = (TextView) itemView.findViewById(R.id.txt_service_charges_lbl);
            txtVatLbl = (TextView) itemView.findViewById(R.id.txt_vat_lbl);
            txtTrackOrderLbl = (TextView) itemView.findViewById(R.id.txt_track_order);
            txtViewOrderLbl = (TextView) itemView.findViewById(R.id.txt_view_order);
            txtPaymentLbl = (TextView) itemView.findViewById(R.id.txt_payment_lbl);

            txt_order_status_lbl = (TextView) itemView.findViewById(R.id.txt_order_status_lbl);
            txt_order_status_value = (TextView) itemView.findViewById(R.id.txt_order_status_value);
            txtTotalLbl = (TextView) itemView.findViewById(R.id.txt_total_lbl);

            txtOrderStatusLbl = (TextView) itemView.findViewById(R.id.txt_order_status_lbl);
            txtOrderStatusValue = (TextView) itemView.findViewById(R.id.txt_order_status_value);
            llServiceCharges = (LinearLayout) itemView.findViewById(R.id.ll_service_charges);
            llDiscountCharges = (LinearLayout) itemView.findViewById(R.id.ll_discount);
            llSpclDiscountCharges = (LinearLayout) itemView.findViewById(R.id.ll_spcl_discount);
            llOrderStatus = (LinearLayout) itemView.findViewById(R.id.ll_order_status);
            llDeliveryCharges = (LinearLayout) itemView.findViewById(R.id.ll_delivery_charges);

            // Fonts come from Utility by constant name, PATRICKHAND for headline values and
            // PROXIMANOVA regular or bold for the other text.
            Utility.setTypefaceToTextView(mContext, txtOrderId, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantName, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtEarnedPoints, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtOrderDate, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtSubTotalCost, Constants.FONT_PROXIMANOVA_BOLD);
            Utility.setTypefaceToTextView(mContext, txtDeliveryCharges, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtServiceTax, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtServiceCharges, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtDiscountCharges, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtSpclDiscountCharges, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtVat, Constants.FONT_PROXIMANOVA_REGULAR);

            Utility.setTypefaceToTextView(mContext, txtTotalCost, Constants.FONT_PROXIMANOVA_BOLD);
            Utility.setTypefaceToTextView(mContext, txtPaymentType, Constants.FONT_PROXIMANOVA_REGULAR);

            Utility.setTypefaceToTextView(mContext, txtCost, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtCancelOrder, Constants.FONT_PROXIMANOVA_REGULAR);

            Utility.setTypefaceToTextView(mContext, txtSubTotalLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtDeliveryChargesLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtServiceTaxLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtServiceChargesLbl, Constants.FONT_PROXIMANOVA_REGULAR);

            Utility.setTypefaceToTextView(mContext, txtDiscountChargesLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtSpclDiscountChargesLbl, Constants.FONT_PROXIMANOVA_REGULAR);

            Utility.setTypefaceToTextView(mContext, txtVatLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtTrackOrderLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtViewOrderLbl, Constants.FONT_PROXIMANOVA_BOLD);
            Utility.setTypefaceToTextView(mContext, txtPaymentLbl, Constants.FONT_PROXIMANOVA_REGULAR);

            Utility.setTypefaceToTextView(mContext, txtTotalLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtOrderStatusLbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtOrderStatusValue, Constants.FONT_PROXIMANOVA_REGULAR);

            Utility.setTypefaceToTextView(mContext, txt_order_status_lbl, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txt_order_status_value, Constants.FONT_PROXIMANOVA_REGULAR);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
