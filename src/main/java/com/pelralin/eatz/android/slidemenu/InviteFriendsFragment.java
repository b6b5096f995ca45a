/*
 * Shows the invite screen, which loads referral details from the server and lets the user share an
 * invite text. When the view is created, setUI builds a query string from the user id and device
 * identifiers and, if the session reports a network connection, starts GetInviteFriendsApi. That
 * task runs an HTTP GET in the background. Its post-execute step parses the "response" object and,
 * depending on referral_program, fills the message label, validity text and coupon button and sets
 * mShareBody. The share button later sends mShareBody through a chooser, so sharing before the
 * response arrives sends the empty initial text. Each resume reports a screen view to the
 * analytics tracker.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.common.appClass;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

/**
 *  Invite friends Screen.
 */
public class InviteFriendsFragment extends Fragment implements View.OnClickListener {


    /**
     * Also used as the analytics screen name in onResume.
     */
    public static final String TAG= "InviteFriendsFragment";

    /**
     * Supplies the network check, the stored user id and the IMEI used to build the request.
     */
    private SessionManager mSession;
    // Code to show error message if network failure
    private MaterialDialog mErrdialog;

    private TextView mTxtTitle;

    private ImageView mImgBack;

    private TextView mTxtMessageLabel;

    /**
     * Shows "Use code: ..." and is made visible only when the referral code is non-empty.
     */
    private Button mImgFriendCouponCode;

    private TextView mTxtValiddate;

    private Button mBtnShare;


    /**
     * Written only in onPostExecute and read only when the share button is clicked.
     */
    private String mShareBody="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, which adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_invite_friends, container, false);

         // Must be created before setUI, which uses it for the network check and the query values.
         mSession = new SessionManager(getActivity());

         setUI(rootView);

