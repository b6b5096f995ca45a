/*
 * Loads the signed-in user's profile from the server when the view is created, fills the name,
 * email and phone fields, keeps the loaded values as the "old" baseline and stores the returned
 * address array in the session. Three text watchers compare each edit with that baseline to enable
 * or disable the save button. Saving validates the fields and sends old and new values plus
 * mOtpValue in two steps: an empty OTP value asks the server to send a code and opens the OTP
 * dialog, then a filled one verifies the code and writes the new values to the session. Logout
 * clears the session, restarts HomeActivity in a cleared task and fires a logout request in the
 * background.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.custom.views.GifWebView;
import com.pelralin.eatz.android.AddNewAddressActivity;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.AddAddressModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.pelralin.eatz.android.utility.ValidateInputFields;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment showing the customer's profile details (name, email, phone) for editing,
 * with OTP verification on update and a logout option.
 */

public class EditProfileFragment extends Fragment implements View.OnClickListener{

    public final static String TAG = "EditProfileFragment";
    public final static String REQUEST_TAG = "EditProfileFragment";

    /**
     * Selects the step of the update flow: empty means the next update request asks for a code,
     * non-empty carries the code typed in the OTP dialog. The update click, showOTPVerifyDialog
     * and the resend button reset it to empty.
     */
    private String mOtpValue="";
    private LinearLayout mParentLayout;
    private TextView mTxtSavedAddress;
    private TextView mTxtHome;
    private TextView mTxtHomeFullAddress;
    private TextView mTxtHomeLandMark;
    private TextView mTxtOffice;
    private TextView mTxtOfficeFullAddress;
    private TextView mTxtOfficeLandMark;
    private Button mBtnUpdateSave;
    private TextView mBtnLogout;
    private EditText mEdtName;
    private EditText mEdtEmailId;
    private EditText mEdtPhoneNumber;
    /**
     * Passed to showOTPVerifyDialog; false there hides the resend success row.
     */
    private boolean isResendOtpSuccess=false;
    private ImageView mImgBack;
    private TextView mTxtTitle;
    private SessionManager mSessionManager;
    /**
     * Loaded values from GetAccountDetailsAsyncTask; they stay null until that load finishes, so
     * the watchers cannot enable the save button before then, and they are sent as the old*
     * request parameters.
     */
    private String mOldFirstName;
    private String mOldEmail;
    private String mOldPhone;
    /**
     * Trimmed field values read in saveProfileDetails; the update task's background thread sends
     * them and onPostExecute saves them to the session after a verified update.
     */
    private String mName;
    private String mEmail;
    private String mPhone;
    /**
     * Untrimmed text recorded by the watchers; each stays null until its field's text first
     * changes.
     */
    private String mEditingName;
    private String mEditingEmail;
    private String mEditingPhone;
    private boolean isAtleastOneItemChanged;
    /**
     * ANDROID_ID of the device, logged and kept in shared preferences; the requests themselves
     * send mSessionManager.getImei() instead.
     */
    private String mDeviceId;
    /**
     * Loading dialog and GIF view created in GetAccountDetailsAsyncTask.onPreExecute and dismissed
     * in its onPostExecute.
     */
    Dialog mDialog1;
    GifWebView mGifWebView1;
    private MaterialDialog mProgressMaterialDialog;
    private RecyclerView mMyAddressesRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private  RecyclerView.Adapter mRecylerAdapter;
    private ArrayList<AddAddressModel> mAddAddressArrayList;
    private LinearLayout mLlAddressList;
    /**
     * The OTP dialog most recently built; each showOTPVerifyDialog call replaces it, and the
     * update task and the delayed resend handler dismiss whatever it holds at that moment.
     */
    private Dialog OTPDialog;
    private LinearLayout mLlAddNewAddress;
    private LayoutInflater mLayoutInflater;

    /**
     * Rows inside the OTP dialog that report the outcome of a resend.
     */
    private LinearLayout mLl_resend_success_status;
    private LinearLayout mLl_resend_failure_status;



