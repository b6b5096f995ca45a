/*
 * Signs a user in by email and password, through Facebook or through a Google account, then opens
 * a follow-up screen chosen from flags stored in the session. Each path builds a query string that
 * starts with a device identifier and hands it to an AsyncTask, which does an HTTP GET on a
 * background thread and parses the JSON reply in onPostExecute on the UI thread. A successful
 * reply is turned into a JSONObject for SessionManager.createLoginSession, and redirectUser then
 * picks the next activity. When the email login reply carries error code 2, a full-screen dialog
 * collects a one-time code sent by SMS; VerifyOtpAPI checks the code and GenerateSignupOTP_API
 * resends it. Static fields carry profile values between the Facebook and Google callbacks and the
 * tasks they start.
 */
package com.pelralin.eatz.android.login;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.PreferenceUtils;
import com.common.SessionManager;
import com.pelralin.eatz.android.BookaTable;
import com.pelralin.eatz.android.Cart;
import com.pelralin.eatz.android.CheckOut;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.OrderFood;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.Saved_Addresses;
import com.pelralin.eatz.android.facebook.AsyncFacebookRunner;
import com.pelralin.eatz.android.facebook.BaseRequestListener;
import com.pelralin.eatz.android.facebook.Facebook;
import com.pelralin.eatz.android.facebook.FacebookError;
import com.pelralin.eatz.android.facebook.LoginButton;
import com.pelralin.eatz.android.facebook.SessionEvents;
import com.pelralin.eatz.android.facebook.SessionStore;
import com.pelralin.eatz.android.facebook.Util;
import com.pelralin.eatz.android.facebook.detailsDO;
import com.pelralin.eatz.android.facebook.fbsuccess;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.slidemenu.WriteReviewActivity;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the sidn and forgot views through onClick, and as the fbsuccess
 * callback, whose details method finishes the activity only when it receives null.
 */