        return rootView;
    }

    /**
     * Initialize UI elements and set onClick listeners
     * @param rootView
     */
    private void setUI(View rootView) {

        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("Invite");
        mImgBack=(ImageView)rootView.findViewById(R.id.img_back);
        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        mImgBack.setOnClickListener(this);

        mTxtMessageLabel = (TextView) rootView.findViewById(R.id.invite_msg_label);
        mImgFriendCouponCode=(Button)rootView.findViewById(R.id.friend_coupon_code);
        mTxtValiddate = (TextView) rootView.findViewById(R.id.valid_date);
        mBtnShare=(Button)rootView.findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(this);

        // This is the error dialog to show error messages to user
        mErrdialog = new MaterialDialog.Builder(getActivity())
                .title("alert")
                .content("...")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .contentColor(getResources().getColor(R.color.black))
                .build();


        // Without a connection no request is made, so every view keeps its layout defaults and
        // mShareBody stays empty.
        if (mSession.haveNetworkConnection()) {
            String str = "";

            // Values are joined without encoding. For example, a user id of 42 gives
            // "userId=42&deviceId=" followed by Build.ID, Build.SERIAL and the IMEI, separated by
            // commas.
            str += "userId=" + mSession.getStrVal("userid") +

                    "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + mSession.getImei();


            // The string becomes data[0] in doInBackground, and the parsed result is applied on
            // the UI thread in onPostExecute.
            new GetInviteFriendsApi().execute(str);
        } else {
            Utility.showCustomDialogNetworkCheck(getActivity(), mSession);
        }
    }


    /**
     * Click events for UI elements.
     * @param v
     */
    @Override
    public void onClick(View v) { switch (v.getId()){


        // Starts SlidemenuActivity without finishing the current activity.
        case R.id.img_back:
            Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
            startActivity(intent);
            break;

        case R.id.btn_share:
                  // A plain-text ACTION_SEND carries the subject and mShareBody, and the chooser
                  // lets the user pick the receiving app.
                  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                  sharingIntent.setType("text/plain");
                  sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invite your friends to eatz");
                  sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mShareBody);
                  startActivity(Intent.createChooser(sharingIntent, "Share using"));

            break;

    }

    }


    /**
     * Analytics
     */
    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the application object to be an appClass.
        appClass application = (appClass) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The screen view is sent only when the application returns a tracker.
        if (mTracker != null) {
            mTracker.setScreenName(TAG);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /** Async Task to call webservice for Invite Friends API*/
    private class GetInviteFriendsApi extends AsyncTask<String, Integer, String> {

        /**
         * Only the first argument is used, and it is the query string built in setUI.
         */
        protected String doInBackground(String... data) {

           String postdata = postData(data[0]);
           return postdata;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, and the loader is hidden again at the
            // start of onPostExecute.
            Utility.showEatzCustomLoader(getActivity());
        }


        protected void onPostExecute(String result) {
            // Hiding the loader before parsing means it disappears even when parsing throws below.
            Utility.hideEatzCustomLoader(getActivity());
            Log.d("webService", "HTTP Request Result: " + result);

            try{
                // On a request failure postData returns {"result":"failed"}. That object has no
                // "response" key, so getJSONObject throws, the catch swallows it and the screen
                // stays unchanged.
                JSONObject objJson=new JSONObject(result);
                if(objJson!=null &&objJson.length()>0){
                    JSONObject msgObject = objJson.getJSONObject("response");
                    // Without a referral_program key nothing on screen is changed.
                    if (msgObject.has("referral_program")) {

                        // In this branch every referral field is read before any view is touched,
                        // so a missing key throws before the UI changes.
                        if (msgObject.getInt("referral_program") == 1) {

                            msgObject.getInt("referral_program");
                            String mRefCode = msgObject.getString("referral_code");
                            String mRefereeDiscount = msgObject.getString("referer_discount");
                            String mRefererDiscount = msgObject.getString("referee_discount");
                            msgObject.getString("min_order");
                            String mRefererValidity = msgObject.getString("message");


                            // "They get" shows the value read from referee_discount and "you get"
                            // shows the value read from referer_discount, because of how the two
                            // local names were assigned above.
                            mTxtMessageLabel.setText(" They get a  " +  Utility.getResourcesString(getActivity(), R.string.oneRupee) +" "+ mRefererDiscount + " off on their first order \n you get  "  +  Utility.getResourcesString(getActivity(), R.string.oneRupee) +" "+ mRefereeDiscount +" off on your next order");
                            // The validity line is the server's "message" text shown as is.
                            mTxtValiddate.setText(mRefererValidity);
                            // The share text carries the referral code and the referee_discount
                            // value.
                            mShareBody = "Hey! Guess what! Use my coupon code "+ mRefCode + " on eatz app get " +  Utility.getResourcesString(getActivity(), R.string.oneRupee)  + mRefererDiscount + " off on your first order. Download eatz app now! \n www.orderapp.example";
                            mImgFriendCouponCode.setText("Use code: " + mRefCode);


                            mTxtMessageLabel.setVisibility(View.VISIBLE);
                            mTxtValiddate.setVisibility(View.VISIBLE);
                            // With an empty code the button keeps whatever visibility it already
                            // had, though its text was set above.
                            if (!TextUtils.isEmpty(mRefCode)) {
                                mImgFriendCouponCode.setVisibility(View.VISIBLE);
                            }


                             }else if (msgObject.getInt("referral_program") == 0){

                                   // If referral_program = 0

                                    mShareBody = "I had an awesome experience ordering from eatz! I’m sure you would too! Download eatz app now\n www.orderapp.example";
                                    // With referral_program 0 the discount texts are hidden and
                                    // the share text carries no code.
                                    mTxtMessageLabel.setVisibility(View.GONE);
                                    mTxtValiddate.setVisibility(View.GONE);

                                 // In this branch the code is optional, so a missing key only
                                 // skips the button update.
                                 if (msgObject.has("referral_code")) {

                                     String mRefCode = msgObject.getString("referral_code");
                                     mImgFriendCouponCode.setText("Use code: " + mRefCode);
                                     if (!TextUtils.isEmpty(mRefCode)) {
                                         mImgFriendCouponCode.setVisibility(View.VISIBLE);
                                     }

                                 }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }


       // HttpRequest for Inviting friends Api
        public String postData(String str) {
            // Stays the returned value on any exception, so onPostExecute always receives
            // parseable JSON.
            String result = "{\"result\":\"failed\"}";
            try {
                // The base URL is picked by the config_build_type integer; a value of 1 selects
                // the second array entry. The invite path, "?" and the query string are then
                // appended.
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String _url = getString(R.string.invite_friends) + "?";
                _url += str;
                Log.e("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + _url);


                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] +_url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // The 120000 ms limit applies to connecting only.
                request.connectTimeout(120000);
                result = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                // The fragment may already be detached when the request fails, so the dialog is
                // shown only with a live activity and on its UI thread, since this runs on the
                // worker thread.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only failures whose message contains "SocketTimeoutException" reach the
                        // user; all other failures just print a stack trace.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            // The single dialog built in setUI is reused, and its title and
                            // content are overwritten each time.
                            mErrdialog.setTitle("Information");
                            mErrdialog.setContent("Connection TimeOut Please Try Again!");
                            mErrdialog.setCancelable(true);
                            mErrdialog.show();
                        }
                    }
                });
            }


            return result;
        }
    }


}
