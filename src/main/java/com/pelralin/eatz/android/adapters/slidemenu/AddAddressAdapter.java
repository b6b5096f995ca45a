/*
 * Shows the user's saved addresses in a RecyclerView, each row with a type icon, the address text,
 * an optional landmark, and edit and delete buttons. Edit opens AddNewAddressActivity with the
 * row's fields as extras. Delete stores the row's position and address id in adapter fields, asks
 * for confirmation, and on confirm, if there is a network connection, runs RemoveAddressAsyncTask
 * to call the delete-address endpoint off the UI thread. When the server's message reports
 * success, the task removes the stored position from the list and redraws every row. The
 * constructor keeps the caller's list itself, so these removals also change the caller's list.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.AddNewAddressActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.AddAddressModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddAddressAdapter extends RecyclerView.Adapter<AddAddressAdapter.AddAddressViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<AddAddressModel> mAddAddressArrayList;
     private MaterialDialog mProgressMaterialDialog;

    private SessionManager mSessionManager;

    /**
     * Id of the address picked for deletion: the delete click sets it and RemoveAddressAsyncTask
     * reads it to build the request query.
     */
    private String mStrAddressId;

    /**
     * Index removed from the list once the server confirms the delete. It is set together with
     * mStrAddressId, so a later delete click replaces both values before the next task runs.
     */
    private int mSelectedPosition;


    /**
     * Builds an indeterminate, non-cancelable progress dialog and a SessionManager from the same
     * context; the session supplies the device id, user id and network state that deletes need.
     */
    public AddAddressAdapter(Context context, ArrayList<AddAddressModel> addAddressArrayList) {
        mContext = context;
        mAddAddressArrayList = addAddressArrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mProgressMaterialDialog = new MaterialDialog.Builder(mContext)
                .content(mContext.getResources().getString(R.string.please_wait_loading))
                .progress(true, 0).build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);

        mSessionManager = new SessionManager(mContext);

    }

    @Override
    public int getItemCount() {
        return mAddAddressArrayList.size();
    }

    @Override
    public AddAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View childAddressView = mLayoutInflater.inflate(R.layout.item_add_address, parent,
                false);
        AddAddressViewHolder holder = new AddAddressViewHolder(childAddressView);
        return holder;
    }

    @Override
    public void onBindViewHolder(AddAddressViewHolder holder, final int position) {

        // Declared final so the edit and delete listeners below capture this row's own model.
        final AddAddressModel model = mAddAddressArrayList.get(position);

        holder.txtAddressType.setText(model.getAddressType());
        // The two parts are joined with no separator, so the stored values must carry any spacing
        // themselves.
        holder.txtAddressLineOne.setText(model.getAddressLineOne() + model.getApartmentNumber());


        // Recycled holders may still show an earlier row's landmark, so the view is hidden
        // explicitly when the landmark is null or empty.
        if (model.getLandmark() != null && model.getLandmark().length() > 0) {
            holder.txtAddressLandmark.setText("LandMark: " + model.getLandmark());
            holder.txtAddressLandmark.setVisibility(View.VISIBLE);
        } else {
            holder.txtAddressLandmark.setVisibility(View.GONE);
        }


        String addressType = model.getAddressType();

        // The match ignores case, so "Home" or "HOME" gets the home icon; any type other than home
        // or office falls back to the generic icon.
        if (addressType.equalsIgnoreCase("home")) {
            holder.imgAddressType.setImageResource(R.drawable.home_address);

        } else if (addressType.equalsIgnoreCase("office")) {
            holder.imgAddressType.setImageResource(R.drawable.office_address);
        } else {
            holder.imgAddressType.setImageResource(R.drawable.other);
        }


        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "from" = "EditAddress" puts the activity in edit mode, and the apartment number
                // is sent under the "fullAddress" key.
                Intent intentEditAddress = new Intent(mContext, AddNewAddressActivity.class);
                intentEditAddress.putExtra("addressType", model.getAddressType());
                intentEditAddress.putExtra("addressTypeId", model.getAddressTypeId());
                intentEditAddress.putExtra("addressLineOne", model.getAddressLineOne());
                intentEditAddress.putExtra("landmark", model.getLandmark());
                intentEditAddress.putExtra("from", "EditAddress");
                intentEditAddress.putExtra("id", model.getAddressId());
                intentEditAddress.putExtra("fullAddress", model.getApartmentNumber());
                intentEditAddress.putExtra("latitude",model.getAddressLatitude());
                intentEditAddress.putExtra("longitude",model.getAddressLongitude());
                mContext.startActivity(intentEditAddress);
            }
        });


        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position and id are only recorded here; nothing is sent until the user
                // confirms in the dialog.
                mSelectedPosition=position;

                mStrAddressId= model.getAddressId();

                showRemoveAddressAlertDialog();
            }
        });


    }

    /**
     * Sends the delete request for mStrAddressId on a background thread, then removes
     * mSelectedPosition on the UI thread when the server reports success.
     */
    class RemoveAddressAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loader is visible for the whole
            // request.
            Utility.showEatzCustomLoader(mContext);

        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            // A builder with only query parameters yields a string such as
            // "?deviceId=a&userId=b&addressId=7", which is appended to the delete URL.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
            builder.appendQueryParameter("addressId", mStrAddressId);


            String url = APIConstants.setDeleteAddressUrl() + builder.build().toString();


            HttpRequest request = null;
            // Any failure, including a timeout after the 120000 ms connect limit, leaves response
            // as "", which onPostExecute treats as no result.
            try {
                request = HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utility.showLogMessage(mContext, "Remove Address", "Request url " + url);
            Utility.showLogMessage(mContext, "Remove Address", "RESPONSE" + response);

            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty or null result skips parsing, so the list stays unchanged and only the
            // loader is hidden.
            if(result!=null && result.length()!=0){



            if (result != null && result.length() > 0) {
                try {

                    JSONObject responseJSONObject = new JSONObject(result);
                    JSONObject resultJSONObject = responseJSONObject.optJSONObject("response");

                    // Only a "message" equal to "Address deleted successfully." (case ignored)
                    // removes the row; any other message, or a missing "response" object, leaves
                    // the list as it is.
                    if (resultJSONObject.has("message")) {
                        String message = resultJSONObject.optString("message");
                        if (message.equalsIgnoreCase("Address deleted successfully.")) {
                            mAddAddressArrayList.remove(mSelectedPosition);
                            notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
             // Outside both checks, so the loader is hidden on every outcome.
             Utility.hideEatzCustomLoader(mContext);
        }
    }

    /**
     * Cancel only closes the dialog; Confirm checks the connection first and shows the network
     * dialog instead of starting the task when offline.
     */
    private void showRemoveAddressAlertDialog() {

        MaterialDialog removeAddressInfoAlertDilalog = new MaterialDialog.Builder(mContext).title("! Confirmation")
                .content("Are you sure you want to delete the address?")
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

                        if (mSessionManager.haveNetworkConnection()){
                            new RemoveAddressAsyncTask().execute();
                        }else {
                            Utility.showCustomDialogNetworkCheck(mContext,mSessionManager);
                        }
                    }
                })
                .contentColor(mContext.getResources().getColor(R.color.black)).build();

        removeAddressInfoAlertDilalog.show();
    }

    /**
     * Looks up the row's views and sets their fonts once at creation, so binding only changes
     * text, images and listeners.
     */
    public class AddAddressViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgAddressType, imgDelete, imgEdit;
        private TextView txtAddressType, txtAddressLineOne, txtAddressLandmark;

        public AddAddressViewHolder(View itemView) {
            super(itemView);
            imgAddressType = (ImageView) itemView.findViewById(R.id.img_address_type);

            imgEdit = (ImageView) itemView.findViewById(R.id.img_edit);
            imgDelete = (ImageView) itemView.findViewById(R.id.img_delete);

            txtAddressType = (TextView) itemView.findViewById(R.id.txt_address_type);
            txtAddressLineOne = (TextView) itemView.findViewById(R.id.txt_address_line_one);
            txtAddressLandmark = (TextView) itemView.findViewById(R.id.txt_landmark);

            Utility.setTypefaceToTextView(mContext, txtAddressType, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtAddressLineOne, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtAddressLandmark, Constants.FONT_PATRICKHAND_REGULAR);

        }
    }
}
