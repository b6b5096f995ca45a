/*
 * Lets a signed-in user change their password. The button click runs savePasswordDetails, which
 * checks the trimmed inputs one after another and stops at the first failure. Only when every
 * check passes and a network connection exists does it start SendPasswordDetailsAsyncTask. That
 * task posts the values as a form with the device id and the stored user id, then shows the
 * server's message from the "arrResponse" object in a dialog. The task reads the input fields
 * directly, so they must be assigned before execute() is called, as savePasswordDetails does.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.pelralin.eatz.android.utility.ValidateInputFields;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, so onClick picks the action by the clicked view's id.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ChangePasswordFragment";

    /**
     * These hold the trimmed inputs from the latest save click. The background task reads them
     * from another thread after savePasswordDetails writes them.
     */
    private String mCurrentPassword, mNewPassword, mConfirmPassword;
    private Button mBtnUpdateSave;

    private EditText mEdtCurrentPassword;
    private EditText mEdtNewPassword;
    private EditText mEdtConfirmPassword;

    private SessionManager mSessionManager;
    private MaterialDialog mProgressMaterialDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // The SessionManager supplies the network check, the device id and the stored "userid"
        // used later by the task.
        mSessionManager = new SessionManager(getActivity());
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {

        mBtnUpdateSave = (Button) rootView.findViewById(R.id.btn_update_and_save);
        mEdtCurrentPassword = (EditText) rootView.findViewById(R.id.edt_current_password);
        mEdtNewPassword = (EditText) rootView.findViewById(R.id.edt_new_password);
        mEdtConfirmPassword = (EditText) rootView.findViewById(R.id.edt_confirm_password);
        mBtnUpdateSave.setOnClickListener(this);
        setTypeFaces();
        // This progress dialog is built so that neither the back button nor a touch outside it can
        // dismiss it.
        mProgressMaterialDialog = new MaterialDialog.Builder(getActivity())
                .content(getActivity().getResources().getString(R.string.please_wait_loading))
                .progress(true, 0).build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);
    }

    private void setTypeFaces(){
        Utility.setTypefaceToTextView(getActivity(),mEdtCurrentPassword,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mEdtNewPassword,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(),mEdtConfirmPassword,Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mBtnUpdateSave, Constants.FONT_PROXIMANOVA_BOLD);
        mBtnUpdateSave.setTextColor(Utility.getResourceInteger(getActivity(), R.color.white));
    }


    @Override
    public void onClick(View v) {
        // Only the save button's id starts any work; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_update_and_save:
                savePasswordDetails();
                break;
            default:
                break;

        }
    }


    private void savePasswordDetails() {
        // Trimming means leading or trailing spaces neither count toward the length checks nor get
        // sent to the server.
        mCurrentPassword = mEdtCurrentPassword.getText().toString().trim();
        mNewPassword = mEdtNewPassword.getText().toString().trim();
        mConfirmPassword = mEdtConfirmPassword.getText().toString().trim();

        // Each check shows its own alert and ends the method. The order is current password, new
        // password, new password length, confirmation, confirmation length, match, then network.
        // The length test "> 7" needs at least 8 characters, so "abcdefg" (7) is rejected and
        // "abcdefgh" (8) passes.
        if (ValidateInputFields.isNameValid(mCurrentPassword)) {
            if (ValidateInputFields.isNameValid(mNewPassword)) {
                if(mNewPassword.length() > 7) {
                    if (ValidateInputFields.isNameValid(mConfirmPassword)) {
                        if(mConfirmPassword.length() > 7) {
                            if (mNewPassword.equals(mConfirmPassword)) {
                                // If there is no connection, the network dialog is shown and no
                                // request is sent.
                                if (mSessionManager.haveNetworkConnection()) {
                                    new SendPasswordDetailsAsyncTask().execute();
                                    mBtnUpdateSave.setFocusableInTouchMode(true);
                                    mBtnUpdateSave.setFocusable(true);
                                } else {
                                    Utility.showCustomDialogNetworkCheck(getActivity(),
                                            mSessionManager);
                                }
                            } else {
                                Utility.showOKOnlyDialog(getActivity(),
                                        Utility.getResourcesString(getActivity(), R.string
                                                .your_new_password_and_confirm_password_should_match_please_try_again),
                                        Utility.getResourcesString(getActivity(), R.string.alert));
                            }
                        }else{
                            Utility.showOKOnlyDialog(getActivity(),
                                    Utility.getResourcesString(getActivity(), R.string
                                            .password_should_be_minimum_8_to_16_characters), "Alert");

                        }

                    } else {
                        Utility.showOKOnlyDialog(getActivity(),
                                Utility.getResourcesString(getActivity(), R.string
                                        .please_confirm_your_new_password),
                                Utility.getResourcesString(getActivity(), R.string.alert));

                    }
                }else{
                    Utility.showOKOnlyDialog(getActivity(),
                            Utility.getResourcesString(getActivity(), R.string
                                    .password_should_be_minimum_8_to_16_characters), "Alert");
                }
            } else {
                Utility.showOKOnlyDialog(getActivity(),
                        Utility.getResourcesString(getActivity(), R.string
                                .please_enter_your_new_password),
                        Utility.getResourcesString(getActivity(), R.string.alert));
            }
        } else {
            Utility.showOKOnlyDialog(getActivity(),
                    Utility.getResourcesString(getActivity(), R.string
                            .please_enter_your_current_password),
                    Utility.getResourcesString(getActivity(), R.string.alert));
        }
    }



    /**
     * The task's parameters are not used. It returns the raw response body, or "" when the request
     * fails.
     */
    class SendPasswordDetailsAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            // The response starts empty, so after any exception the task returns "" and
            // onPostExecute skips parsing.
            String response = "";
            // Uri.Builder is used only to URL-encode the form body through getEncodedQuery. For
            // example, a password "a&b" is sent as "a%26b".
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
            builder.appendQueryParameter("currentPassword", mCurrentPassword);
            builder.appendQueryParameter("newPassword", mNewPassword );
            builder.appendQueryParameter("confirmPassword", mConfirmPassword);
            final String url = APIConstants.setUpdateUserPasswordURL();
            try {
                HttpRequest request = HttpRequest.post(url).header("X-EATZ-ACCESS-KEY",
                        "YOUR_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
                // The connect timeout is 120000 ms, which is two minutes.
                request.connectTimeout(120000);
                request.contentType(HttpRequest.CONTENT_TYPE_FORM).send(builder.build().getEncodedQuery());
                response = request.body();


            } catch (final Exception e) {
                e.printStackTrace();
                // The failure happens on the background thread, so any dialog has to be posted
                // with runOnUiThread. If the fragment is detached, getActivity() is null and
                // nothing is shown. Only a message containing "SocketTimeoutException" produces a
                // dialog; other failures just return "".
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException"))
                            Utility.showOKOnlyDialog(activity, Constants.ConnectionTimeOut, "Information");
                    }
                });
            }
            // The passwords travel in the form body, not in the URL
            Utility.showLogMessage(getActivity(), TAG, "Request url " + url);
            // The response is logged in full, including an empty string after a failure.
            Utility.showLogMessage(getActivity(), TAG , "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result, which is the failure case, skips parsing and goes straight to
            // hiding the loader.
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The message is expected inside "arrResponse". If that key is absent,
                        // optJSONObject gives null and the has call throws. The catch below
                        // absorbs that, so no dialog appears.
                        jsonObject = jsonObject.optJSONObject("arrResponse");
                        if (jsonObject.has("message")) {
                            Utility.showOKOnlyDialog(getActivity(), jsonObject.optString("message"),
                                    Utility.getResourcesString(getActivity(), R.string.information));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The loader is hidden outside every check, so it is dismissed after success, a parse
            // error or a failed request alike.
            Utility.hideEatzCustomLoader(getActivity());
        }

    }

}