    public EditProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView=inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // The session manager must exist before setUI, which uses it for the network check and the
        // load request.
        mSessionManager=new SessionManager(getActivity());
        //Initialize UI objects
        setUI(rootView);


        return rootView;
    }

    /**
     * Binds views and listeners, applies fonts and the save-button watchers, records the device
     * ID, builds the progress dialog and the address list, then starts the profile load only when
     * a network connection is available.
     */
    private void setUI(View rootView) {


        mTxtSavedAddress = (TextView) rootView.findViewById(R.id.txt_saved_address);
        mTxtHome = (TextView) rootView.findViewById(R.id.txt_home);
        mTxtHomeFullAddress = (TextView) rootView.findViewById(R.id.txt_home_full_address);
        mTxtHomeLandMark = (TextView) rootView.findViewById(R.id.txt_home_landmark);
        mTxtOffice = (TextView) rootView.findViewById(R.id.txt_office);
        mTxtOfficeFullAddress = (TextView) rootView.findViewById(R.id.txt_office_full_address);
        mTxtOfficeLandMark = (TextView) rootView.findViewById(R.id.txt_office_landmark);
        mBtnUpdateSave = (Button) rootView.findViewById(R.id.btn_update_and_save);
        mBtnLogout = (TextView) rootView.findViewById(R.id.btn_logout);
        // Underlines the logout label by rendering it from HTML.
        mBtnLogout.setText(Html.fromHtml("<u> Logout </u>"));
        mBtnLogout.setOnClickListener(this);
        mEdtName = (EditText) rootView.findViewById(R.id.edt_first_name);
        mEdtEmailId = (EditText) rootView.findViewById(R.id.edt_email_id);
        mEdtPhoneNumber = (EditText) rootView.findViewById(R.id.edt_phone_number);
        mParentLayout = (LinearLayout) rootView.findViewById(R.id.parent_layout);
        mLlAddressList = (LinearLayout) rootView.findViewById(R.id.ll_address_list);
        mLlAddNewAddress = (LinearLayout) rootView.findViewById(R.id.ll_add_new_address);
        mLlAddNewAddress.setOnClickListener(this);
        mLayoutInflater=  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);





        mBtnUpdateSave.setOnClickListener(this);

        setTypeFaces();

        // Reads the platform's per-device ANDROID_ID and keeps it in shared preferences under
        // "deviceId".
        mDeviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        Utility.showLogMessage(getActivity(),"EditProfileFragmentDeviceId",mDeviceId);
        Utility.setSharedPrefStringData(getActivity(),"deviceId",mDeviceId);
        Utility.setSharedPrefStringData(getActivity(),"userId","5820");

        // Indeterminate spinner (progress(true, 0)) that back presses and outside touches cannot
        // cancel.
        mProgressMaterialDialog = new MaterialDialog.Builder(getActivity())
                .content(getActivity().getResources().getString(R.string.please_wait_loading))
                .progress(true, 0)
                .build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);

        // Setting the address recycler view

        mMyAddressesRecyclerView = (RecyclerView) rootView.findViewById(R.id.address_recycler_view);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        mMyAddressesRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMyAddressesRecyclerView.setLayoutManager(mLayoutManager);


        if(mSessionManager.haveNetworkConnection()){

            Utility.showLogMessage(getActivity(),"UseridEditProfileFragment","Userid"+mSessionManager.getStrVal("userid"));
           // Removes any earlier address list first, so a failed or empty load leaves the key
           // absent rather than holding old data.
           mSessionManager.removeVal("savedAddressesFromEditProf");
         new GetAccountDetailsAsyncTask().execute();

        }else
        {
            Utility.showCustomDialogNetworkCheck(getActivity(),mSessionManager);

        }



    }


    /**
     * Besides fonts, sets the save button's starting state and attaches the three change watchers
     * that drive it.
     */
    private void setTypeFaces() {
        Utility.setTypefaceToTextView(getActivity(),mBtnUpdateSave, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(getActivity(),mBtnLogout, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(getActivity(),mTxtHome, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(getActivity(),mTxtOffice, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(getActivity(),mTxtSavedAddress,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mEdtName,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mEdtEmailId,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mEdtPhoneNumber,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mTxtHomeFullAddress,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mTxtHomeLandMark,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mTxtOfficeFullAddress,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mTxtOfficeLandMark,Constants.FONT_PROXIMANOVA_REGULAR);
        mBtnUpdateSave.setTextColor(Utility.getResourceInteger(getActivity(),R.color.white));

        // The button starts disabled and grey; only a watcher that finds a changed field turns it
        // green and enabled.
        mBtnUpdateSave.setEnabled(false);
        mBtnUpdateSave.setBackgroundColor(Utility.getResourceInteger(getActivity(),R.color.gray_light));




        // Each watcher records its own field, then re-checks all three; a field counts as changed
        // only when both its edit and old value are non-null and differ ignoring case. Example:
        // old name "Asha", typing "asha" keeps the button disabled, "Ashaa" enables it. Because
        // the text is untrimmed, "Asha " also enables it, yet saveProfileDetails trims it back to
        // "Asha", finds no change and returns without a request.
        mEdtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Utility.printLog("cahr seq",s.toString());

                mEditingName = s.toString();

                if((mEditingName!=null&&mOldFirstName!=null&&!mEditingName.toString().equalsIgnoreCase(mOldFirstName))||
                        (mEditingEmail!=null&&mOldEmail!=null&&!mEditingEmail.toString().equalsIgnoreCase(mOldEmail))||
                        (mEditingPhone!=null&&mOldPhone!=null&&!mEditingPhone.toString().equalsIgnoreCase(mOldPhone)))
                {
                    mBtnUpdateSave.setEnabled(true);
                    mBtnUpdateSave.setBackgroundColor(Utility.getResourceInteger(getActivity(),R.color.green_rating));
                }

                else
                {
                    mBtnUpdateSave.setEnabled(false);
                    mBtnUpdateSave.setBackgroundColor(Utility.getResourceInteger(getActivity(),R.color.gray_light));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule as the name watcher, driven by email edits.
        mEdtEmailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEditingEmail = s.toString();

                if((mEditingName!=null&&mOldFirstName!=null&&!mEditingName.toString().equalsIgnoreCase(mOldFirstName))||
                        (mEditingEmail!=null&&mOldEmail!=null&&!mEditingEmail.toString().equalsIgnoreCase(mOldEmail))||
                        (mEditingPhone!=null&&mOldPhone!=null&&!mEditingPhone.toString().equalsIgnoreCase(mOldPhone)))
                {
                    mBtnUpdateSave.setEnabled(true);
                    mBtnUpdateSave.setBackgroundColor(Utility.getResourceInteger(getActivity(),R.color.green_rating));
                }
                else
                {
                    mBtnUpdateSave.setEnabled(false);
                    mBtnUpdateSave.setBackgroundColor(Utility.getResourceInteger(getActivity(),R.color.gray_light));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule as the name watcher, driven by phone edits.
        mEdtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEditingPhone = s.toString();

                if((mEditingName!=null&&mOldFirstName!=null&&!mEditingName.toString().equalsIgnoreCase(mOldFirstName))||
                        (mEditingEmail!=null&&mOldEmail!=null&&!mEditingEmail.toString().equalsIgnoreCase(mOldEmail))||
                        (mEditingPhone!=null&&mOldPhone!=null&&!mEditingPhone.toString().equalsIgnoreCase(mOldPhone)))
                {
                    mBtnUpdateSave.setEnabled(true);
                    mBtnUpdateSave.setBackgroundColor(Utility.getResourceInteger(getActivity(),R.color.green_rating));
                }
                else
                {
                    mBtnUpdateSave.setEnabled(false);
                    mBtnUpdateSave.setBackgroundColor(Utility.getResourceInteger(getActivity(),R.color.gray_light));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID among the save button, the add-address row and the logout label.
        switch(v.getId())
        {
            case R.id.btn_update_and_save:

                // Clearing the code makes this save the first, code-requesting step even if an
                // earlier OTP value is still held.
                mOtpValue = "";
                saveProfileDetails();
                break;
            case R.id.ll_add_new_address:

                Intent addNewAddressIntent=new Intent(getActivity(),AddNewAddressActivity.class);
                // Marks the launch with the "from" extra set to "AddAddress".
                addNewAddressIntent.putExtra("from","AddAddress");
                getActivity().startActivity(addNewAddressIntent);
                break;
            case R.id.btn_logout:

                showLogOutDialog();
                break;

        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled by back or outside touch; only "yes"
     * logs out and "no" just dismisses.
     */
    private void showLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Utility.getResourcesString(getActivity(), R.string.are_you_sure_want_to_logout))
                .setCancelable(false)
                .setPositiveButton(Utility.getResourcesString(getActivity(), R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        Utility.showToastMessageLongForRepeatOrder(getActivity(), "Good bye, come back soon.");

                        //clearing the session mSessionManager
                        mSessionManager.logoutUser();
                        dialog.dismiss();

                        //switching to the home activity on log out

                        Intent homeIntent=new Intent(getActivity(),HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(homeIntent);


                        // The device identifier joins Build.ID, Build.SERIAL and the session IMEI
                        // with commas and is appended unencoded after the logout path's "?".
                        String params="";
                        params+="deviceId="+ Build.ID+","+Build.SERIAL+","+mSessionManager.getImei();
                        new LogoutUserApiCall().execute(params);

                    }

                })
                .setNegativeButton(Utility.getResourcesString(getActivity(), R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(Utility.getResourcesString(getActivity(), R.string.logout));
        alert.show();

    }


    /**
     * Runs for the save button and again from the OTP dialog's submit, footer and resend actions,
     * re-reading the fields each time, so every step sends whatever the fields hold at that
     * moment. It returns silently when no trimmed value differs exactly from its old value, and
     * otherwise checks name, then email, then phone, showing the first failing alert.
     */
    private void saveProfileDetails() {

                mName = mEdtName.getText().toString().trim();
                mEmail = mEdtEmailId.getText().toString().trim();
                mPhone = mEdtPhoneNumber.getText().toString().trim();

                if( (mName!=null && !mName.equals(mOldFirstName)) || (mEmail!=null && !mEmail.equals(mOldEmail)) || (mPhone!=null && !mPhone.equals(mOldPhone)) ) {

                    if (ValidateInputFields.isNameValid(mName)) {

                        if (ValidateInputFields.isEmailValid(mEmail)) {

                            // Only the character count is checked: "98765432101" (11 characters)
                            // shows the alert, any 10 characters pass.
                            if(mPhone.length()==10){

                                    if(mSessionManager.haveNetworkConnection()){
                                        //call the async task to update the account details
                                        new UpdateAccountDetailsAsyncTask().execute();
                                    }else {
                                        Utility.showCustomDialogNetworkCheck(getActivity(),mSessionManager);
                                    }
                            }else {

                                Utility.showOKOnlyDialog(getActivity(), "Please enter your phone number", "Alert");
                            }

                        } else {

                            Utility.showOKOnlyDialog(getActivity(), "Please enter a valid email address", "Alert");

                        }

                    } else {

                        Utility.showOKOnlyDialog(getActivity(), "Please enter your name", "Alert");
                    }
                }
    }


    /**
     * Builds a new full-screen OTP dialog on every call and resets mOtpValue; the parameter
     * shadows the field of the same name. Submit and the footer both start the verification step,
     * resend restarts the code-requesting step, and the back label only dismisses.
     */
    private void showOTPVerifyDialog(boolean isResendOtpSuccess) {

        mOtpValue="";
        OTPDialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        OTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        OTPDialog.setCancelable(true);
        OTPDialog.setCanceledOnTouchOutside(true);
        OTPDialog.setContentView(R.layout.dialog_otp_verify_for_signup);

        final Button btnSubmit = (Button) OTPDialog.findViewById(R.id.btn_view_details);
        final EditText edt_otp = (EditText) OTPDialog.findViewById(R.id.edt_first_name);
        edt_otp.setHintTextColor(getResources().getColor(R.color.black));
        TextView textView_back = (TextView) OTPDialog.findViewById(R.id.cash_confirm);
        textView_back.setText("Confirmation");
        Button button_resend=(Button)OTPDialog.findViewById(R.id.resend_otp);
        TextView sitback=(TextView)OTPDialog.findViewById(R.id.sitback);
        sitback.setTextColor(getResources().getColor(R.color.black));
        sitback.setText("We have sent a verification code to Your Phone number. Please enter the code to verify and proceed.");
        button_resend.setText("Did not receive OTP? Click here");
        button_resend.setTextColor(getResources().getColor(R.color.green_rating));
        mLl_resend_success_status = (LinearLayout)OTPDialog.findViewById(R.id.resend_success_status);
        mLl_resend_failure_status = (LinearLayout)OTPDialog.findViewById(R.id.resend_failure_status);


        // When false, the failure row keeps whatever visibility the layout gives it.
        if (isResendOtpSuccess) {
            mLl_resend_success_status.setVisibility(View.VISIBLE);
            mLl_resend_failure_status.setVisibility(View.GONE);
        }else {
            mLl_resend_success_status.setVisibility(View.GONE);
        }
        LinearLayout linearLayout_footer = (LinearLayout) OTPDialog.findViewById(R.id.footer);
        linearLayout_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Emptiness is judged on trimmed text, but the untrimmed text becomes the OTP
                // value; the footer behaves exactly like the submit button.
                if (edt_otp.getText().toString().trim().length() > 0) {
                    mOtpValue = edt_otp.getText().toString();
                    saveProfileDetails();
                }else {
                    Utility.showOKOnlyDialog(getActivity(),"Please Enter OTP","Alert");
                }

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(edt_otp.getText().toString().trim().length()>0) {
                    mOtpValue = edt_otp.getText().toString();
                saveProfileDetails();
                }else {
                    Utility.showOKOnlyDialog(getActivity(),"Please Enter OTP","Alert");
                }

            }
        });

        button_resend.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // An empty code makes saveProfileDetails ask the server for a fresh OTP; on
                // success the update task closes this dialog and opens a new one.
                mOtpValue="";
                edt_otp.setText("");
                if(mSessionManager.haveNetworkConnection()) {
                    saveProfileDetails();
                }else{
                    Utility.showCustomDialogNetworkCheck(getActivity(),mSessionManager);
                }
                // The runnable reads the OTPDialog field when it fires after 1000 ms, so it
                // dismisses whichever dialog the field holds at that moment, which may already be
                // the freshly opened one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(OTPDialog!=null){
                            OTPDialog.dismiss();
                        }
                    }
                },1000);

            }
        });

        textView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTPDialog.dismiss();
            }
        });
        OTPDialog.show();
    }

    //EatZAsyncTask to update user details call for particular field
    class UpdateAccountDetailsAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Shows the app loader before the request; onPostExecute hides it on every path, including
         * an empty result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the request throws, which onPostExecute treats as no result.
            String response = "";

            // A Uri.Builder holding only query parameters produces a percent-encoded string
            // starting with "?", which is appended to the update URL.
            Uri.Builder builder = new Uri.Builder();

            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("userId",mSessionManager.getStrVal("userid"));
            builder.appendQueryParameter("newFirstName",mName);
            builder.appendQueryParameter("newEmail",mEmail);
            builder.appendQueryParameter("newPhone",mPhone);
            builder.appendQueryParameter("oldFirstName", mOldFirstName);
            builder.appendQueryParameter("oldEmail",mOldEmail);
            builder.appendQueryParameter("oldPhone",mOldPhone);
            // Empty here asks the server to send a code; a filled value asks it to verify that
            // code and apply the change.
            builder.appendQueryParameter("otpValue",mOtpValue);



            String url = APIConstants.setUpdateProfileURL() +builder.build().toString();

            try {
                // Sends a GET request with access-key, app-type and version headers; the connect
                // timeout of 120000 ms is two minutes, and body() performs the request and reads
                // the reply.
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                // Runs on the background thread, so the timeout dialog is posted to the UI thread
                // and skipped when the fragment no longer has an activity. Only a message
                // containing "SocketTimeoutException" shows it; other failures just print the
                // stack trace.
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
            Utility.showLogMessage(getActivity(),"EditProfileFragment",
                    "Request url" + url);
            Utility.showLogMessage(getActivity(),"EditProfileFragment",
                    "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed request ends here with the loader hidden and no message shown to the user.
            if(result==null || result.length()==0 ) {
                    Utility.hideEatzCustomLoader(getActivity());
                    return;
            }
            if (result != null && result.length() > 0) {

                try {
                    JSONObject jsonObjectRes = new JSONObject(result);
                    // Expects an "arrResponse" object with an integer "error": 0 is success, 1
                    // with "message" shows the server's text, and any other value is ignored.
                    JSONObject jsonObject = jsonObjectRes.optJSONObject("arrResponse");
                    int res =jsonObject.getInt("error");

                    if(res==0){


                        // Example: the first tap sends an empty code, error 0 opens the OTP
                        // dialog; entering "1234" sends it, and error 0 now shows the success
                        // message and stores the new name, email and phone. The old* fields keep
                        // their loaded values, so later saves in this view still send those as the
                        // old values.
                        if(mOtpValue!=null&&mOtpValue.length()>0)
                        {
                            Utility.showOKOnlyDialog(getActivity(), "User Details Updated successfully", Utility.getResourcesString(getActivity(), R.string.information));
                            if (OTPDialog != null) {
                                OTPDialog.dismiss();
                            }
                            mSessionManager.storeVal("name",mName);
                            mSessionManager.storeVal("email",mEmail);
                            mSessionManager.storeVal("mobile",mPhone);

                        }
                        else {

                            // Closes any OTP dialog still open, such as one used for a resend,
                            // before opening a fresh one.
                            if (OTPDialog != null && OTPDialog.isShowing()) {
                                OTPDialog.dismiss();
                            }
                            showOTPVerifyDialog(isResendOtpSuccess);
                        }

                    }
                    else if(res==1&&jsonObject.has("message")){
                        Utility.showOKOnlyDialog(getActivity(),jsonObject.optString("message"),Utility.getResourcesString(getActivity(),R.string.information));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


            Utility.hideEatzCustomLoader(getActivity());
        }
    }



    //api call Async task to get the account details
    class GetAccountDetailsAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Builds a non-cancelable dialog showing the loading animation from the app's assets,
            // sized 50 by 50 pixels on tablets and 80 by 80 elsewhere.
            try{
                //show custom loader on start
                mGifWebView1 = new GifWebView(getActivity(), "file:///android_asset/eatzloading.html");
                mDialog1 = new Dialog(getActivity(),
                        R.style.eatzDialog);
                mDialog1.setContentView(mGifWebView1);
                if (Utility.isTablet(getActivity())) {
                    mDialog1.getWindow().setLayout(50, 50);
                } else {
                    mDialog1.getWindow().setLayout(80, 80);
                }
                mDialog1.setCancelable(false);
                mDialog1.show();
            }catch (Exception e){
                e.printStackTrace();
                Utility.printLog("GIF EXC", "getting GIF exception");
                if (mDialog1.isShowing()){
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }}

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            Uri.Builder builder = new Uri.Builder();

            // The load needs only the device identifier and the stored user ID.
            builder.appendQueryParameter("deviceId",mSessionManager.getImei());
            builder.appendQueryParameter("userId",mSessionManager.getStrVal("userid"));

            String url = APIConstants.setEditProfileURL() + builder.build().toString();

            try {
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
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
            Utility.showLogMessage(getActivity(),"EditProfileFragment",
                    "Request url" + url);
            Utility.showLogMessage(getActivity(),"EditProfileFragment",
                    "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utility.printLog("Resp : ", "DATA: " + result);

            //hiding custom gif loader on completion
            try {

                mGifWebView1.setVisibility(View.GONE);
                if (mDialog1.isShowing()&& mDialog1 != null){
                    mDialog1.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
                Utility.printLog("GIF EXC", "getting GIF exception");
                if (mDialog1.isShowing()){
                    mDialog1.dismiss();
                    mGifWebView1.setVisibility(View.GONE);
                }
            }

            if (result != null && result.length() > 0) {

                try {
                    JSONObject jsonObjectRes = new JSONObject(result);
                    // Expects an "arrUserDetails" object holding "firstname", "email", "phone" and
                    // a "user_addresses" array.
                    JSONObject jsonObject = jsonObjectRes.optJSONObject("arrUserDetails");
                    JSONArray userAddressJsonArray = jsonObject.optJSONArray("user_addresses");
                    String firstName;
                    String emailId;
                    String phoneNumber;

                    // optString gives "" for a missing key, and on Android the text "null" for a
                    // JSON null value, which is why the phone check also rejects "null".
                    firstName=jsonObject.optString("firstname");
                    emailId=jsonObject.optString("email");
                    phoneNumber=jsonObject.optString("phone");

                    // An empty name or email leaves the field unchanged; an empty or "null" phone
                    // clears the field instead.
                    if(firstName!=null&&firstName.length()>0)
                    {
                        mEdtName.setText(firstName);
                    }

                    if(emailId!=null&&emailId.length()>0)
                    {
                        mEdtEmailId.setText(emailId);
                    }

                    if(phoneNumber!=null&&phoneNumber.length()>0&&!phoneNumber.equalsIgnoreCase("null")){
                        mEdtPhoneNumber.setText(phoneNumber);
                    }
                    else{
                        mEdtPhoneNumber.setText("");
                    }

                    // Set only after the setText calls: the watcher callbacks those calls trigger
                    // ran with null old values, so the save button stays disabled after the load.
                    // The phone baseline can be the text "null" while the field shows nothing.
                    mOldFirstName = firstName;
                    mOldEmail = emailId;
                    mOldPhone = phoneNumber;

                    // String.valueOf writes the array's JSON text, or "null" when the key is
                    // missing.
                    mSessionManager.storeVal("savedAddressesFromEditProf",String.valueOf(userAddressJsonArray));

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // The form is revealed whatever the outcome, including an empty or unparsable reply.
            mParentLayout.setVisibility(View.VISIBLE);


        }
    }


    //API Async task to call logout user api
    private class LogoutUserApiCall extends AsyncTask<String,Integer,String> {

        /**
         * Both URL parts are resolved in onPreExecute on the UI thread and read later by postData
         * on the background thread.
         */
        private String mBaseUrl;
        private String mLogoutPath;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the "deviceId=..." query built in the logout dialog.
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String[] url = getResources().getStringArray(R.array.url_authentication);
            // The configured build type's integer is used as the index into the authentication URL
            // array.
            mBaseUrl = url[getResources().getInteger(R.integer.config_build_type)];
            mLogoutPath = getString(R.string.logout_user)+"?";
        }

        // onPostExecute logs the result of the AsyncTask.
        @Override
        protected void onPostExecute(String response) {
            Log.d("webService", "HTTP Request Logout Result: " + response);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        public String postData(String data) {

            // Returned unchanged when the request throws, so the log in onPostExecute shows a
            // failed result instead of nothing.
            String response = "{\"result\":\"failed\"}";

            try {
                String url_data =  mLogoutPath;



                // The query is appended as is, without encoding, after the path that already ends
                // in "?".
                url_data= url_data+data;
                Utility.printLog("Data URL", mBaseUrl + url_data);
                HttpRequest request = HttpRequest
                        .get(mBaseUrl + url_data)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");

                request.connectTimeout(120000);

                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(activity, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            return response;
        }
    }

}