public class UserLogin extends AppCompatActivity implements OnClickListener,
        fbsuccess {

    /**
     * Built in onCreate and then restored from SessionStore; onActivityResult passes it every
     * result that the Google branch does not claim.
     */
    public Facebook mFacebook;
    /**
     * Static reference set to the newest instance in onCreate; VerifyOtpAPI finishes it after a
     * successful OTP login.
     */
    public static Activity mActivityObject;
    public static JSONObject jObject;
    public static String strSession = "null";
    /**
     * Static, so values written by one login attempt stay visible to later instances of this
     * activity for as long as the process lives; FbLoginTask1 and GpLoginTask1 overwrite
     * strUserName and strEmailId from the server's user object.
     */
    public static String strUserName = "", strProfileImg = "", strLocation = "",
            strFirstName = "", strLastName = "", strEmailId = "";
    /**
     * Copied from the Facebook Graph "me" reply in SampleRequestListener and also written to
     * PreferenceUtils there.
     */
    public static String strFBFirstName = "", strFBLastName = "", strFBEmailId = "";
    /**
     * strUserId and strUserPhone are filled from the "user" object returned by the social login
     * endpoint.
     */
    public static String strUserAddress, strUserEmail, strUserId, strUserPhone;
    public static int redirect_flag = 0;

    /**
     * Read from the launching intent with a default of 3 each and forwarded unchanged to
     * WriteReviewActivity when redirectUser takes the review branch, so a review drafted before
     * login is not lost.
     */
    private float mServiceRating, mFoodRating, mAtmosphereRating, mValueRating, mOverallRating;
    private String mServiceRatingValue, mFoodRatingValue, mAtmosphereRatingValue, mValueRatingValue, mOverallRatingValue;
    /**
     * String forms of the ratings, also taken from the intent and forwarded as is; each is null
     * when the intent lacks that extra.
     */
    private String mServiceRatingNew, mFoodRatingNew, mAtmosphereRatingNew, mValueRatingNew, mOverallRatingNew;
    private String mReviewTitle, mReviewDescription;
    /**
     * Rebuilt on every call to showOTPVerifyDialog; GenerateSignupOTP_API dismisses the one on
     * screen before building the next.
     */
    private Dialog OTPDialog;
    private EditText edt_otp;
    /**
     * Rows inside the current OTP dialog; their references are replaced each time the dialog is
     * rebuilt, so they always point at the latest dialog's views.
     */
    private LinearLayout mLl_resend_success_status, mLl_resend_failure_status;
    /**
     * Becomes true after the first successful OTP resend and is never reset in this class.
     */
    private boolean isResendOtpSuccess = false;
    /**
     * User id from a login reply with error code 2; sent as userId with both the resend and the
     * verify requests, and 0 until such a reply arrives.
     */
    private int mUserIdLogin = 0;

    /**
     * Static and replaced on every onCreate, so inner tasks and listeners use whichever instance
     * was created last.
     */
    private static PreferenceUtils pref;
    private static SessionManager session;
    EditText user, password;
    private fbsuccess fbSuccess;
    private TextView mForgotPassword;

    /**
     * Request code passed with the READ_SMS permission request made after a successful OTP resend.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS=123;

    /**
     * Wires the views, the Facebook and Google clients and every button listener, then keeps the
     * review draft from the intent. The whole body sits in one try block, so an exception at any
     * step skips all later setup and is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_user_login);

            // Must exist before the guest check below and before any listener or task that reads
            // the static session.
            session = new SessionManager(this);
            mFacebook = new Facebook("FACEBOOK_APP_ID");
            pref = new PreferenceUtils(this);
            fbSuccess = this;
            mActivityObject = this;
            // Defaults to "fb", so onActivityResult sends results to Facebook unless the Google
            // button has set "gmail".
            social_status = "fb";
            siddn = (TextView) findViewById(R.id.sidn);
            siddn.setOnClickListener(this);
            siddn.setTextColor(getResources().getColor(R.color.black));

            Typeface head = Typeface.createFromAsset(getAssets(),
                    "fonts/PATRICKHAND_REGULAR.TTF");
            siddn.setTypeface(head);

            mForgotPassword = (TextView) findViewById(R.id.forgot);
            // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint flags already set and only adds the
            // underline.
            mForgotPassword.setPaintFlags(mForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            mForgotPassword.setOnClickListener(this);

            // The SDK is initialised before CallbackManager.Factory.create is called.
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();

            // Options ask for email, profile and the two Plus scopes; the Google button itself
            // goes through AccountPicker and GoogleAuthUtil rather than this client.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestScopes(new Scope(Scopes.PLUS_ME))
                    .requestScopes(new Scope(Scopes.PLUS_LOGIN)).build();

            // enableAutoManage ties connect and disconnect to this activity's lifecycle; a
            // connection failure is only logged.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Google Login", "Connection Failed: " + connectionResult.getErrorMessage());
                        }
                    }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

            // Both this text and the sign_up button below open Registration.
            TextView sigup = (TextView) findViewById(R.id.sign);
            sigup.setTextColor(getResources().getColor(R.color.black));
            sigup.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent(UserLogin.this,
                            Registration.class);
                    startActivity(i);
                }

            });

            final Button google = (Button) findViewById(R.id.button_google);
            mLoginButton = (LoginButton) findViewById(R.id.button_facebook);
            mLoginButton.setTextColor(getResources().getColor(R.color.white));

            google.setTextColor(getResources().getColor(R.color.white));
            Button guest_button = (Button) findViewById(R.id.guest);
            guest_button.setTextColor(getResources().getColor(R.color.white));

            // The "guest" flag is read once and removed, so the guest button shows only on the
            // first creation after another screen stored "yes"; any later creation hides it.
            if (session.getStrVal("guest").equals("yes")) {
                session.removeVal("guest");
                guest_button.setVisibility(View.VISIBLE);
            } else
                guest_button.setVisibility(View.INVISIBLE);

            guest_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent guestLoginIntent = new Intent(UserLogin.this,
                            GuestLogin.class);
                    startActivity(guestLoginIntent);
                }
            });

            // Sets social_status before opening the picker so that onActivityResult treats the
            // picker's result as a Google result.
            google.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    social_status = "gmail";
                    syncGoogleAccount();
                }
            });

            // Restores any saved Facebook session and registers SampleAuthListener, which starts
            // the Graph "me" request once Facebook reports a successful login.
            SessionStore.restore(mFacebook, this);
            SessionEvents.addAuthListener(new SampleAuthListener());
            mAsyncRunner = new AsyncFacebookRunner(mFacebook);
            mLoginButton.init(this, mFacebook);

            if (mFacebook == null) {
                Util.showAlert(this, "Warning",
                        "Facebook Applicaton ID must be " + "specified");
            }
            user = (EditText) findViewById(R.id.email);
            password = (EditText) findViewById(R.id.password);

            user.setTextColor(getResources().getColor(R.color.black));
            password.setTextColor(getResources().getColor(R.color.black));

            Button login = (Button) findViewById(R.id.login);

            Button signup = (Button) findViewById(R.id.sign_up);

            guest_button.setTextColor(getResources().getColor(
                    R.color.white));
            login.setTextColor(getResources().getColor(
                    R.color.white));
            login.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    validateLogin();
                }
            });

            signup.setTextColor(getResources().getColor(R.color.title_red));
            signup.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent(UserLogin.this,
                            Registration.class);
                    startActivity(i);
                }
            });

            TextView textView = (TextView) findViewById(R.id.not_a_member);
            textView.setTextColor(getResources().getColor(R.color.black));

            // getFloatExtra yields 3 and getStringExtra yields null for extras the caller did not
            // supply.
            Intent intent = getIntent();
            if (intent != null) {
                mServiceRating = intent.getFloatExtra("ServiceRating", 3);
                mFoodRating = intent.getFloatExtra("FoodRating", 3);
                mAtmosphereRating = intent.getFloatExtra("AtmosphereRating", 3);
                mValueRating = intent.getFloatExtra("ValueRating", 3);
                mOverallRating = intent.getFloatExtra("OverallRating", 3);
                mReviewTitle = intent.getStringExtra("ReviewTitle");
                mReviewDescription = intent.getStringExtra("ReviewDescription");

                mServiceRatingNew = intent.getStringExtra("ServiceRatingNew");
                mFoodRatingNew = intent.getStringExtra("FoodRatingNew");
                mAtmosphereRatingNew = intent.getStringExtra("AtmosphereRatingNew");
                mValueRatingNew = intent.getStringExtra("ValueRatingNew");
                mOverallRatingNew = intent.getStringExtra("OverallRatingNew");
            }

            Utility.getGoogleAnalyticsTracker(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks, in order, for an empty email, an email that does not match Patterns.EMAIL_ADDRESS,
     * and an empty password; only the first failure shows a dialog, so error ends at 0 or 1. For
     * example, "user" with no at-sign and an empty password reports only the email format. With no
     * error and a network connection it sends the credentials through webService; otherwise it
     * shows a toast.
     */
    protected void validateLogin() {

        String user_email = user.getText().toString().trim();
        String user_pass = password.getText().toString().trim();
        int error = 0;

        if (user_email.length() == 0) {
            Utility.showOKOnlyDialog(this, Utility
                    .getResourcesString(this,
                            R.string.please_enter_your_email_address),
                    Utility.getResourcesString(this, R.string.alert));
            error++;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(user_email)
                .matches()) {

            Utility.showOKOnlyDialog(
                    this,
                    Utility.getResourcesString(this,
                            R.string.please_enter_a_valid_email_address),
                    Utility.getResourcesString(this, R.string.alert));
            error++;
        } else if (user_pass.length() == 0) {
            Utility.showOKOnlyDialog(this, Utility
                    .getResourcesString(this,
                            R.string.please_enter_your_password),
                    Utility.getResourcesString(this, R.string.alert));
            error++;
        }

        if (error == 0) {
            Log.d("Shifts", "Calling setupAdapter");
            if (session.haveNetworkConnection()) {


                // Email and password are read again, trimmed and passed through Uri.encode, so
                // characters such as & or = cannot split the query; a password "p&q" is sent as
                // "p%26q".
                String params = "";
                    params += "login=true";
                    // The device id joins Build.ID, Build.SERIAL and the IMEI with commas; every
                    // request built in this class uses the same format.
                    params += "&deviceId=" + Build.ID + "," + Build.SERIAL + ","
                            + session.getImei();
                    params += "&versionKey=" + getResources().getString(R.string.version_key);
                    params += "&email=" + Uri.encode(user.getText().toString().trim());
                    params += "&password=" + Uri.encode(password.getText().toString().trim());
                    new webService().execute(params);
            } else
                Toast.makeText(this,
                        "Please make sure that you are connected to an Active Internet connection!",
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tests the session flags in a fixed order and acts only on the first one present. That flag
     * is removed so it cannot trigger again, the target activity is started and this activity is
     * finished. If both go_to_cart and orderfood are set, Cart opens and orderfood stays stored.
     * The guest keys are removed at the end whichever branch ran.
     */
    protected void redirectUser() {

        Log.d("sess", session.toString());
        Intent intent;

        if (session.hasVal("go_to_cart")) {
            Log.d("sess", "crt");
            session.removeVal("go_to_cart");
            intent = new Intent(this, Cart.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (session.hasVal("saved_addresses_redirect")) {
            session.removeVal("saved_addresses_redirect");
            intent = new Intent(this, Saved_Addresses.class);
            // setFlags replaces the flags set by addFlags, so this intent carries only
            // FLAG_ACTIVITY_NEW_TASK; the same holds for every addFlags(...).setFlags(...) chain
            // below.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (session.hasVal("MoreInfo")) {
            session.removeVal("MoreInfo");
            intent = new Intent(this, Moreinfo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes the stored restaurant alias as linkAlias so Moreinfo reopens the restaurant
            // the user was viewing.
            intent.putExtra("linkAlias", session.getStrVal("view_restaurant_alias"));
            startActivity(intent);
            finish();
        } else if (session.hasVal("go_to_checkout")) {
            Log.d("sess", "crt");
            session.removeVal("go_to_checkout");
            Intent i = new Intent(this, CheckOut.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (session.hasVal("saved_addresses_redirect")) {
            session.removeVal("saved_addresses_redirect");
            intent = new Intent(this, Saved_Addresses.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (session.hasVal("available_shifts")) {
            Log.d("sess", "shft");
            session.removeVal("available_shifts");
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (session.hasVal("goto_write_a_review")) {
            Log.d("goto_write_a_review", "goto_write_a_review");
            session.removeVal("goto_write_a_review");
            // Sends the review draft taken from the launching intent in onCreate, with the same
            // extra keys, so the form can be refilled.
            intent = new Intent(this, WriteReviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ServiceRating", mServiceRating);
            intent.putExtra("FoodRating", mFoodRating);
            intent.putExtra("AtmosphereRating", mAtmosphereRating);
            intent.putExtra("ValueRating", mValueRating);
            intent.putExtra("OverallRating", mOverallRating);
            intent.putExtra("ReviewTitle", mReviewTitle);
            intent.putExtra("ReviewDescription", mReviewDescription);

            intent.putExtra("ServiceRatingNew", mServiceRatingNew);
            intent.putExtra("FoodRatingNew", mFoodRatingNew);
            intent.putExtra("AtmosphereRatingNew", mAtmosphereRatingNew);
            intent.putExtra("ValueRatingNew", mValueRatingNew);
            intent.putExtra("OverallRatingNew", mOverallRatingNew);
            startActivity(intent);
            finish();
        } else if (session.hasVal("orderfood")) {
            Log.d("sess", "ofd");
            session.removeVal("orderfood");
            intent = new Intent(this, OrderFood.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
        } else if (session.hasVal("book_a_table")) {
            Log.d("sess", "book");
            session.removeVal("book_a_table");
            Intent i = new Intent(this, BookaTable.class);
            finish();
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
        // Clears the guest markers after the branch above, so the user is no longer treated as a
        // guest.
        session.removeVal("IsLoggedInAsGuest");
        session.removeVal("inGuestSession");
    }

    /**
     * Written by SampleRequestListener on the thread that delivers the Graph reply and read again
     * inside its UI-thread runnable.
     */
    static String strFbEmail, strFbId, strFbLName, strFbFName;

    /**
     * Receives Facebook login results from SessionEvents. On success it requests the "me" profile
     * through mAsyncRunner and posts the loader and a toast to the UI thread; on failure it shows
     * a toast and ignores the error text.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        @Override
        public void onAuthSucceed() {
            Utility.printLog("inside sample Auth Listener", "inside sample Auth Listener");
            mAsyncRunner.request("me", new SampleRequestListener());
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utility.showEatzCustomLoader(UserLogin.this);
                    Utility.showToastMessage(UserLogin.this,
                            "Please wait Connecting to FaceBook..");

                }
            });

        }

        @Override
        public void onAuthFail(String error) {
            Toast.makeText(getApplicationContext(), "Login Failed:",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handles the Graph "me" reply: it hides the loader, copies the name, id and email into the
     * static fields and preferences, then on the UI thread starts FbLoginTask1 with those values
     * and the Facebook access token.
     */
    public class SampleRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(final String response) {
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The loader is hidden before parsing, so it is cleared even when the
                        // parse throws.
                        Utility.hideEatzCustomLoader(UserLogin.this);
                    }
                });

                // optString returns an empty string for missing keys, so an absent email becomes
                // "" rather than null.
                JSONObject json = Util.parseJson(response);

                strFbFName = json.optString("first_name");
                strFbLName = json.optString("last_name");
                strFbId = json.optString("id");
                strFbEmail = json.optString("email");

                System.out.println(json);

                strFBFirstName = strFbFName;
                pref.setUserName1(strFBFirstName);
                pref.setUserFirstName(strFBFirstName);
                strFBLastName = strFbLName;
                pref.setUserLastName(strFBLastName);
                strFBEmailId = strFbEmail;
                pref.setUserEmail1(strFBEmailId);
                pref.setUserAddress1("");

                // AsyncTask.execute and the toast both need the main thread, hence the
                // runOnUiThread around the request.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (session.haveNetworkConnection()) {

                            String params = "";
                            params += "deviceId=" + Build.ID + ","
                                    + Build.SERIAL + "," + session.getImei();
                            // The provider value tells the server which network issued the uid and
                            // token that follow.
                            params += "&provider=" + "Facebook";
                            params += "&firstName=" + strFBFirstName;
                            params += "&lastName=" + strFBLastName;
                            params += "&uid=" + strFbId;
                            params += "&token="
                                    + mFacebook.getAccessToken();
                            params += "&email=" + strFbEmail;

                            new FbLoginTask1(UserLogin.this).execute(params);
                            Utility.printLog("SampleRequestListener",
                                    "SampleRequestListener");
                        } else {
                            Toast.makeText(
                                    UserLogin.this,
                                    "Please make sure that you are connected to an Active Internet connection!",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example",
                        "Facebook Error: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * For sidn, a guest whose stored userid is not "na" goes to SlidemenuActivity with FROM_TAG
     * set to "MyOrders", as in onBackPressed; anyone else goes back. For forgot, the email field
     * must not be empty before ForgotPasswordApi runs.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sidn:
                if (session.isLoggedInAsGuest()
                        && !session.getStrVal("userid").equalsIgnoreCase("na")) {
                    Constants.FROM_TAG="MyOrders";
                    Intent slideMenuIntent=new Intent(this, SlidemenuActivity.class);
                    startActivity(slideMenuIntent);
                }else {
                    super.onBackPressed();
                }
                break;

            case R.id.forgot:

                // This text is not trimmed, so a single space passes the length check and is sent
                // as the email.
                String user_email = user.getText().toString();
                if (user_email.length() == 0) {
                    Utility.showOKOnlyDialog(
                            this,
                            Utility.getResourcesString(
                                    this,
                                    R.string.please_enter_your_registered_email_and_click_on_forgot_password),
                            Utility.getResourcesString(this, R.string.alert));
                    break;

                } else {
                    String params = "";
                    params += "deviceId=" + Build.ID + ","
                            + Build.SERIAL + "," + session.getImei();
                    params += "&email=" + user.getText().toString();
                    new ForgotPasswordApi().execute(params);
                }
                break;
        }

    }


    /**
     * Builds a new full-screen OTP dialog on every call. The footer and the submit button both
     * call verifyOTPCode, resend starts GenerateSignupOTP_API with mUserIdLogin, and the back text
     * dismisses the dialog. The argument decides whether the resend-success row is shown.
     */
    private void showOTPVerifyDialog(boolean isResendOtpSuccess) {

        OTPDialog = new Dialog(UserLogin.this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        OTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        OTPDialog.setCancelable(true);
        OTPDialog.setCanceledOnTouchOutside(true);

        OTPDialog.setContentView(R.layout.dialog_otp_verify_for_signup);
        Button btnSubmit = (Button) OTPDialog
                .findViewById(R.id.btn_view_details);
        edt_otp = (EditText) OTPDialog.findViewById(R.id.edt_first_name);
        edt_otp.setHintTextColor(getResources().getColor(R.color.black));
        TextView textView_back = (TextView) OTPDialog
                .findViewById(R.id.cash_confirm);
        Button button_resend = (Button) OTPDialog
                .findViewById(R.id.resend_otp);
        TextView sitback = (TextView) OTPDialog
                .findViewById(R.id.sitback);
        sitback.setTextColor(getResources().getColor(R.color.black));

        // Shows the mobile number stored in the session so the user knows where the SMS went.
        sitback.setText(
                "To proceed with your registration, please enter the One-Time Password recieved via SMS on your registered mobile phone(" + session.getStrVal("mobile")
                        + ") and click on continue."
        );

        Spannable word = new SpannableString(
                "If you did not recieve OTP via SMS or your SMS-OTP has expired, please click here " + " to get new OTP to your mobile phone via SMS");
        // The span end is exclusive, so characters 70 through 80, eleven in all, are coloured red.
        word.setSpan(new ForegroundColorSpan(Color.RED), 70, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_resend.setText(word);

        mLl_resend_success_status = (LinearLayout) OTPDialog.findViewById(R.id.resend_success_status);
        mLl_resend_failure_status = (LinearLayout) OTPDialog.findViewById(R.id.resend_failure_status);

        // When false, only the success row is hidden; the failure row keeps the visibility the
        // layout gives it.
        if (isResendOtpSuccess) {
            mLl_resend_success_status.setVisibility(View.VISIBLE);
            mLl_resend_failure_status.setVisibility(View.GONE);
        } else
            mLl_resend_success_status.setVisibility(View.GONE);

        LinearLayout linearLayout_footer = (LinearLayout) OTPDialog.findViewById(R.id.footer);
        linearLayout_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOTPCode();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOTPCode();
            }
        });

        button_resend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (session.haveNetworkConnection()) {
                    String params = "";
                    params += "deviceId=" + Build.ID + "," + Build.SERIAL + ","
                            + session.getImei();
                    params += "&userId=" + mUserIdLogin;

                    new GenerateSignupOTP_API().execute(params);
                } else
                    Utility.showCustomDialogNetworkCheck(UserLogin.this, session);
            }
        });


        textView_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OTPDialog.dismiss();
            }
        });
        OTPDialog.show();
    }

    /**
     * Sends the trimmed OTP together with mUserIdLogin to VerifyOtpAPI when the field is not empty
     * and the network is up; an empty field shows an alert, and a missing network shows the
     * network dialog.
     */
    private void verifyOTPCode() {
        if (edt_otp.getText().toString().trim().length() > 0) {

            if (session.haveNetworkConnection()) {

                String params = "";

                params += "deviceId=" + Build.ID + "," + Build.SERIAL + ","
                        + session.getImei();
                params += "&userId=" + mUserIdLogin;
                params += "&otpValue=" + edt_otp.getText().toString().trim();

                new VerifyOtpAPI().execute(params);
            } else
                Utility.showCustomDialogNetworkCheck(UserLogin.this, session);

        } else
            Utility.showOKOnlyDialog(UserLogin.this, "Please Enter OTP", "Alert");

    }

    /**
     * Asks the Facebook Graph API for the current user's id, name, link, email, gender and
     * location. In the callback, username falls back to the email and mobile falls back to "na"
     * before the object goes to createLoginSession. If email is also missing, getString throws,
     * the exception is printed and the object is stored without a username.
     */
    public void getUserDetails(AccessToken access_token) {
        GraphRequest request = GraphRequest.newMeRequest(access_token,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.e("Fb result", "FB User: " + object.toString());
                        try {
                            if (!object.has("username"))
                                object.put("username", object.getString("email"));

                            if (!object.has("mobile"))
                                object.put("mobile", "na");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        session.createLoginSession(object);

                        if (session.isLoggedIn())
                            redirectUser();
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,gender,location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Sends the Facebook identity to the social login endpoint. When the reply contains a "user"
     * object, that object becomes the login session and redirectUser runs.
     */
    class FbLoginTask1 extends AsyncTask<String, Integer, String> {
        Context con;

        public FbLoginTask1(Context context) {

            con = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs postData on the background thread; its result reaches onPostExecute on the UI
            // thread.
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute already runs on the UI thread, so runOnUiThread executes this runnable
            // at once.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utility.showEatzCustomLoader(UserLogin.this);

                }
            });

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utility.hideEatzCustomLoader(UserLogin.this);

                }
            });
            // postData returns "{\"result\":\"failed\"}" when the request throws; that text has
            // neither "error" nor "user", so no message appears and only the loader is hidden.
            if (result == null || result.length() == 0) {
                Utility.showToastMessage(con,
                        "Sorry, something went wrong.Please try again");

            } else {
                try {

                    final JSONObject jObject = new JSONObject(result);

                    Log.e("Response : ", result);
                    // An "error" key gives a generic toast; the server's errorMessage goes only to
                    // standard output.
                    if (jObject.has("error")) {

                        Utility.showToastMessage(con,
                                "Sorry, something went wrong.Please try again");

                        System.out.println(jObject
                                .optString("errorMessage"));
                    } else {

                        // Copies id, name, email and phone from the server's user object; name is
                        // used both as username and as name.
                        if (jObject.has("user")) {

                            JSONObject jsonObject_user = jObject
                                    .getJSONObject("user");

                            strUserId = jsonObject_user.optString("id");
                            strUserName = jsonObject_user.optString("name");
                            strEmailId = jsonObject_user.optString("email");
                            strUserPhone = jsonObject_user.optString("phone");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("username", strUserName);
                            jsonObject.put("name", strUserName);
                            jsonObject.put("email", strEmailId);
                            jsonObject.put("mobile", strUserPhone);
                            jsonObject.put("userid", strUserId);

                            Utility.showToastMessage(UserLogin.this,
                                    "Welcome " + jsonObject_user.optString("name"));

                            session.createLoginSession(jsonObject);

                            if (session.isLoggedIn())
                                redirectUser();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Builds the URL from the base in url_authentication at index config_build_type, then the
         * googleplus_login path, "?" and the query. The connect timeout is 2 * 60 * 1000 = 120000
         * ms. On any exception the default failure JSON is returned, and a dialog is posted if the
         * message mentions SocketTimeoutException.
         */
        public String postData(String data) {

            String response = "{\"result\":\"failed\"}";

            try {

                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                String url_data = getString(R.string.googleplus_login)
                        + "?";

                url_data += data;
                Utility.printLog("Data URL",
                        url[getResources()
                                .getInteger(R.integer.config_build_type)]
                                + getString(R.string.googleplus_login));
                HttpRequest request = HttpRequest.get(
                        url[getResources().getInteger(
                                R.integer.config_build_type)] + url_data).header(
                        "X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header(
                        "APP_TYPE", "ANDAPP").header("APP_VERSION",
                        "2.0.8");
                request.connectTimeout(2 * 60 * 1000);
                response = request.body();

            } catch (Exception e) {
                e.printStackTrace();

                UserLogin.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (e.getMessage().contains(
                                "SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(UserLogin.this,
                                    Constants.ConnectionTimeOut,
                                    "Information");
                        }
                    }
                });

            }

            return response;
        }
    }

    /**
     * Same flow as FbLoginTask1, started from the Google profile fetch with provider set to
     * Google; it uses the same endpoint, headers and reply handling.
     */
    class GpLoginTask1 extends AsyncTask<String, Integer, String> {
        Context con;

        public GpLoginTask1(Context context) {

            con = context;
        }

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utility.showEatzCustomLoader(UserLogin.this);

                }
            });

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utility.hideEatzCustomLoader(UserLogin.this);

                }
            });
            if (result == null || result.length() == 0) {
                Utility.showToastMessage(con,
                        "Sorry, something went wrong.Please try again");

            } else {
                try {

                    final JSONObject jObject = new JSONObject(result);

                    Log.e("Response : ", result);

                    if (jObject.has("error")) {

                        Utility.showToastMessage(con,
                                "Sorry, something went wrong.Please try again");

                        System.out.println(jObject
                                .optString("errorMessage"));
                    } else {

                        if (jObject.has("user")) {

                            JSONObject jsonObject_user = jObject
                                    .getJSONObject("user");

                            strUserId = jsonObject_user.optString("id");
                            strUserName = jsonObject_user.optString("name");
                            strEmailId = jsonObject_user.optString("email");
                            strUserPhone = jsonObject_user.optString("phone");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("username", strUserName);
                            jsonObject.put("name", strUserName);
                            jsonObject.put("email", strEmailId);
                            jsonObject.put("mobile", strUserPhone);
                            jsonObject.put("userid", strUserId);

                            Utility.showToastMessage(UserLogin.this,
                                    "Welcome " + jsonObject_user.optString("name"));

                            session.createLoginSession(jsonObject);

                            if (session.isLoggedIn())
                                redirectUser();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        public String postData(String data) {

            String response = "{\"result\":\"failed\"}";

            try {

                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                String url_data = getString(R.string.googleplus_login)
                        + "?";

                url_data += data;
                Utility.printLog("Data URL",
                        url[getResources()
                                .getInteger(R.integer.config_build_type)]
                                + getString(R.string.googleplus_login));
                HttpRequest request = HttpRequest.get(
                        url[getResources().getInteger(
                                R.integer.config_build_type)] + url_data).header(
                        "X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header(
                        "APP_TYPE", "ANDAPP").header("APP_VERSION",
                        "2.0.8");
                request.connectTimeout(2 * 60 * 1000);
                response = request.body();

            } catch (Exception e) {
                e.printStackTrace();

                UserLogin.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (e.getMessage().contains(
                                "SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(UserLogin.this,
                                    Constants.ConnectionTimeOut,
                                    "Information");
                        }
                    }
                });
            }

            return response;
        }
    }

    /**
     * callbackManager and mGoogleApiClient are created in onCreate; mAsyncRunner and mLoginButton
     * are set up there after the Facebook session is restored.
     */
    CallbackManager callbackManager;
    GoogleApiClient mGoogleApiClient;
    private AsyncFacebookRunner mAsyncRunner;
    private LoginButton mLoginButton;
    TextView siddn;
    /**
     * Holds "fb" or "gmail" and decides in onActivityResult whether a result goes to the Google
     * branch or to mFacebook.authorizeCallback.
     */
    private String social_status = "fb";

    /**
     * The toolbar home item finishes this activity; the event is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void details(detailsDO details) {
        if (details == null)
            this.finish();
    }

    /**
     * Request code for the account picker; onActivityResult also accepts 0 on the Google branch.
     */
    static final int PICK_ACCOUNT_REQUEST = 1;

    /**
     * The "oauth2:" prefix followed by a scope URL is the scope form GoogleAuthUtil.getToken
     * takes; only the profile scope is requested.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private String accountName;
    /**
     * Raw JSON of the last successful userinfo reply; it stays "No_data" until one arrives.
     */
    public String GOOGLE_USER_DATA = "No_data";
    int RC_SIGN_IN = 111;

    /**
     * Opens the account chooser limited to "com.google" accounts, with alwaysPromptForAccount set
     * so the chooser shows even when there is one account. The choice returns to onActivityResult
     * with PICK_ACCOUNT_REQUEST, and a device without a picker activity gets a toast.
     */
    public void syncGoogleAccount() {
        // Start account picker

        if (session.haveNetworkConnection()) {

            Intent googlePicker = AccountPicker.newChooseAccountIntent(null,
                    null, new String[]{"com.google"}, true, null, null, null,
                    null);
            try {
                startActivityForResult(googlePicker, PICK_ACCOUNT_REQUEST);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You haven't installed google+ on your device", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(this, "No Network Service!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles Google results only when social_status is "gmail" and the request code is 1 or 0.
     * mRequestCode in AbstractGetNameTask is never assigned, so recovery intents are started with
     * 0, which is why 0 is accepted here. Any other result goes to the Facebook client.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (social_status.equalsIgnoreCase("gmail")
                && (requestCode == PICK_ACCOUNT_REQUEST || requestCode == 0)) {
            if (resultCode == RESULT_OK && data != null
                    && data.getExtras() != null) {
                accountName = data
                        .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                System.out.println("name here" + accountName);
                if (TextUtils.isEmpty(accountName) && accountName == null) {
                    Toast.makeText(this, "No Google Account Sync!", Toast.LENGTH_SHORT).show();
                } else {
                    // getTask wraps the chosen account name and SCOPE in a GetNameInForeground
                    // task, which fetches the token and profile in the background.
                    getTask(this, accountName, SCOPE).execute();
                }
            }
        } else {
            mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * Gets the OAuth token on the background thread. A recoverable error starts Google's recovery
     * intent, a Play services error is ignored and a fatal error is only logged; every one of
     * these cases returns null.
     */
    public class GetNameInForeground extends AbstractGetNameTask {

        public GetNameInForeground(Context activity, String email, String scope) {
            super(activity, email, scope);
        }

        @Override
        protected String fetchToken() throws IOException {
            try {
                return GoogleAuthUtil.getToken(mActivity, mEmail, mScope,
                        new Bundle());
            } catch (GooglePlayServicesAvailabilityException playEx) {

            } catch (UserRecoverableAuthException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(),
                        mRequestCode);
                System.out
                        .println("userRecoverableException "
                                + userRecoverableException);
            } catch (GoogleAuthException fatalException) {
                onError("Unrecoverable error " + fatalException.getMessage(),
                        fatalException);
            }
            return null;
        }

    }

    /**
     * Returns the concrete task type used for the Google profile fetch.
     */
    private AbstractGetNameTask getTask(Context con, String email, String scope) {

        return new GetNameInForeground(con, email, scope);
    }

    /**
     * Shows the loader before running, fetches the token and profile in doInBackground, and hides
     * the loader afterwards unless the activity is finishing. IOException and JSONException from
     * the fetch are passed to onError and do not reach the caller.
     */
    public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {

        private static final String TAG = "TokenInfoTask";
        protected Context mActivity;
        protected String mScope;
        protected String mEmail;
        protected int mRequestCode;
        /**
         * strUname takes given_name and strFname takes family_name; they are sent as firstName and
         * lastName, and each stays null when the profile lacks that key.
         */
        String strUid, strUname, strFname;

        protected AbstractGetNameTask(Context activity, String email,
                                      String scope) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = email;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                fetchNameFromProfileServer();
            } catch (IOException ex) {
                onError("Following Error occured, please try again. "
                        + ex.getMessage(), ex);
            } catch (JSONException e) {
                onError("Bad response: " + e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void z) {
            super.onPostExecute(z);
            if (!((Activity) mActivity).isFinishing())
                Utility.hideEatzCustomLoader(mActivity);
        }

        /**
         * Only logs, and only when an exception is given; calls with a null exception leave no
         * trace.
         */
        protected void onError(String msg, Exception e) {

            if (e != null) {
                Log.e(TAG, "Exception: ", e);
            }

        }

        /**
         * Gets an authentication token for the account, or null if none
         * could be obtained.
         */
        protected abstract String fetchToken() throws IOException;

        /**
         * Fetches the user's profile from the user info server with an access
         * token from Google Play services and logs the user in with it.
         *
         * @throws IOException                   if communication with user info server failed.
         * @throws org.json.JSONException        if the response from the server is malformed.
         */
        private void fetchNameFromProfileServer() throws IOException,
                JSONException {
            // Gets the token, calls the Google userinfo endpoint and acts on the status code. On
            // 200 it stores the picked email, reads id, given_name and family_name from the
            // profile and starts GpLoginTask1. On 401 it invalidates the token; any other code
            // goes to onError.
            String token = fetchToken();

            URL url = new URL(

                    "https://www.googleapis.com/oauth2/v1/userinfo?access_token="
                            + token);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int sc = con.getResponseCode();

            if (sc == 200) {

                InputStream is = con.getInputStream();
                GOOGLE_USER_DATA = readResponse(is);

                is.close();

                System.out.println("Email " + mEmail);
                // The email comes from the account chosen in the picker, not from the profile
                // reply.
                strEmailId = mEmail;
                pref.setUserEmail1(strEmailId);

                JSONObject profileData = new JSONObject(GOOGLE_USER_DATA);
                System.out.println("profileData " + profileData.toString());
                if (profileData.has("id")) {
                    strUid = profileData.getString("id");
                    System.out.println(strUid);
                }

                if (profileData.has("given_name")) {
                    strUname = profileData.getString("given_name");
                    System.out.println(strUname);
                }

                if (profileData.has("family_name")) {
                    strFname = profileData.getString("family_name");
                    System.out.println(strFname);
                }

                if (session.haveNetworkConnection()) {

                    String params = "";
                    params += "deviceId=" + Build.ID + ","
                            + Build.SERIAL + "," + session.getImei();
                    params += "&provider=" + "Google";
                    params += "&firstName=" + strUname;
                    params += "&lastName=" + strFname;
                    params += "&uid=" + strUid;
                    params += "&token=" + token;
                    params += "&email=" + mEmail;

                    new GpLoginTask1((Activity) mActivity).execute(params);
                } else {

                    Utility.showEatzCustomLoader(mActivity);
                }

            } else if (sc == 401) {
                // Removing the cached token makes the next getToken call fetch a fresh one instead
                // of returning the one the server just refused.
                GoogleAuthUtil.invalidateToken(mActivity, token);
                onError("Server auth error, please try again.", null);
            } else {
                onError("Server returned the following error code: " + sc, null);
            }

        }

        /**
         * Copies the stream in 2048-byte chunks until read returns -1 and decodes the bytes as
         * UTF-8; a 5000-byte body read in full chunks takes 2048, 2048 and then 904 bytes.
         */
        private String readResponse(InputStream is) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[2048];
            int len = 0;
            while ((len = is.read(data, 0, data.length)) >= 0) {
                bos.write(data, 0, len);
            }
            return new String(bos.toByteArray(), "UTF-8");
        }

    }

    /**
     * Same rule as the sidn click: a guest with a stored userid other than "na" is sent to
     * SlidemenuActivity with FROM_TAG "MyOrders" instead of going back.
     */
    @Override
    public void onBackPressed() {

        if (session.isLoggedInAsGuest()
                && !session.getStrVal("userid").equalsIgnoreCase("na")) {
            Constants.FROM_TAG="MyOrders";
            Intent slideMenuIntent=new Intent(this, SlidemenuActivity.class);
            startActivity(slideMenuIntent);
            Utility.printLog("inside Onbackpressed", "MyOrders");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requests a password reset for the typed email. A "response" object with error 0 or 3 shows
     * its message with HTML removed, and a top-level error of 1 joins the "message" array into one
     * alert. The default failure JSON matches neither branch, so nothing is shown.
     */
    private class ForgotPasswordApi extends
            AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            Utility.showEatzCustomLoader(UserLogin.this);


        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);

            try {
                JSONObject result_obj = new JSONObject(result);
                if (result_obj.has("response")) {
                    JSONObject resp = result_obj.getJSONObject("response");
                    int res_error_code = resp.getInt("error");

                    if ((res_error_code == 0) || (res_error_code == 3)) {

                        String stripHtml = Html.fromHtml(
                                resp.getString("message")).toString();

                        Utility.showOKOnlyDialog(UserLogin.this, stripHtml,
                                "Alert");

                    }
                } else if (result_obj.has("error")) {
                    if (result_obj.getInt("error") == 1) {
                        if (result_obj.has("message")) {
                            JSONArray jsonArray = result_obj
                                    .getJSONArray("message");
                            String msg = "";

                            // Each entry is followed by a space, so ["Email","not found"] becomes
                            // "Email not found ".
                            for (int i = 0; i < jsonArray.length(); i++)
                                msg += jsonArray.get(i).toString() + " ";

                            Utility.showOKOnlyDialog(UserLogin.this, msg,
                                    "Alert");
                        }
                    }
                }

                Utility.hideEatzCustomLoader(UserLogin.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Same URL building as the other tasks with the forgot_password path; no connect timeout
         * is set here, and any exception leaves the default failure JSON.
         */
        public String postData(String data) {

            String response = "{\"result\":\"failed\"}";

            try {

                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                String url_data = getString(R.string.forgot_password) + "?";

                url_data += data;
                Utility.printLog("Data URL", url_data);

                HttpRequest request = HttpRequest.get(
                        url[getResources().getInteger(
                                R.integer.config_build_type)] + url_data).header(
                        "X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header(
                        "APP_TYPE", "ANDAPP").header("APP_VERSION",
                        "2.0.8");

                response = request.body();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Sends the email login and acts on response.error. Code 0 builds the session from the user
     * object and redirects, code 2 opens the OTP dialog, and any other code shows the server's
     * message. A top-level error of 1 also shows the message. The loader is hidden after the try,
     * so it clears on every path.
     */
    private class webService extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            Utility.showEatzCustomLoader(UserLogin.this);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);
            try {
                JSONObject result_obj = new JSONObject(result);
                if (result_obj.has("response")) {
                    JSONObject resp = result_obj.getJSONObject("response");
                    int res = resp.getInt("error");
                    if (res == 0) {
                        if (resp.getInt("error") == 0) {
                            // The server's phone goes in as mobile and the user level is fixed at
                            // "1".
                            JSONObject user_res = resp.getJSONObject("user");
                            JSONObject userdetails = new JSONObject();
                            userdetails.put("username",
                                    user_res.getString("email"));
                            userdetails.put("email",
                                    user_res.getString("email"));
                            userdetails.put("name", user_res.getString("name"));
                            userdetails.put("mobile",
                                    user_res.getString("phone"));
                            userdetails.put("profile_photo", user_res
                                    .getString("profile_photo"));
                            userdetails.put("userlevel", "1");
                            session.createLoginSession(userdetails);

                            // The numeric id is stored as a string under userid, so 42 becomes
                            // "42"; onClick and onBackPressed compare this value with "na".
                            session.storeVal("userid", String.valueOf(user_res
                                    .getInt("id")));


                            redirectUser();
                            Utility.showToastMessage(UserLogin.this,
                                    "Welcome " + user_res.getString("name"));

                        }
                    } else if (res == 2) {

                        // optInt gives 0 when user_id is missing; the value is later sent with the
                        // resend and verify requests.
                        mUserIdLogin = resp.optInt("user_id");

                        showOTPVerifyDialog(false);

                    } else {

                        Utility.showOKOnlyDialog(UserLogin.this,
                                resp.getString("message"), "Alert");
                    }
                } else if (result_obj.has("error")) {
                    if (result_obj.optInt("error") == 1) {

                        Utility.showOKOnlyDialog(UserLogin.this,
                                result_obj.getString("message"), "Alert");

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utility.hideEatzCustomLoader(UserLogin.this);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * The log line prints only the base URL and path, not the query with the email and
         * password.
         */
        public String postData(String data) {

            String response = "{\"result\":\"failed\"}";

            try {

                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                String url_data = getString(R.string.login) + "?";

                url_data += data;
                Utility.printLog("Data URL", url[getResources().getInteger(
                        R.integer.config_build_type)]
                        + getString(R.string.login));
                HttpRequest request = HttpRequest.get(url[getResources()
                        .getInteger(R.integer.config_build_type)]
                        + url_data).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP").header("APP_VERSION",
                                "2.0.8");

                response = request.body();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

    }

    /**
     * Asks the server to send a new OTP for mUserIdLogin. A "response" of "success", in any case,
     * requests READ_SMS if it is not yet granted, then replaces the open dialog with a new one
     * that shows the success row. A reply with only "message" shows that text.
     */
    private class GenerateSignupOTP_API extends
            AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            Utility.showEatzCustomLoader(UserLogin.this);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);
            try {
                JSONObject result_obj = new JSONObject(result);
                if (result_obj.has("response")) {

                    String respMsg = result_obj.getString("response");

                    if (respMsg != null) {
                        if (respMsg.equalsIgnoreCase("success")) {

					    /*Request User to grant SMS read permission*/
                            if(ContextCompat.checkSelfPermission(UserLogin.this,
                                    Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED){
                                // Both branches make the same permission request; the rationale
                                // check changes nothing here.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(UserLogin.this,
                                        Manifest.permission.READ_SMS)) {

                                    ActivityCompat.requestPermissions(UserLogin.this,
                                            new String[]{Manifest.permission.READ_SMS},
                                            MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS);
                                } else {
                                    // No explanation needed, we can request the permission.

                                    ActivityCompat.requestPermissions(UserLogin.this,
                                            new String[]{Manifest.permission.READ_SMS},
                                            MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS);
                                }
                            }

                            isResendOtpSuccess = true;
                            if (OTPDialog != null && OTPDialog.isShowing()) {
                                OTPDialog.dismiss();
                            }
                            showOTPVerifyDialog(isResendOtpSuccess);
                        }
                    }

                } else if (result_obj.has("message")) {
                    String msg = result_obj.getString("message");

                    Utility.showOKOnlyDialog(UserLogin.this, msg, "Alert");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utility.hideEatzCustomLoader(UserLogin.this);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Uses the generate_order_otp_for_signup path with a 120000 ms connect timeout; a timeout
         * message posts the connection dialog, and the default failure JSON is returned.
         */
        public String postData(String data) {

            String response = "{\"result\":\"failed\"}";

            try {

                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                String url_data = getString(R.string.generate_order_otp_for_signup) + "?";

                url_data += data;
                Utility.printLog("Data URL",
                        url[getResources()
                                .getInteger(R.integer.config_build_type)]
                                + url_data);
                HttpRequest request = HttpRequest.get(
                        url[getResources().getInteger(
                                R.integer.config_build_type)] + url_data).header(
                        "X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header(
                        "APP_TYPE", "ANDAPP").header("APP_VERSION",
                        "2.0.8");
                request.connectTimeout(2 * 60 * 1000);

                response = request.body();

            } catch (Exception e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(UserLogin.this,
                                    Constants.ConnectionTimeOut,
                                    "Information");
                        }

                    }
                });
            }

            return response;
        }

    }

    /**
     * Checks the typed OTP. A "success" message finishes the activity and, when a user object
     * comes back, creates the session and redirects. Any other message clears the field and shows
     * the failure row. A reply without "response" changes nothing on screen.
     */
    private class VerifyOtpAPI extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            Utility.showEatzCustomLoader(UserLogin.this);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);

            try {
                JSONObject result_obj = new JSONObject(result);
                if (result_obj.has("response")) {

                    JSONObject respObj = result_obj
                            .getJSONObject("response");

                    String message = respObj
                            .getString("message");
                    if (message != null
                            && message.equalsIgnoreCase("success")) {

                        // finish only schedules the activity's end, so the rest of this method
                        // still runs.
                        UserLogin.this.finish();
                        OTPDialog.dismiss();

                        if (respObj.has("user")) {
                            JSONObject jsonObject_user = respObj
                                    .getJSONObject("user");

                            JSONObject userdetails = new JSONObject();
                            userdetails.put("username",jsonObject_user.optString("email"));
                            userdetails.put("email",jsonObject_user.optString("email"));
                            userdetails.put("name", jsonObject_user.optString("name"));
                            userdetails.put("mobile",jsonObject_user.optString("phone"));
                            // Here userid is stored as the integer from optInt, 0 when the id is
                            // missing.
                            userdetails.put("userid",jsonObject_user.optInt("id"));
                            userdetails.put("profile_photo", jsonObject_user.optString("profile_photo"));
                            userdetails.put("userlevel", "1");

                            session.createLoginSession(userdetails);

                            session.storeVal(
                                    "userid",
                                    session.getStrVal("userid"));

                            if (session.isLoggedIn()) {
                                Utility.showToastMessage(UserLogin.this,
                                        "Welcome " + jsonObject_user.optString("name"));
                                redirectUser();

                                // Finishes the static instance as well, which is this activity
                                // unless a newer one has been created.
                                if (mActivityObject != null)
                                    mActivityObject.finish();
                            }

                        }

                        mLl_resend_failure_status.setVisibility(View.GONE);

                    } else {
                        // Clears the field so the user can type the code again, and swaps the
                        // success row for the failure row.
                        edt_otp.setText("");
                        mLl_resend_failure_status.setVisibility(View.VISIBLE);
                        mLl_resend_success_status.setVisibility(View.GONE);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utility.hideEatzCustomLoader(UserLogin.this);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Uses the verify_otp_for_signup path with a 120000 ms connect timeout and the same
         * timeout dialog. Only the base URL and path are logged.
         */
        public String postData(String data) {

            String response = "{\"result\":\"failed\"}";

            try {

                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                String url_data = getString(R.string.verify_otp_for_signup) + "?";

                url_data += data;
                Utility.printLog("Data URL",
                        url[getResources()
                                .getInteger(R.integer.config_build_type)]
                                + getString(R.string.verify_otp_for_signup));
                HttpRequest request = HttpRequest.get(
                        url[getResources().getInteger(
                                R.integer.config_build_type)] + url_data).header(
                        "X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header(
                        "APP_TYPE", "ANDAPP").header("APP_VERSION",
                        "2.0.8");
                request.connectTimeout(2 * 60 * 1000);

                response = request.body();

            } catch (Exception e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(UserLogin.this,
                                    Constants.ConnectionTimeOut,
                                    "Information");
                        }

                    }
                });
            }

            return response;
        }

    }
}
