/*
 * Runs the sign-up screen. It checks the form fields in order, sends them as a GET query to the
 * signup endpoint, and on a zero error code opens a full-screen OTP dialog. From that dialog the
 * typed code goes to the verify endpoint, and a resend button asks the OTP generation endpoint for
 * a fresh code; that rebuilds the dialog with a success banner. A successful verification builds a
 * login session from the returned user object and routes the user by one-shot session flags. The
 * three AsyncTask classes share one pattern: show the loader, fetch a body off the UI thread,
 * parse it as JSON, then hide the loader. The user id stored from the signup reply is what both
 * OTP calls send back.
 */
package com.pelralin.eatz.android.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.BookaTable;
import com.pelralin.eatz.android.Cart;
import com.pelralin.eatz.android.CheckOut;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.OrderFood;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.Saved_Addresses;
import com.pelralin.eatz.android.slidemenu.WriteReviewActivity;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form activity that also owns the OTP dialog and the three network tasks started
 * from it.
 */
public class Registration extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds the network check, device IMEI, stored key/value flags and the login session used by
	 * every request and redirect.
	 */
	SessionManager session;
	CheckBox agree;
	/**
	 * Form inputs read both by validation and again when the request query is built.
	 */
	EditText user, password, phone, name;
	TextView sin;
	/**
	 * Request code passed to requestPermissions when READ_SMS is missing after a resend.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS = 123;
	/**
	 * Bound anew each time showOTPVerifyDialog inflates the dialog, so it always points at the
	 * field in the dialog most recently built.
	 */
	private EditText edt_otp;
	private Dialog OTPDialog;
	/**
	 * The success and failure banners of the current OTP dialog, toggled by the resend and verify
	 * results.
	 */
	private LinearLayout mLl_resend_success_status;
	private LinearLayout mLl_resend_failure_status;
	/**
	 * Set to false after signup and to true after a successful resend; it selects which banner the
	 * next dialog shows.
	 */
	private boolean isResendOtpSuccess=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be looked up after setContentView, or findViewById returns null.
		setContentView(R.layout.activity_registration);

		sin = (TextView) findViewById(R.id.back);
		sin.setOnClickListener(this);
		// The custom font is loaded from assets and applied only to the back link.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/PATRICKHAND_REGULAR.TTF");
		sin.setTypeface(font);

		session = new SessionManager(this);

		user = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		phone = (EditText) findViewById(R.id.phone);
		name = (EditText) findViewById(R.id.name);
		agree = (CheckBox) findViewById(R.id.agree);

		user.setTextColor(getResources().getColor(R.color.black));
		password.setTextColor(getResources().getColor(R.color.black));
		phone.setTextColor(getResources().getColor(R.color.black));
		name.setTextColor(getResources().getColor(R.color.black));
		agree.setTextColor(getResources().getColor(R.color.black));

		Button signup = (Button) findViewById(R.id.sign_up);
		signup.setTextColor(getResources().getColor(R.color.title_red));
		// Sign-up goes through validateRegister; the back link instead goes through this class's
		// onClick.
		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateRegister();
			}
		});

		Utility.getGoogleAnalyticsTracker(this);
	}

	/**
	 * Checks the fields in the order name, phone, email and password. The else-if chain stops at
	 * the first failure, so at most one alert shows and error is either 0 or 1. Example: name
	 * "Ann", phone "12345" fails the phone check because its trimmed length 5 is below 10, and the
	 * email is never looked at.
	 */
	protected void validateRegister() {
		String user_email = user.getText().toString();
		String user_pass = password.getText().toString();
		String user_name = name.getText().toString();
		String user_phone = phone.getText().toString();

		int error = 0;

		if (user_name.trim().length() == 0) {
			Utility.showOKOnlyDialog(this, Utility
					.getResourcesString(this, R.string.please_enter_your_name),
					Utility.getResourcesString(this, R.string.alert));
			error++;

		} else if (user_phone.trim().length() == 0) {
			Utility.showOKOnlyDialog(this, Utility
					.getResourcesString(this, R.string.please_enter_your_phone_number),
					Utility.getResourcesString(this, R.string.alert));
			error++;
		} else if (user_phone.trim().length() < 10) {
			Utility.showOKOnlyDialog(this, Utility
					.getResourcesString(this, R.string.please_enter_a_valid_ten_digit_phone_number),
					Utility.getResourcesString(this, R.string.alert));
			error++;
		} else if (user_email.trim().length() == 0) {
			Utility.showOKOnlyDialog(this, Utility
					.getResourcesString(this, R.string.please_enter_your_email_address),
					Utility.getResourcesString(this, R.string.alert));
			error++;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(user_email.trim())
				.matches()) {
			Utility.showOKOnlyDialog(this, Utility
					.getResourcesString(this, R.string.please_enter_a_valid_email_address),
					Utility.getResourcesString(this, R.string.alert));
			error++;
		} else if (user_pass.trim().length() == 0) {
			Utility.showOKOnlyDialog(this, Utility
					.getResourcesString(this, R.string.please_enter_your_password),
					Utility.getResourcesString(this, R.string.alert));
			error++;
		} else if (user_pass.trim().length() < 8) {
			Utility.showOKOnlyDialog(
					this,
					Utility.getResourcesString(this,
							R.string.password_should_be_minimum_8_to_16_characters),
					Utility.getResourcesString(this, R.string.alert));
			error++;

		}

		if (error == 0) {
			Log.d("Shifts", "Calling setupAdapter");

			// Without a connection no request is made and only a toast is shown.
			if (session.haveNetworkConnection()) {

				String data = "";
				// The device id joins Build.ID, Build.SERIAL and the session IMEI with commas and
				// is not URL-encoded, unlike the fields appended after it.
				data = data + "deviceId="
						+ (android.os.Build.ID) + ","
						+ (android.os.Build.SERIAL) + ","
						+ session.getImei();
				data = data + "&versionKey="
						+ getResources().getString(
						R.string.version_key);
				// Each user field is trimmed and then passed through Uri.encode, so characters
				// such as + or & in an email or password cannot split the query.
				data = data + "&email="+ Uri.encode(user.getText().toString().trim());
				data = data + "&password=" + Uri.encode(password.getText().toString().trim());
				data = data + "&firstName=" + Uri.encode(name.getText().toString().trim());
				data = data + "&phone=" + Uri.encode(phone.getText().toString().trim());

				// The request runs off the UI thread; the reply is handled in
				// webService.onPostExecute.
				new webService().execute(data);
			} else {
				Toast.makeText(
								this,
								"Please make sure that you are connected to an Active Internet connection!",
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called after a successful OTP check. It tests session flags in a fixed order and follows
	 * only the first one present, removing that flag so it fires once. With no flag set it opens
	 * HomeActivity. Every branch finishes this activity. Example: if both go_to_cart and orderfood
	 * are set, Cart opens and orderfood stays stored for a later screen.
	 */
	protected void redirectUser() {
		Log.d("sess", session.toString());
		if (session.hasVal("go_to_cart")) {
			Log.d("sess", "crt");
			session.removeVal("go_to_cart");
			Intent intent = new Intent(this, Cart.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (session.hasVal("saved_addresses_redirect")) {
			session.removeVal("saved_addresses_redirect");
			Intent intent = new Intent(this, Saved_Addresses.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else if (session.hasVal("MoreInfo")) {
			session.removeVal("MoreInfo");
			Intent intent = new Intent(this, Moreinfo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Moreinfo needs the restaurant alias, which is read from the session and passed on as
			// the linkAlias extra.
			intent.putExtra("linkAlias", session.getStrVal("view_restaurant_alias"));
			startActivity(intent);
			finish();
		} else if (session.hasVal("go_to_checkout")) {
			Log.d("sess", "crt");
			session.removeVal("go_to_checkout");
			Intent intent = new Intent(this, CheckOut.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (session.hasVal("saved_addresses_redirect")) {
			session.removeVal("saved_addresses_redirect");
			Intent intent = new Intent(this, Saved_Addresses.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else if (session.hasVal("available_shifts")) {
			Log.d("sess", "shft");
			session.removeVal("available_shifts");
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} else if (session.hasVal("goto_write_a_review")) {

			Log.d("goto_write_a_review", "goto_write_a_review");
			session.removeVal("goto_write_a_review");
			Intent i = new Intent(this, WriteReviewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();

		} else if (session.hasVal("orderfood")) {
			Log.d("sess", "ofd");
			session.removeVal("orderfood");
			Intent intent = new Intent(this, OrderFood.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} else if (session.hasVal("book_a_table")) {
			Log.d("sess", "book");
			session.removeVal("book_a_table");
			Intent intent = new Intent(this, BookaTable.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} else {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		// The guest markers are cleared whichever branch ran, since the user now holds a real
		// login.
		session.removeVal("IsLoggedInAsGuest");
		session.removeVal("inGuestSession");
	}

	/**
	 * Sends the signup request and reads the result. onPreExecute and onPostExecute run on the UI
	 * thread, and doInBackground runs on a worker thread.
	 */
	private class webService extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The query string built in validateRegister arrives as the only parameter.
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(Registration.this);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("webService", "HTTP Request Result: " + result);
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(result);

				if (jsonobject.has("response")) {
					JSONObject response = jsonobject.getJSONObject("response");

					int res = response.getInt("error");
					// An error code of 0 means the account was created. The returned user_id is
					// kept because both OTP requests send it.
					if(res==0) {
						if (response.has("user_id")) {
							session.storeVal("userid", response.optString("user_id"));
						}
						isResendOtpSuccess = false;
						showOTPVerifyDialog(isResendOtpSuccess);
					}else{
						Utility.showOKOnlyDialog(Registration.this, response.getString("message"), Utility.getResourcesString(Registration.this, R.string.alert));
					}

				}
				else if (jsonobject.has("error")){
					// A top-level error of 0 shows nothing and leaves the user on the form.
					if(jsonobject.getInt("error")!=0){
						Utility.showOKOnlyDialog(Registration.this, jsonobject.getString("message"),
								Utility.getResourcesString(Registration.this, R.string.alert));
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Utility.hideEatzCustomLoader(Registration.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		/**
		 * Returns the response body, or the fallback JSON if anything throws.
		 */
		public String postData(String pamsData) {

			String sResponse = "{\"result\":\"failed\"}";

			try {

				// The base URL array is indexed by the build type integer, so each build type
				// reaches its own server.
				String[] base = getResources().getStringArray(R.array.url_authentication);

				String strAppend = getString(R.string.signup) + "?";

				strAppend = strAppend + pamsData;

				// The query carries the password, so only the endpoint is logged
				Utility.printLog("Data URL", getString(R.string.signup));

				// A GET with the whole query in the URL; the three headers go on every request in
				// this class.
				HttpRequest hr = HttpRequest
						.get(base[getResources().getInteger(R.integer.config_build_type)] + strAppend)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");

				sResponse = hr.body();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back link is routed here; it performs the normal back action.
		switch (v.getId()) {
			case R.id.back:
				super.onBackPressed();
				break;
		}
	}

	/**
	 * Shows an alert whose message has links made clickable. Pressing OK finishes this activity
	 * and then starts an OTP generation request for the stored user id.
	 */
	public void showOKOnlyDialog(Context context, String message, String title) {
		try {

			final SpannableString s = new SpannableString(message);
			// Linkify marks web, email, phone and map text in the spannable as links.
			Linkify.addLinks(s, Linkify.ALL);

			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle(title)
					.setCancelable(false)
					.setMessage(message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									Registration.this.finish();
									String data = "";
									data = data + "deviceId="
											+ (android.os.Build.ID) + ","
											+ (android.os.Build.SERIAL) + ","
											+ session.getImei();
									data = data + "&userId=" + session.getStrVal("userid");
									new GenerateSignupOTP_API().execute(data);
								}
							}).show();

			// The message view is looked up after show(), because the dialog's views are created
			// then; the movement method makes the links respond to taps.
			TextView textView = (TextView) alertDialog
					.findViewById(android.R.id.message);
			textView.setMovementMethod(LinkMovementMethod.getInstance());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new full-screen OTP dialog on each call, replacing OTPDialog and re-binding edt_otp
	 * and both banner fields. The parameter shadows the field of the same name. When it is false,
	 * only the success banner is hidden and the failure banner keeps its layout default.
	 */
	private void showOTPVerifyDialog(boolean isResendOtpSuccess) {
		OTPDialog=new Dialog(Registration.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		OTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		OTPDialog.setCancelable(true);
		OTPDialog.setCanceledOnTouchOutside(true);
		OTPDialog.setContentView(R.layout.dialog_otp_verify_for_signup);
		Button btnSubmit = (Button) OTPDialog.findViewById(R.id.btn_view_details);
		edt_otp= (EditText) OTPDialog.findViewById(R.id.edt_first_name);
		edt_otp.setHintTextColor(getResources().getColor(R.color.black));
		TextView textView_back=(TextView)OTPDialog.findViewById(R.id.cash_confirm);
		Button button_resend=(Button)OTPDialog.findViewById(R.id.resend_otp);
		TextView sitback=(TextView)OTPDialog.findViewById(R.id.sitback);
		sitback.setTextColor(getResources().getColor(R.color.black));
		// The number shown is read back from the phone field on the form, not from the server
		// reply.
		sitback.setText("To proceed with your registration, please enter the One-Time Password recieved via SMS on your registered mobile phone("+phone.getText().toString()+") and click on continue.");
		Spannable word = new SpannableString("If you did not recieve OTP via SMS or your SMS-OTP has expired, please click here  to get new OTP to your mobile phone via SMS");
		// Indices 70 up to 81 fall on the words click here in the text below, so only that phrase
		// is red.
		word.setSpan(new ForegroundColorSpan(Color.RED), 70, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_resend.setText(word);
		mLl_resend_success_status=(LinearLayout)OTPDialog.findViewById(R.id.resend_success_status);
		mLl_resend_failure_status=(LinearLayout)OTPDialog.findViewById(R.id.resend_failure_status);
		if(isResendOtpSuccess){
			mLl_resend_success_status.setVisibility(View.VISIBLE);
			mLl_resend_failure_status.setVisibility(View.GONE);
		}else{
			mLl_resend_success_status.setVisibility(View.GONE);
		}
		LinearLayout linearLayout_footer=(LinearLayout)OTPDialog.findViewById(R.id.footer);
		// Tapping the footer and tapping the submit button both run the same verification.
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
		// Resend sends the device id and stored user id; a success reply reopens this dialog with
		// the success banner.
		button_resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session.haveNetworkConnection()) {

					String data = "";
					data = data + "deviceId="
							+ (android.os.Build.ID) + ","
							+ (android.os.Build.SERIAL) + ","
							+ session.getImei();
					data = data + "&userId=" + session.getStrVal("userid");

					new GenerateSignupOTP_API().execute(data);

				} else {
					Utility.showCustomDialogNetworkCheck(Registration.this, session);
				}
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

	/**
	 * Requires a non-empty trimmed OTP and a connection before calling the verify endpoint. The
	 * OTP is appended without Uri.encode.
	 */
	private void verifyOTPCode() {
		if(edt_otp.getText().toString().trim().length()>0) {
			if (session.haveNetworkConnection()) {
				String data = "";
				data = data + "deviceId=" + (Build.ID) + "," + (Build.SERIAL) + "," + session.getImei();
				data = data + "&userId=" + session.getStrVal("userid");
				data = data + "&otpValue=" + edt_otp.getText().toString().trim();
				new VerifyOtpAPI().execute(data);
			} else {
				Utility.showCustomDialogNetworkCheck(this, session);
			}
		}else{
			Utility.showOKOnlyDialog(this,
					"Please Enter OTP",
					"Alert");
		}
	}

	/**
	 * Sends the typed OTP for verification and, on success, logs the user in from the returned
	 * user object.
	 */
	private  class VerifyOtpAPI extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return postData(params[0]);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(Registration.this);
		}
		@Override
		protected void onPostExecute(String result) {
			// Success is a case-insensitive match of response.message to "success". Anything else
			// clears the OTP field and shows the failure banner. A reply without a response object
			// changes nothing but the loader.
			Log.d("webService", "HTTP Request Result: " + result);
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(result);
				if (jsonobject.has("response")) {
					JSONObject response = jsonobject.getJSONObject("response");
					String respMsg = response.getString("message");
					if (respMsg != null && respMsg.equalsIgnoreCase("success")) {
						// finish only marks the activity to close, so the remaining statements in
						// this method still run.
						finish();
						OTPDialog.dismiss();
						if (response.has("user")) {
							JSONObject jsonObject_user = response.getJSONObject("user");
							JSONObject userdetails = new JSONObject();
							// The email serves as both username and email, the phone is stored as
							// mobile, and userlevel is always "1".
							userdetails.put("username", jsonObject_user.optString("email"));
							userdetails.put("email", jsonObject_user.optString("email"));
							userdetails.put("name", jsonObject_user.optString("name"));
							userdetails.put("mobile", jsonObject_user.optString("phone"));
							userdetails.put("userid", jsonObject_user.optInt("id"));
							userdetails.put("profile_photo", jsonObject_user.optString("profile_photo"));
							userdetails.put("userlevel", "1");

							session.createLoginSession(userdetails);
							session.storeVal("userid", session.getStrVal("userid"));
							// Redirect happens only if the session reports a login after
							// createLoginSession. The login screen's stored activity, when set, is
							// also closed so back does not return to it.
							if (session.isLoggedIn()) {
								Utility.showToastMessage(Registration.this, "You have logged in successfully");
								redirectUser();
								if (UserLogin.mActivityObject !=null) {
									UserLogin.mActivityObject.finish();
								}
							}

							}
						// Hidden after any success, whether or not a user object came back.
						mLl_resend_failure_status.setVisibility(View.GONE);

					}else{
						edt_otp.setText("");
						mLl_resend_failure_status.setVisibility(View.VISIBLE);
						mLl_resend_success_status.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Utility.hideEatzCustomLoader(Registration.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		/**
		 * Same request pattern as the signup task, but it targets the OTP verify endpoint and logs
		 * the full URL.
		 */
		public String postData(String pamsData) {
			String sResponse = "{\"result\":\"failed\"}";
			try {
				String[] base = getResources().getStringArray(R.array.url_authentication);
				String strAppend = getString(R.string.verify_otp_for_signup) + "?";
				strAppend = strAppend + pamsData;
				Utility.printLog("Data URL", base[getResources().getInteger(
						R.integer.config_build_type)] + strAppend);
				HttpRequest hr = HttpRequest
						.get(base[getResources().getInteger(R.integer.config_build_type)] + strAppend)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
				sResponse = hr.body();
			} catch (Exception e) {
				e.printStackTrace();
			 	// The dialog must be shown from the UI thread, since postData runs on the worker
			 	// thread. It appears only when the exception message mentions a socket timeout.
			 	runOnUiThread(new Runnable() {
					public void run() {
						if(e.getMessage().contains("SocketTimeoutException")){
							Utility.showOKOnlyDialog(Registration.this,
									"Connection TimeOut Please Try Again!", "Information");
						}
					}
				});
			}
			return sResponse;
		}
	}

	/**
	 * Asks the server to send a new signup OTP; on success it reopens the OTP dialog with the
	 * success banner shown.
	 */
	private  class GenerateSignupOTP_API extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return postData(params[0]);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(Registration.this);
		}
		@Override
		protected void onPostExecute(String result) {
			Log.d("webService", "HTTP Request Result: " + result);
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(result);
				if (jsonobject.has("response")) {
					// Here response is read as a plain string, not as an object as in the other
					// two tasks.
					String respMsg = jsonobject.getString("response");
					if (respMsg != null && respMsg.equalsIgnoreCase("success")) {
						// When READ_SMS is already granted the rationale check has no effect; when
						// missing, the permission is requested with code 123 and the dialog is
						// still reopened.
						if (ContextCompat.checkSelfPermission(Registration.this,
								Manifest.permission.READ_SMS)
								== PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(Registration.this,
									Manifest.permission.READ_SMS)) {
							}
						} else {
							ActivityCompat.requestPermissions(Registration.this,
									new String[]{Manifest.permission.READ_SMS},
									MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS);
						}
						isResendOtpSuccess=true;
						// The old dialog is dismissed before a new one is built, so only one is on
						// screen; any text typed into it is lost.
						if (OTPDialog != null && OTPDialog.isShowing()) {
							OTPDialog.dismiss();
						}
						showOTPVerifyDialog(isResendOtpSuccess);
					}

				}
				else if (jsonobject.has("message")) {
					String msg = jsonobject.getString("message");
					Utility.showOKOnlyDialog(Registration.this,msg, "Alert");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Utility.hideEatzCustomLoader(Registration.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		/**
		 * Same pattern as the other tasks, aimed at the signup OTP generation endpoint.
		 */
		public String postData(String pamsData) {
			String sResponse = "{\"result\":\"failed\"}";
			try {
				String[] base = getResources().getStringArray(R.array.url_authentication);
				String strAppend = getString(R.string.generate_order_otp_for_signup) + "?";
				strAppend = strAppend + pamsData;
				Utility.printLog("Data URL", base[getResources().getInteger(
						R.integer.config_build_type)] + strAppend);
				HttpRequest hr = HttpRequest
						.get(base[getResources().getInteger(R.integer.config_build_type)] + strAppend)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
				sResponse = hr.body();
			} catch (Exception e) {
				e.printStackTrace();
				// The timeout alert is posted to the UI thread because this catch runs on the
				// worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if(e.getMessage().contains("SocketTimeoutException")){
							Utility.showOKOnlyDialog(Registration.this,
									"Connection TimeOut Please Try Again!", "Information");
						}
					}
				});
			}
			return sResponse;
		}
	}
}
