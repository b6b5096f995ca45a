/*
 * Shows each reservation record as a RecyclerView row with its booking text, a status label
 * coloured by the numeric booking status, any earned points, and optional Cancel and Claim Points
 * actions. Tapping Cancel stores the row position and booking id in adapter fields and then opens
 * a dialog that collects a free-text reason. Submitting the dialog runs
 * CancelReservationAsyncTask, which reads those same fields to build a GET request. When the
 * server answers with validation "success", the row's model is set to status 5, its cancel action
 * is hidden, the list is rebound and the dialog is closed. Claim Points saves the restaurant name
 * in the session and opens the review screen with the reservation's details as extras.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.MyReservationsModel;
import com.pelralin.eatz.android.slidemenu.WriteReviewActivity;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyReservationsAdapter extends RecyclerView.Adapter<MyReservationsAdapter.MyReservationsViewHolder> {

    /**
     * Tag passed to Utility.showLogMessage by the background task.
     */
    private String TAG = MyReservationsAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;

    /**
     * Holds the caller's list reference, not a copy, so a successful cancellation changes the
     * caller's model objects.
     */
    private ArrayList<MyReservationsModel> mMyReservationsModelArrayList;

    private Context mContext;

    private SessionManager mSessionManager;

    /**
     * A new dialog is built on every Cancel tap, and the task's success path dismisses whichever
     * dialog this field points to last.
     */
    private Dialog cancelReservationDialog;

    /**
     * str_venue_id receives the booking id from the tapped row and is sent as reservationId;
     * mCancelReason holds the trimmed text from the dialog.
     */
    private String str_venue_id, mCancelReason;

    /**
     * Index of the row whose model is updated after a successful cancel; each Cancel tap
     * overwrites it, so only the most recent tap counts.
     */
    private int mSelectedPosition;

    /**
     * The context is used to inflate rows, build the session manager, show dialogs and start the
     * review activity.
     */
    public MyReservationsAdapter(Context mContext, ArrayList<MyReservationsModel> mMyReservationsModelArrayList) {
        this.mContext = mContext;
        this.mMyReservationsModelArrayList = mMyReservationsModelArrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSessionManager = new SessionManager(mContext);
    }

    @Override
    public int getItemCount() {
        // The row count follows the backing list directly, so an empty list shows no rows.
        return mMyReservationsModelArrayList.size();
    }

    @Override
    public MyReservationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching the view to RecyclerView.
        View myReservationsView = mLayoutInflater.inflate(R.layout.item_my_reservations_recyclerview, parent, false);
        MyReservationsViewHolder viewHolder = new MyReservationsViewHolder(myReservationsView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyReservationsViewHolder holder, int position) {

        // Declared final so the click listeners below can capture the model for this row.
        final MyReservationsModel model = mMyReservationsModelArrayList.get(position);

        holder.txtBookingId.setText("Booking ID: " + model.getBookingId());
        // The name line joins the name and the area with a comma, and the area is also shown on
        // its own in txtRestaurantArea.
        holder.txtRestaurantName.setText(model.getRestaurantName() + ", " + model.getRestaurantArea());
        holder.txtRestaurantArea.setText(model.getRestaurantArea());
        holder.txtBookingDetails.setText(model.getBookingDetails());
        holder.txtRestaurantAddress.setText(model.getRestaurantAddress());
        holder.txtSessionType.setText("Session : " + model.getRestaurantSession());
        holder.txtPartySize.setText("Table For : " + model.getPartySize());
        holder.txtReservationMadeOn.setText("When : " + model.getReservationDate());
        model.getReservationStatus();
        model.getPointsStatus();
        model.getReservationVisited();

        // Status codes map to labels as follows: 5 is Cancelled (red), 3 is Marked as Show
        // (green), 4 is Marked as No Show (red), 2 is Booking confirmed (green), and any other
        // value falls through to Pending Confirmation (red). For example, a status of 7 shows
        // Pending Confirmation.
        int bookingStatus = model.getBookking_status();

        if (bookingStatus == 5) {
            holder.txtReservationStatus.setText("Cancelled");
            holder.txtReservationStatus.setTextColor(Utility.getResourceInteger(mContext, R.color.light_red_redeem));
        } else if (bookingStatus == 3) {
            holder.txtReservationStatus.setText("Marked as Show");
            holder.txtReservationStatus.setTextColor(Utility.getResourceInteger(mContext, R.color.green_rating));
        } else if (bookingStatus == 4) {
            holder.txtReservationStatus.setText("Marked as No Show");
            holder.txtReservationStatus.setTextColor(Utility.getResourceInteger(mContext, R.color.light_red_redeem));
        } else if (bookingStatus == 2) {
            holder.txtReservationStatus.setText("Booking confirmed");
            holder.txtReservationStatus.setTextColor(Utility.getResourceInteger(mContext, R.color.green_rating));
        } else {
            holder.txtReservationStatus.setText("Pending Confirmation");
            holder.txtReservationStatus.setTextColor(Utility.getResourceInteger(mContext, R.color.light_red_redeem));
        }

        // Points appear only when both conditions hold. Status 3 with 0 points hides the line, and
        // status 2 with 50 points also hides it.
        if (bookingStatus == 3 && model.getBookingPoints() > 0) {
            holder.txtReservationPoints.setText("Points Earned : " + model.getBookingPoints() + " Pts");
            holder.txtReservationPoints.setVisibility(View.VISIBLE);
        } else {
            holder.txtReservationPoints.setVisibility(View.GONE);
        }

        // Only the exact value 1 shows the action; every other value hides it. The same rule
        // applies to the cancel flag below.
        if (model.getClaimShowVisibility() == 1) {
            holder.txtClaimPoints.setVisibility(View.VISIBLE);
        } else {
            holder.txtClaimPoints.setVisibility(View.GONE);
        }

        if (model.getCancelShowVisibility() == 1) {
            holder.txtCancel.setVisibility(View.VISIBLE);
        } else {
            holder.txtCancel.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind, so a recycled holder always acts on the model
        // and position of its latest bind.
        holder.txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is kept in an adapter field so that
                // onPostExecute knows which model to change.
                mSelectedPosition = position;
                str_venue_id = model.getBookingId();
                showCancelReservationDialog();
            }
        });

        holder.txtClaimPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restaurant name goes both into the session store and into the intent extras.
                mSessionManager.storeVal("restaurant_name", model.getRestaurantName());
                Intent reviewIntent = new Intent(mContext, WriteReviewActivity.class);
                reviewIntent.putExtra("from", "MyReservations");
                reviewIntent.putExtra("restaurantName", model.getRestaurantName());
                // Concatenating with "" turns the venue id into a String extra whatever type the
                // getter returns.
                reviewIntent.putExtra("venueId", "" + model.getVenuId());
                reviewIntent.putExtra("reservationId", model.getBookingId());
                reviewIntent.putExtra("CLAIM_POINTS", model.getBookingPoints());
                mContext.startActivity(reviewIntent);

            }
        });
    }

    /**
     * Builds a fresh dialog from the cancel-order layout, retitled for reservations, each time
     * Cancel is tapped.
     */
    private void showCancelReservationDialog() {

        cancelReservationDialog = new Dialog(mContext);
        cancelReservationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelReservationDialog.setCancelable(true);
        cancelReservationDialog.setCanceledOnTouchOutside(true);
        cancelReservationDialog.setContentView(R.layout.dialog_cancel_active_order);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = cancelReservationDialog.getWindow();
        // The window's current attributes are copied first so that only the width and height
        // change, making the dialog full width and as tall as its content.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        ImageView imgClose;
        TextView txtCancelOrder;
        Button btnCancelOrder;
        final EditText edtReason;

        imgClose = (ImageView) cancelReservationDialog.findViewById(R.id.img_close);
        txtCancelOrder = (TextView) cancelReservationDialog.findViewById(R.id.txt_cancel_order);
        btnCancelOrder = (Button) cancelReservationDialog.findViewById(R.id.btn_cancel_order);
        edtReason = (EditText) cancelReservationDialog.findViewById(R.id.edt_reason);
        LinearLayout llReason = (LinearLayout) cancelReservationDialog.findViewById(R.id.ll_select_reason);
        llReason.setVisibility(View.GONE);  // hide the reason selector of the cancel order layout

        // Setting typeface to Cancel order dialog
        Utility.setTypefaceToTextView(mContext, txtCancelOrder, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, btnCancelOrder, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(mContext, edtReason, Constants.FONT_PATRICKHAND_REGULAR);

        // Setting text to cancel order dialog
        txtCancelOrder.setText("Reason for cancellation");
        btnCancelOrder.setText("Cancel Reservation");
        // The reason box becomes an empty five-line multi-line field whose keyboard shows no enter
        // action.
        edtReason.setHint("");
        edtReason.setSingleLine(false);
        edtReason.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edtReason.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        edtReason.setLines(5);

        // Setting on click listener to cancel reservation and to close the dialog
        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the text is trimmed, a reason made only of spaces counts as empty. The
                // network is checked first, so an offline user with an empty reason sees the
                // network dialog and not the reason alert.
                mCancelReason = edtReason.getText().toString().trim();
                if (mSessionManager.haveNetworkConnection()) {
                    if (mCancelReason.length() > 0) {
                        // Each click creates a new task instance because an AsyncTask instance can
                        // only be executed once.
                        new CancelReservationAsyncTask().execute();
                    } else {
                        Utility.showOKOnlyDialog(mContext, "Let us know why you want to cancel your reservation", "Alert");
                    }
                } else {
                    Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The close icon dismisses the dialog without any request being sent; the back key
                // and touches outside the dialog also close it because of the setCancelable
                // settings above.
                cancelReservationDialog.dismiss();
            }
        });

        cancelReservationDialog.show();
    }

    private void dismissDialog() {
        cancelReservationDialog.cancel();
    }

    /**
     * Ignores its params and reads str_venue_id and mCancelReason from the adapter at run time. It
     * shows the loader before the request and hides it after the result is handled.
     */
    class CancelReservationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {

            // String to store server response
            String response = "";
            // Generating request URL
            Uri.Builder mUriBuilder = new Uri.Builder();
            mUriBuilder.appendQueryParameter("deviceId", mSessionManager.getImei());
            mUriBuilder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
            mUriBuilder.appendQueryParameter("reservationId", str_venue_id);
            mUriBuilder.appendQueryParameter("cancellationReason", mCancelReason);

            String request_url = APIConstants.setReservationCancelUrl() + mUriBuilder.build().toString();

            try {
                HttpRequest httpRequest = HttpRequest.get(request_url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
                // This sets a 120000 ms (two minute) connect timeout before body() performs the
                // request and reads the reply.
                httpRequest.connectTimeout(120000);

                response = httpRequest.body();
            } catch (Exception exceptionINBG) {
                // Any failure leaves response as the empty string, which onPostExecute then skips.
                exceptionINBG.printStackTrace();
            }

            Utility.showLogMessage(mContext, TAG, "Request url " + request_url);

            Utility.showLogMessage(mContext, TAG, "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            // Runs on the UI thread, so changing the list and calling notifyDataSetChanged here is
            // allowed.
            super.onPostExecute(jsonResult);

            // An empty response skips parsing, but the loader is still hidden below.
            if (jsonResult != null && jsonResult.length() > 0 && jsonResult != null && jsonResult.length() > 0) {
                try {
                    JSONObject jsonResultObject = new JSONObject(jsonResult);

                    // The reply is expected to look like
                    // {"response":{"message":...,"validation":"success"}}.
                    JSONObject responseObject = jsonResultObject.optJSONObject("response");
                    if (responseObject.has("message")) {
                        // The server message is shown whatever the outcome; only a validation of
                        // "success" (in any letter case) changes the row.
                        Utility.showOKOnlyDialog(mContext, responseObject.optString("message"), "Information");
                        if (responseObject.optString("validation").equalsIgnoreCase("success")) {
                            // Status 5 makes onBindViewHolder show Cancelled, and a visibility of
                            // 0 hides the Cancel action.
                            mMyReservationsModelArrayList.get(mSelectedPosition).setBookking_status(5);
                            mMyReservationsModelArrayList.get(mSelectedPosition).setCancelShowVisibility(0);
                            // The whole list is rebound here, not just the changed row.
                            notifyDataSetChanged();
                            cancelReservationDialog.dismiss();
                        }
                    }
                } catch (Exception exceptionPEX) {
                    // Parse errors are only printed, and execution then reaches the loader hide
                    // below.
                    exceptionPEX.printStackTrace();
                }
            }

            Utility.hideEatzCustomLoader(mContext);

        }
    }

    /**
     * Looks up all row views once per holder and sets their typefaces here, so binding only has to
     * set text, colour and visibility. It is an inner class so it can use mContext.
     */
    public class MyReservationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtBookingId, txtRestaurantName, txtRestaurantArea, txtBookingDetails, txtBookingPoints, txtRepeat, txtRestaurantAddress, txtPartySize, txtReservationMadeOn, txtReservationPoints;

        private TextView txtReservationStatus, txtSessionType, txtCancel, txtClaimPoints;

        private LinearLayout llStatus;

        private MyReservationsViewHolder(View itemView) {
            super(itemView);
            txtBookingId = (TextView) itemView.findViewById(R.id.txt_booking_id);
            txtRestaurantName = (TextView) itemView.findViewById(R.id.txt_restaurant_name);
            txtRestaurantArea = (TextView) itemView.findViewById(R.id.txt_restaurant_area);
            txtBookingDetails = (TextView) itemView.findViewById(R.id.txt_booking_details);
            txtBookingPoints = (TextView) itemView.findViewById(R.id.txt_points);
            txtRepeat = (TextView) itemView.findViewById(R.id.txt_repeat);
            txtRestaurantAddress = (TextView) itemView.findViewById(R.id.txt_restaurant_address);
            txtPartySize = (TextView) itemView.findViewById(R.id.txt_party_size);
            txtReservationMadeOn = (TextView) itemView.findViewById(R.id.txt_reservation_made_on);
            txtReservationPoints = (TextView) itemView.findViewById(R.id.txt_reservation_points);
            txtReservationStatus = (TextView) itemView.findViewById(R.id.txt_reservation_status);
            txtSessionType = (TextView) itemView.findViewById(R.id.txt_session_type);
            txtCancel = (TextView) itemView.findViewById(R.id.txt_reservation_cancel);
            txtClaimPoints = (TextView) itemView.findViewById(R.id.txt_claim_points);
            llStatus = (LinearLayout) itemView.findViewById(R.id.ll_status);
            txtRepeat.setOnClickListener(this);

            Utility.setTypefaceToTextView(mContext, txtRestaurantName, Constants.FONT_PROXIMANOVA_BOLD);
            Utility.setTypefaceToTextView(mContext, txtBookingId, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantArea, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtBookingDetails, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtBookingPoints, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRepeat, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantAddress, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtPartySize, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtReservationMadeOn, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtReservationPoints, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtReservationStatus, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtSessionType, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtCancel, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtClaimPoints, Constants.FONT_PROXIMANOVA_REGULAR);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }
}
