/*
 * Collects a five-part rating plus a title and description for a venue, reservation or past
 * delivery order, and sends it to one of three server endpoints. onCreate reads intent extras into
 * fields, then setUi binds the views, wires every star view to onClick and fills the per-category
 * value labels. onClick stores each tap as a string score from "1" to "5" in the mXxxRatingNew
 * fields, which the background tasks later read, and sends the submit button to submitReviewNew.
 * That method checks the rating bars and, for users not logged in, the name and email, then picks
 * a task from the "from" extra: MyReservations, MyPastOrders or anything else. Each task sends a
 * GET request off the UI thread and reads the JSON reply back on the UI thread. The two claim
 * tasks move to SlidemenuActivity through the shared static Constants.FROM_TAG on success, while
 * the plain review task shows a dialog or a toast.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.pelralin.eatz.android.utility.ValidateInputFields;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * Serves as the click listener for every star view, the close icon and the submit button, so one
 * onClick switch on the view id handles all taps.
 */
@SuppressWarnings("ResourceType")
public class WriteReviewActivity extends Activity implements View.OnClickListener {

	// TAG used to debug Log
	public static String TAG = "WriteReviewActivity";

	/**
	 * Read only by the checks in submitReviewNew, where a category passes only when its bar's
	 * rating is above zero; the scores actually sent come from the mXxxRatingNew strings, not from
	 * these bars.
	 */
	private RatingBar mServiceRatingBar, mFoodRatingBar, mAtmosphereRatingBar,
			mValueRatingBar, mOverallRatingBar;

	private Button mBtnSubmitReview;
	/**
	 * The name and email fields are shown for guest sessions and hidden for logged-in ones, and
	 * their text is checked only when the user is not logged in.
	 */
	private EditText mEdtReviewTitle, mEdtReviewDescription, mEdtUserName,
			mEdtUserEmailId;
	private TextView mTxtDescriptionCount, mTxtOverallRatingCount,
			mTxtServiceLbl, mTxtFoodLbl, mTxtAtmosphereLbl, mTxtValueLbl,
			mTxtOverallRatingLbl, mTxtRatingDescriptionLbl,
			mServiceRatingNewValue, mFoodRatingNewValue,
			mAtmosphereRatingNewValue, mValueRatingNewValue,
			mOverallRatingNewValue;

	/**
	 * Current score of each category as a string from "1" to "5", set by star taps in onClick and
	 * sent by all three tasks. Each starts at "3", so a category the user never taps is sent as 3.
	 * In the past-order flow the four slots carry food quantity, food quality, packaging and
	 * delivery timing, in that order.
	 */
	private String mServiceRatingNew = "3", mFoodRatingNew = "3",
			mAtmosphereRatingNew = "3", mValueRatingNew = "3",
			mOverallRatingNew = "3";
	private TextView mTxtVenueName;
	private Context mContext;
	private ScrollView mScrollViewRating;
	
	/**
	 * Filled from float extras, each one falling back to 3 when the intent lacks that key.
	 */
	private float  mServiceRating, mFoodRating, mAtmosphereRating, mValueRating,
	mOverallRating;
	private String mReviewTitle, mReviewDescription, mUserName, mUserEmailId;
	/**
	 * mFromTag holds the "from" extra, which picks the category labels, the submit endpoint and
	 * where closing leads. MyReservations and MyPastOrders are matched ignoring case, and null or
	 * any other value takes the general review path.
	 */
	private String mFromTag, mClaimPoints, mRestaurantName, mBookingId, mOrderId;
	private MaterialDialog mProgressMaterialDialog;
	private ImageView mImgClose;
	/**
	 * mVenueId comes from the venueId extra and is sent only by the two claim tasks; the general
	 * review sends the session's venue_id instead.
	 */
	private String mServiceRatingValue, mFoodRatingValue, mAtmosphereRatingValue, mValueRatingValue, 
	mOverallRatingValue, mVenueId;

	private SessionManager mSessionManager;

	/**
	 * Five tappable views per category. Tapping the k-th view gives views 1..k the
	 * rating_one..rating_k backgrounds and resets the rest to rating_zero.
	 */
	View mServiceOne, mServiceTwo, mServiceThree, mServiceFour, mServiceFive,
			mFoodOne, mFoodTwo, mFoodThree, mFoodFour, mFoodFive,
			mAtmosphereOne, mAtmosphereTwo, mAtmosphereThree, mAtmosphereFour,
			mAtmosphereFive, mValueOne, mValueTwo, mValueThree, mValueFour,
			mValueFive, mOverallRatingOne, mOverallRatingTwo,
			mOverallRatingThree, mOverallRatingFour, mOverallRatingFive;

	/**
	 * Kept in a field so that the Home click listener inside showReviewandRedeemPointsSuccessfully
	 * can dismiss it.
	 */
	Dialog guestDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before setUi, because every findViewById there needs the
		// inflated layout.
		setContentView(R.layout.activity_write_review);
		mContext = this;
		// Built before setUi, which asks it for the login state and the stored guest name and
		// email.
		mSessionManager = new SessionManager(mContext);
		
		Intent intent = getIntent();
		// String extras that are absent from the intent stay null. The header built in setUi
		// concatenates mRestaurantName as it is, and Java string concatenation renders a null
		// there as the text null.
		if(intent != null) {
			 // getFloatExtra returns the given default of 3 when the key is missing or holds a
			 // value of another type.
			 mServiceRating = intent.getFloatExtra("ServiceRating", 3);
			 mFoodRating = intent.getFloatExtra("FoodRating", 3);
			 mAtmosphereRating = intent.getFloatExtra("AtmosphereRating", 3);
			 mValueRating = intent.getFloatExtra("ValueRating", 3);
			 mOverallRating = intent.getFloatExtra("OverallRating", 3);
			 mReviewTitle = intent.getStringExtra("ReviewTitle");
			 mReviewDescription = intent.getStringExtra("ReviewDescription");
			 mFromTag = intent.getStringExtra("from");
			 mClaimPoints = intent.getStringExtra("CLAIM_POINTS");
			 mVenueId = intent.getStringExtra("venueId");
			 mBookingId = intent.getStringExtra("reservationId");
			 mOrderId = intent.getStringExtra("orderId");
			 mRestaurantName = intent.getStringExtra("restaurantName");
		}
		// Runs last, because setUi reads mRestaurantName and mFromTag, which are only set by the
		// extras block above.
		setUi();

	}

	/**
	 * Binds every view, decides whether the guest fields are shown, attaches the listeners, sets
	 * the fonts and the category labels, and builds the progress dialog. It finishes by writing
	 * the five starting scores into the value labels.
	 */
	private void setUi() {

		// UI references of the view
		mServiceRatingBar = (RatingBar) findViewById(R.id.service_rating_bar);
		mFoodRatingBar = (RatingBar) findViewById(R.id.food_rating_bar);
		mAtmosphereRatingBar = (RatingBar) findViewById(R.id.atmosphere_rating_bar);
		mValueRatingBar = (RatingBar) findViewById(R.id.value_rating_bar);
		mOverallRatingBar = (RatingBar) findViewById(R.id.overall_rating_bar);

		mBtnSubmitReview = (Button) findViewById(R.id.btn_submit_review);

		mEdtReviewTitle = (EditText) findViewById(R.id.edt_review_title);
		mEdtReviewDescription = (EditText) findViewById(R.id.edt_review_description);
		mTxtDescriptionCount = (TextView) findViewById(R.id.txt_description_count);
		mTxtOverallRatingCount = (TextView) findViewById(R.id.txt_overall_rating_value);

		mTxtVenueName = (TextView) findViewById(R.id.txt_venue_name);
		// With a name of Luigi's the header reads "Rate Luigi's".
		mTxtVenueName.setText("Rate " +mRestaurantName);

		mImgClose = (ImageView) findViewById(R.id.img_close);

		mServiceOne = findViewById(R.id.service_rating_one);
		mServiceTwo = findViewById(R.id.service_rating_two);
		mServiceThree = findViewById(R.id.service_rating_three);
		mServiceFour = findViewById(R.id.service_rating_four);
		mServiceFive = findViewById(R.id.service_rating_five);
		mServiceRatingNewValue = (TextView) findViewById(R.id.service_rating_value);

		mFoodOne = findViewById(R.id.food_rating_one);
		mFoodTwo = findViewById(R.id.food_rating_two);
		mFoodThree = findViewById(R.id.food_rating_three);
		mFoodFour = findViewById(R.id.food_rating_four);
		mFoodFive = findViewById(R.id.food_rating_five);
		mFoodRatingNewValue = (TextView) findViewById(R.id.food_rating_value);

		mAtmosphereOne = findViewById(R.id.atmosphere_rating_one);
		mAtmosphereTwo = findViewById(R.id.atmosphere_rating_two);
		mAtmosphereThree = findViewById(R.id.atmosphere_rating_three);
		mAtmosphereFour = findViewById(R.id.atmosphere_rating_four);
		mAtmosphereFive = findViewById(R.id.atmosphere_rating_five);
		mAtmosphereRatingNewValue = (TextView) findViewById(R.id.atmosphere_rating_value);

		mValueOne = findViewById(R.id.value_rating_one);
		mValueTwo = findViewById(R.id.value_rating_two);
		mValueThree = findViewById(R.id.value_rating_three);
		mValueFour = findViewById(R.id.value_rating_four);
		mValueFive = findViewById(R.id.value_rating_five);
		mValueRatingNewValue = (TextView) findViewById(R.id.value_rating_value);

		mOverallRatingOne = findViewById(R.id.overall_rating_one);
		mOverallRatingTwo = findViewById(R.id.overall_rating_two);
		mOverallRatingThree = findViewById(R.id.overall_rating_three);
		mOverallRatingFour = findViewById(R.id.overall_rating_four);
		mOverallRatingFive = findViewById(R.id.overall_rating_five);
		mOverallRatingNewValue = (TextView) findViewById(R.id.overall_rating_value);

		mEdtUserName = (EditText) findViewById(R.id.edt_user_name);
		mEdtUserEmailId = (EditText) findViewById(R.id.edt_user_email);

		// Guest sessions get their stored name and email filled in, so the name and email checks
		// in submitReviewNew can pass without retyping.
		if (mSessionManager.isLoggedInAsGuest()) {
			mEdtUserName.setText(mSessionManager.getStrVal("name"));
			mEdtUserEmailId.setText(mSessionManager.getStrVal("email"));
			mEdtUserName.setVisibility(View.VISIBLE);
			mEdtUserEmailId.setVisibility(View.VISIBLE);
		}

		// This check runs after the guest branch, so if both session flags are true the fields end
		// up hidden, and submitReviewNew then skips the name and email checks.
		if (mSessionManager.isLoggedIn()) {
			mEdtUserName.setVisibility(View.GONE);
			mEdtUserEmailId.setVisibility(View.GONE);
		}

		// Every row of stars registers this activity as its listener, and onClick tells the rows
		// apart only by view id, so each view id in the layout must be unique.
		mServiceOne.setOnClickListener(this);
		mServiceTwo.setOnClickListener(this);
		mServiceThree.setOnClickListener(this);
		mServiceFour.setOnClickListener(this);
		mServiceFive.setOnClickListener(this);

		mFoodOne.setOnClickListener(this);
		mFoodTwo.setOnClickListener(this);
		mFoodThree.setOnClickListener(this);
		mFoodFour.setOnClickListener(this);
		mFoodFive.setOnClickListener(this);

		mAtmosphereOne.setOnClickListener(this);
		mAtmosphereTwo.setOnClickListener(this);
		mAtmosphereThree.setOnClickListener(this);
		mAtmosphereFour.setOnClickListener(this);
		mAtmosphereFive.setOnClickListener(this);

		mValueOne.setOnClickListener(this);
		mValueTwo.setOnClickListener(this);
		mValueThree.setOnClickListener(this);
		mValueFour.setOnClickListener(this);
		mValueFive.setOnClickListener(this);

		mOverallRatingOne.setOnClickListener(this);
		mOverallRatingTwo.setOnClickListener(this);
		mOverallRatingThree.setOnClickListener(this);
		mOverallRatingFour.setOnClickListener(this);
		mOverallRatingFive.setOnClickListener(this);

		mImgClose.setOnClickListener(this);
		mBtnSubmitReview.setOnClickListener(this);

		mTxtServiceLbl = (TextView) findViewById(R.id.txt_service_lbl);
		mTxtFoodLbl = (TextView) findViewById(R.id.txt_food_lbl);
		mTxtAtmosphereLbl = (TextView) findViewById(R.id.txt_atmosphere_lbl);
		mTxtValueLbl = (TextView) findViewById(R.id.txt_value_lbl);
		mTxtOverallRatingLbl = (TextView) findViewById(R.id.txt_overall_rating_lbl);

		mTxtRatingDescriptionLbl=(TextView)findViewById(R.id.txt_review_description_min_value);
		
		// Utility.setTypefaceToTextView is also applied to the EditTexts and the Button, which
		// works because both classes extend TextView.
		Utility.setTypefaceToTextView(mContext, mTxtVenueName, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtServiceLbl, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtFoodLbl, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtAtmosphereLbl, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtValueLbl, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtOverallRatingLbl, Constants.FONT_PROXIMANOVA_REGULAR);
		
		Utility.setTypefaceToTextView(mContext, mTxtRatingDescriptionLbl, Constants.FONT_PROXIMANOVA_REGULAR);

		Utility.setTypefaceToTextView(mContext, mTxtDescriptionCount, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mEdtReviewTitle, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mEdtReviewDescription, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mBtnSubmitReview, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mEdtUserName, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mEdtUserEmailId, Constants.FONT_PROXIMANOVA_REGULAR);
		
		
		// Past delivery orders reuse the same four category rows under new labels. The fields and
		// click ids keep their service, food, atmosphere and value names, and
		// PastOrderClaimPointsAsynTask maps them to order-specific query keys.
		if(mFromTag != null && mFromTag.equalsIgnoreCase("MyPastOrders")) {
			mTxtServiceLbl.setText("Food Quantity");
			mTxtFoodLbl.setText("Food Quality");
			mTxtAtmosphereLbl.setText("Packaging");
			mTxtValueLbl.setText("Delivery Timing");
			mTxtOverallRatingLbl.setText("Overall Rating");
		}

		// An indeterminate progress dialog. The two calls below keep a back press or an outside
		// tap from dismissing it.
		mProgressMaterialDialog = new MaterialDialog.Builder(mContext)
				.content(getResources().getString(R.string.please_wait_loading))
				.progress(true, 0).build();
		mProgressMaterialDialog.setCancelable(false);
		mProgressMaterialDialog.setCanceledOnTouchOutside(false);

		mScrollViewRating = (ScrollView) findViewById(R.id.scrollView_rating);

 		// The cast truncates the float rating toward zero, so a half-star rating of 3.5 shows as
 		// 3. The target TextView is found by the same id, overall_rating_value, as
 		// mOverallRatingNewValue, so this listener and the overall star taps both write to one
 		// view.
 		mOverallRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						int overallRating = (int) rating;
						mTxtOverallRatingCount.setText("" + overallRating);
					}
				});

		mScrollViewRating.fullScroll(ScrollView.FOCUS_DOWN);

		// Shows the running length of the description, so typing Good gives "4 characters". The
		// update only runs for non-empty text, so after the field is cleared the last count stays
		// on screen, for example "1 characters".
		mEdtReviewDescription.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				if (mEdtReviewDescription.getText().toString().length() > 0) {

					mTxtDescriptionCount.setText(mEdtReviewDescription
							.getText().toString().length() + " characters " );
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
        
		// Shows each category's starting score, "3" unless it was changed. From here on onClick
		// keeps these labels and the mXxxRatingNew fields in step.
		mServiceRatingNewValue.setText(mServiceRatingNew);
		mFoodRatingNewValue.setText(mFoodRatingNew);
		mAtmosphereRatingNewValue.setText(mAtmosphereRatingNew);
		mValueRatingNewValue.setText(mValueRatingNew);
		mOverallRatingNewValue.setText(mOverallRatingNew);

	}

	/**
	 * Each star case sets all five backgrounds of its row, not just the tapped one, so lowering a
	 * score clears the higher stars. For example, tapping service three after service five turns
	 * four and five back to rating_zero and sets the label and mServiceRatingNew to "3".
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Closing leads to the same place as the back button, through navigateToRespectivePage.
		case R.id.img_close:
			navigateToRespectivePage();
			break;

		// The cast expects the bar's progress drawable to be a LayerDrawable with at least three
		// layers. getDrawable(2) is the third layer, and it gets the colour filter in SRC_ATOP
		// mode.
		case R.id.service_rating_bar:
			LayerDrawable stars = (LayerDrawable) mServiceRatingBar
					.getProgressDrawable();
			stars.getDrawable(2).setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
			break;

		// Score 1: only the first view of the row gets a filled background, and the other four are
		// set to rating_zero.
		case R.id.service_rating_one:
			mServiceOne.setBackgroundResource(R.drawable.rating_one);
			mServiceTwo.setBackgroundResource(R.drawable.rating_zero);
			mServiceThree.setBackgroundResource(R.drawable.rating_zero);
			mServiceFour.setBackgroundResource(R.drawable.rating_zero);
			mServiceFive.setBackgroundResource(R.drawable.rating_zero);
			mServiceRatingNewValue.setText("1");
			mServiceRatingNew = "1";
			break;

		case R.id.service_rating_two:
			mServiceOne.setBackgroundResource(R.drawable.rating_one);
			mServiceTwo.setBackgroundResource(R.drawable.rating_two);
			mServiceThree.setBackgroundResource(R.drawable.rating_zero);
			mServiceFour.setBackgroundResource(R.drawable.rating_zero);
			mServiceFive.setBackgroundResource(R.drawable.rating_zero);
			mServiceRatingNewValue.setText("2");
			mServiceRatingNew = "2";
			break;

		case R.id.service_rating_three:
			mServiceOne.setBackgroundResource(R.drawable.rating_one);
			mServiceTwo.setBackgroundResource(R.drawable.rating_two);
			mServiceThree.setBackgroundResource(R.drawable.rating_three);
			mServiceFour.setBackgroundResource(R.drawable.rating_zero);
			mServiceFive.setBackgroundResource(R.drawable.rating_zero);
			mServiceRatingNewValue.setText("3");
			mServiceRatingNew = "3";
			break;

		case R.id.service_rating_four:
			mServiceOne.setBackgroundResource(R.drawable.rating_one);
			mServiceTwo.setBackgroundResource(R.drawable.rating_two);
			mServiceThree.setBackgroundResource(R.drawable.rating_three);
			mServiceFour.setBackgroundResource(R.drawable.rating_four);
			mServiceFive.setBackgroundResource(R.drawable.rating_zero);
			mServiceRatingNewValue.setText("4");
			mServiceRatingNew = "4";
			break;
		// Score 5: all five views get their filled backgrounds rating_one through rating_five.
		case R.id.service_rating_five:
			mServiceOne.setBackgroundResource(R.drawable.rating_one);
			mServiceTwo.setBackgroundResource(R.drawable.rating_two);
			mServiceThree.setBackgroundResource(R.drawable.rating_three);
			mServiceFour.setBackgroundResource(R.drawable.rating_four);
			mServiceFive.setBackgroundResource(R.drawable.rating_five);
			mServiceRatingNewValue.setText("5");
			mServiceRatingNew = "5";
			break;

		// The food row repeats the service pattern, and its taps store the score in
		// mFoodRatingNew, which the past-order task sends as the food quality value.
		case R.id.food_rating_one:
			mFoodOne.setBackgroundResource(R.drawable.rating_one);
			mFoodTwo.setBackgroundResource(R.drawable.rating_zero);
			mFoodThree.setBackgroundResource(R.drawable.rating_zero);
			mFoodFour.setBackgroundResource(R.drawable.rating_zero);
			mFoodFive.setBackgroundResource(R.drawable.rating_zero);
			mFoodRatingNewValue.setText("1");
			mFoodRatingNew = "1";
			break;

		case R.id.food_rating_two:
			mFoodOne.setBackgroundResource(R.drawable.rating_one);
			mFoodTwo.setBackgroundResource(R.drawable.rating_two);
			mFoodThree.setBackgroundResource(R.drawable.rating_zero);
			mFoodFour.setBackgroundResource(R.drawable.rating_zero);
			mFoodFive.setBackgroundResource(R.drawable.rating_zero);
			mFoodRatingNewValue.setText("2");
			mFoodRatingNew = "2";
			break;

		case R.id.food_rating_three:
			mFoodOne.setBackgroundResource(R.drawable.rating_one);
			mFoodTwo.setBackgroundResource(R.drawable.rating_two);
			mFoodThree.setBackgroundResource(R.drawable.rating_three);
			mFoodFour.setBackgroundResource(R.drawable.rating_zero);
			mFoodFive.setBackgroundResource(R.drawable.rating_zero);
			mFoodRatingNewValue.setText("3");
			mFoodRatingNew = "3";
			break;

		case R.id.food_rating_four:
			mFoodOne.setBackgroundResource(R.drawable.rating_one);
			mFoodTwo.setBackgroundResource(R.drawable.rating_two);
			mFoodThree.setBackgroundResource(R.drawable.rating_three);
			mFoodFour.setBackgroundResource(R.drawable.rating_four);
			mFoodFive.setBackgroundResource(R.drawable.rating_zero);
			mFoodRatingNewValue.setText("4");
			mFoodRatingNew = "4";
			break;
		case R.id.food_rating_five:
			mFoodOne.setBackgroundResource(R.drawable.rating_one);
			mFoodTwo.setBackgroundResource(R.drawable.rating_two);
			mFoodThree.setBackgroundResource(R.drawable.rating_three);
			mFoodFour.setBackgroundResource(R.drawable.rating_four);
			mFoodFive.setBackgroundResource(R.drawable.rating_five);
			mFoodRatingNewValue.setText("5");
			mFoodRatingNew = "5";
			break;

		// The atmosphere row is sent as atmosphereRating, or as packingRating in the past-order
		// flow.
		case R.id.atmosphere_rating_one:
			mAtmosphereOne.setBackgroundResource(R.drawable.rating_one);
			mAtmosphereTwo.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereThree.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereFour.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereFive.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereRatingNewValue.setText("1");
			mAtmosphereRatingNew = "1";
			break;

		case R.id.atmosphere_rating_two:
			mAtmosphereOne.setBackgroundResource(R.drawable.rating_one);
			mAtmosphereTwo.setBackgroundResource(R.drawable.rating_two);
			mAtmosphereThree.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereFour.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereFive.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereRatingNewValue.setText("2");
			mAtmosphereRatingNew = "2";
			break;

		case R.id.atmosphere_rating_three:
			mAtmosphereOne.setBackgroundResource(R.drawable.rating_one);
			mAtmosphereTwo.setBackgroundResource(R.drawable.rating_two);
			mAtmosphereThree.setBackgroundResource(R.drawable.rating_three);
			mAtmosphereFour.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereFive.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereRatingNewValue.setText("3");
			mAtmosphereRatingNew = "3";
			break;

		case R.id.atmosphere_rating_four:
			mAtmosphereOne.setBackgroundResource(R.drawable.rating_one);
			mAtmosphereTwo.setBackgroundResource(R.drawable.rating_two);
			mAtmosphereThree.setBackgroundResource(R.drawable.rating_three);
			mAtmosphereFour.setBackgroundResource(R.drawable.rating_four);
			mAtmosphereFive.setBackgroundResource(R.drawable.rating_zero);
			mAtmosphereRatingNewValue.setText("4");
			mAtmosphereRatingNew = "4";
			break;
		case R.id.atmosphere_rating_five:
			mAtmosphereOne.setBackgroundResource(R.drawable.rating_one);
			mAtmosphereTwo.setBackgroundResource(R.drawable.rating_two);
			mAtmosphereThree.setBackgroundResource(R.drawable.rating_three);
			mAtmosphereFour.setBackgroundResource(R.drawable.rating_four);
			mAtmosphereFive.setBackgroundResource(R.drawable.rating_five);
			mAtmosphereRatingNewValue.setText("5");
			mAtmosphereRatingNew = "5";
			break;
			
		// The value row is sent as valueRating, or as deliverytimingRating in the past-order flow.
		case R.id.value_rating_one:
			mValueOne.setBackgroundResource(R.drawable.rating_one);
			mValueTwo.setBackgroundResource(R.drawable.rating_zero);
			mValueThree.setBackgroundResource(R.drawable.rating_zero);
			mValueFour.setBackgroundResource(R.drawable.rating_zero);
			mValueFive.setBackgroundResource(R.drawable.rating_zero);
			mValueRatingNewValue.setText("1");
			mValueRatingNew = "1";
			break;

		case R.id.value_rating_two:
			mValueOne.setBackgroundResource(R.drawable.rating_one);
			mValueTwo.setBackgroundResource(R.drawable.rating_two);
			mValueThree.setBackgroundResource(R.drawable.rating_zero);
			mValueFour.setBackgroundResource(R.drawable.rating_zero);
			mValueFive.setBackgroundResource(R.drawable.rating_zero);
			mValueRatingNewValue.setText("2");
			mValueRatingNew = "2";
			break;

		case R.id.value_rating_three:
			mValueOne.setBackgroundResource(R.drawable.rating_one);
			mValueTwo.setBackgroundResource(R.drawable.rating_two);
			mValueThree.setBackgroundResource(R.drawable.rating_three);
			mValueFour.setBackgroundResource(R.drawable.rating_zero);
			mValueFive.setBackgroundResource(R.drawable.rating_zero);
			mValueRatingNewValue.setText("3");
			mValueRatingNew = "3";
			break;

		case R.id.value_rating_four:
			mValueOne.setBackgroundResource(R.drawable.rating_one);
			mValueTwo.setBackgroundResource(R.drawable.rating_two);
			mValueThree.setBackgroundResource(R.drawable.rating_three);
			mValueFour.setBackgroundResource(R.drawable.rating_four);
			mValueFive.setBackgroundResource(R.drawable.rating_zero);
			mValueRatingNewValue.setText("4");
			mValueRatingNew = "4";
			break;
		case R.id.value_rating_five:
			mValueOne.setBackgroundResource(R.drawable.rating_one);
			mValueTwo.setBackgroundResource(R.drawable.rating_two);
			mValueThree.setBackgroundResource(R.drawable.rating_three);
			mValueFour.setBackgroundResource(R.drawable.rating_four);
			mValueFive.setBackgroundResource(R.drawable.rating_five);
			mValueRatingNewValue.setText("5");
			mValueRatingNew = "5";
			break;


		// Overall taps set mOverallRatingNew, which every task sends as the rating parameter. They
		// also write to the same TextView that the overall rating bar listener updates.
		case R.id.overall_rating_one:
			mOverallRatingOne.setBackgroundResource(R.drawable.rating_one);
			mOverallRatingTwo.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingThree.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingFour.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingFive.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingNewValue.setText("1");
			mOverallRatingNew = "1";
			break;

		case R.id.overall_rating_two:
			mOverallRatingOne.setBackgroundResource(R.drawable.rating_one);
			mOverallRatingTwo.setBackgroundResource(R.drawable.rating_two);
			mOverallRatingThree.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingFour.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingFive.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingNewValue.setText("2");
			mOverallRatingNew = "2";
			break;

		case R.id.overall_rating_three:
			mOverallRatingOne.setBackgroundResource(R.drawable.rating_one);
			mOverallRatingTwo.setBackgroundResource(R.drawable.rating_two);
			mOverallRatingThree.setBackgroundResource(R.drawable.rating_three);
			mOverallRatingFour.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingFive.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingNewValue.setText("3");
			mOverallRatingNew = "3";
			break;

		case R.id.overall_rating_four:
			mOverallRatingOne.setBackgroundResource(R.drawable.rating_one);
			mOverallRatingTwo.setBackgroundResource(R.drawable.rating_two);
			mOverallRatingThree.setBackgroundResource(R.drawable.rating_three);
			mOverallRatingFour.setBackgroundResource(R.drawable.rating_four);
			mOverallRatingFive.setBackgroundResource(R.drawable.rating_zero);
			mOverallRatingNewValue.setText("4");
			mOverallRatingNew = "4";
			break;
		case R.id.overall_rating_five:
			mOverallRatingOne.setBackgroundResource(R.drawable.rating_one);
			mOverallRatingTwo.setBackgroundResource(R.drawable.rating_two);
			mOverallRatingThree.setBackgroundResource(R.drawable.rating_three);
			mOverallRatingFour.setBackgroundResource(R.drawable.rating_four);
			mOverallRatingFive.setBackgroundResource(R.drawable.rating_five);
			mOverallRatingNewValue.setText("5");
			mOverallRatingNew = "5";
			break;
			

		// Submission starts only from this button. Nothing in the tasks stops it from being
		// pressed again while a request is running.
		case R.id.btn_submit_review:
			submitReviewNew();
			break;

		default:
			break;
		}

	}

	/**
	 * Copies the current inputs into fields that the tasks read, then runs the checks in a fixed
	 * order and stops at the first failure with an Alert dialog. The service, food, atmosphere,
	 * value and overall bars must each be above zero. Logged-in users are then routed by mFromTag,
	 * while everyone else must give a non-empty name and a valid email and always uses the general
	 * review task.
	 */
	private void submitReviewNew() {
		mServiceRatingValue = String.valueOf(mServiceRatingBar.getRating());
		mFoodRatingValue = String.valueOf(mFoodRatingBar.getRating());
		mAtmosphereRatingValue = String.valueOf(mAtmosphereRatingBar.getRating());
		mValueRatingValue = String.valueOf(mValueRatingBar.getRating());
		mOverallRatingValue = String.valueOf(mOverallRatingBar.getRating());
		// Title and description are trimmed, so input made only of whitespace becomes an empty
		// string. Neither one is required to be non-empty before sending.
		mReviewTitle = mEdtReviewTitle.getText().toString().trim();
		mReviewDescription = mEdtReviewDescription.getText().toString().trim();
		mUserName = mEdtUserName.getText().toString().trim();
		mUserEmailId = mEdtUserEmailId.getText().toString().trim();

		// A bar at zero fails its check. Only the message for the first failing category is shown,
		// so with both service and food unrated the user sees "Please select service rating".
		if (mServiceRatingBar.getRating() > 0) {

			if (mFoodRatingBar.getRating() > 0) {

				if (mAtmosphereRatingBar.getRating() > 0) {

					if (mValueRatingBar.getRating() > 0) {

						if (mOverallRatingBar.getRating() > 0) {

							if (mSessionManager.isLoggedIn()) {
								// The network check runs just before each task starts. Without a
								// connection Utility.showCustomDialogNetworkCheck is shown and
								// nothing is sent.
								if (mFromTag != null && mFromTag.equalsIgnoreCase("MyReservations")) {
									if (mSessionManager.haveNetworkConnection()) {
										new ReservationClaimPointsAsynTask().execute();
									} else {
										Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
									}
								} else if (mFromTag != null && mFromTag.equalsIgnoreCase("MyPastOrders")) {
									if (mSessionManager.haveNetworkConnection()) {
										new PastOrderClaimPointsAsynTask().execute();
									} else {
										Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
									}
								}  else {
									if (mSessionManager.haveNetworkConnection()) {
										// Logged-in users with a null or unknown "from" extra take
										// the general review endpoint.
										new SubmitReviewAsynTask().execute();
									} else {
										Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
									}
								}

							} else {
								// Guest and anonymous users: the trimmed name and email must both
								// be non-empty, and the email must pass
								// ValidateInputFields.isEmailValid. These users always go through
								// SubmitReviewAsynTask, whatever mFromTag holds.
								if (mUserName.length() > 0) {

									if (mUserEmailId.length() > 0) {
										if (ValidateInputFields
												.isEmailValid(mUserEmailId)) {

											if (mSessionManager
													.haveNetworkConnection()) {
												new SubmitReviewAsynTask().execute();
											} else {
												Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
											}

										} else {
											Utility.showOKOnlyDialog(mContext, "Enter a valid email address", "Alert");
										}

									} else {
										Utility.showOKOnlyDialog(mContext, "Please enter your email address", "Alert");
									}

								} else {
									Utility.showOKOnlyDialog(mContext, "Please enter your name", "Alert");
								}
							}

						} else {
							Utility.showOKOnlyDialog(mContext, "Please select overall rating", "Alert");
						}
					} else {
						Utility.showOKOnlyDialog(mContext, "Please select value rating", "Alert");
					}

				} else {
					Utility.showOKOnlyDialog(mContext, "Please select atmosphere rating", "Alert");
				}

			} else {
				Utility.showOKOnlyDialog(mContext, "Please select food rating", "Alert");
			}

		} else {
			Utility.showOKOnlyDialog(mContext, "Please select service rating", "Alert");
		}
	}

	/**
	 * ShowOKOnlyDialog() - Will display dialog with ok button only
	 */
	private void showOKOnlyDialog(Context con, String msg, String title, final String fromTag) {
		// Linkify.addLinks marks web addresses, email addresses and phone numbers in a
		// SpannableString built from msg.
		SpannableString s = new SpannableString(msg);
		Linkify.addLinks(s, Linkify.ALL);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(con);
		alertDialog.setTitle(title).setMessage(msg).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// fromTag must not be null, because equalsIgnoreCase is called on it.
				// MyReservations sets Constants.FROM_TAG to MyBookings and opens HomeActivity, and
				// any other value opens Moreinfo. Both branches finish this activity.
				if(fromTag.equalsIgnoreCase("MyReservations")) {
					Constants.FROM_TAG = "MyBookings";
					Intent slidemenuIntent = new Intent(mContext, HomeActivity.class);
					startActivity(slidemenuIntent);
					finish();
				} else {
					Intent venueDetailsIntent = new Intent(mContext, Moreinfo.class);
					startActivity(venueDetailsIntent);
					finish();
				}
			}
		});
		// show() creates the dialog's views, so android.R.id.message can only be looked up after
		// this call. LinkMovementMethod makes any link spans in that text respond to taps.
		AlertDialog alert = alertDialog.show();
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onBackPressed() {
		// Runs the close-icon navigation first, so the "from" cases set Constants.FROM_TAG and
		// start SlidemenuActivity before the default back handling runs.
		navigateToRespectivePage();
		super.onBackPressed();
	}

	/**
	 * MyReservations stores MyBookings and MyPastOrders stores MyOrders in the static
	 * Constants.FROM_TAG, which lives beyond this activity, and both then open SlidemenuActivity.
	 * Every branch finishes this activity, and a null or any other mFromTag just finishes it.
	 */
	private void navigateToRespectivePage() {
		if(mFromTag != null && mFromTag.equalsIgnoreCase("MyReservations")) {
			Constants.FROM_TAG = "MyBookings";
			Intent slidemenuIntent = new Intent(mContext, SlidemenuActivity.class);
			startActivity(slidemenuIntent);
			finish();
		} else if(mFromTag != null && mFromTag.equalsIgnoreCase("MyPastOrders")) {
			Constants.FROM_TAG = "MyOrders";
			Intent slidemenuIntent = new Intent(mContext, SlidemenuActivity.class);
			startActivity(slidemenuIntent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Shows the dialog telling the review was submitted and the points earned
	 */
	private void showReviewandRedeemPointsSuccessfully() {

		// A Dialog with a full-screen, no-title theme. It can be dismissed both by the back button
		// and by touching outside it.
		guestDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		guestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		guestDialog.setCancelable(true);
		guestDialog.setCanceledOnTouchOutside(true);
		guestDialog.setContentView(R.layout.dialog_review_redeem_points);
		TextView textView_review_points = (TextView) guestDialog.findViewById(R.id.txt_review_points);
		// String.valueOf on the CLAIM_POINTS extra gives the text null when the extra was absent.
		textView_review_points.setText(String.valueOf(mClaimPoints));

		TextView home = (TextView) guestDialog.findViewById(R.id.txt_home);
		TextView txtTitle = (TextView) guestDialog.findViewById(R.id.txt_title);
		TextView txtReviewSuccess = (TextView) guestDialog.findViewById(R.id.txt_review_submitted_successfully);
		TextView txtYouEarned = (TextView) guestDialog.findViewById(R.id.txt_you_earned);
		TextView txtPointsLbl = (TextView) guestDialog.findViewById(R.id.txt_points_lbl);

		Utility.setTypefaceToTextView(mContext, txtTitle, Constants.FONT_PROXIMANOVA_BOLD);
		Utility.setTypefaceToTextView(mContext, textView_review_points, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, home, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, txtReviewSuccess, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, txtYouEarned, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, txtPointsLbl, Constants.FONT_PROXIMANOVA_REGULAR);

		// Home sets Constants.FROM_TAG to MyRewards and starts SlidemenuActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing
		// SlidemenuActivity in the task. The dialog is dismissed after the start.
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Constants.FROM_TAG = "MyRewards";
				Intent intent = new Intent(WriteReviewActivity.this, SlidemenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				guestDialog.dismiss();
			}
		});

		guestDialog.show();
	}

	

	/***
	 * Submits the past order review and claims its points
	 * **/
	class PastOrderClaimPointsAsynTask extends AsyncTask<String, Void, String> {
		/**
		 * Runs on the UI thread before doInBackground, so the custom loader is visible while the
		 * request runs, and onPostExecute hides it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(mContext);
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the request throws, and onPostExecute then does nothing but hide
			// the loader.
			String response = "";
			// Only query parameters are added, so builder.build().toString() gives just the
			// encoded query starting with a question mark, which is appended to the endpoint's
			// base URL. appendQueryParameter percent-encodes each key and value.
			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
			// Past-order keys: the service slot is sent as foodquantityRating, food as
			// foodqualityRating, atmosphere as packingRating and value as deliverytimingRating.
			// For example, tapping packaging four sends packingRating=4.
			builder.appendQueryParameter("foodquantityRating", mServiceRatingNew);
			builder.appendQueryParameter("foodqualityRating", mFoodRatingNew);
			builder.appendQueryParameter("packingRating", mAtmosphereRatingNew);
			builder.appendQueryParameter("deliverytimingRating", mValueRatingNew);
			builder.appendQueryParameter("rating", mOverallRatingNew);
			// Name and email come from the session, because this task only runs for logged-in
			// users; the email here is the session's username value.
			builder.appendQueryParameter("guestName", mSessionManager.getStrVal("name"));
			builder.appendQueryParameter("guestEmail", mSessionManager.getStrVal("username"));
			builder.appendQueryParameter("title", mReviewTitle);
			builder.appendQueryParameter("comment", mReviewDescription);
			builder.appendQueryParameter("orderId", mOrderId);
			builder.appendQueryParameter("venueId", mVenueId);
			builder.appendQueryParameter("deviceToken", Utility.getSharedPrefStringData(WriteReviewActivity.this, "gcm_id"));
			// Build.ID, Build.SERIAL and the SessionManager IMEI are joined by commas into one
			// deviceId value.
			builder.appendQueryParameter("deviceId", Build.ID+","+Build.SERIAL+","+mSessionManager.getImei());
			String url = APIConstants.setPastOrderClaimUrl()+ builder.build().toString();
			try {
				// A GET request with all review fields in the URL. The access key, app type and
				// app version travel as headers.
				HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
						.header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
				// 2 * 60 * 1000 = 120000 ms, a two-minute limit on connecting only. body() then
				// performs the request and reads the whole reply as a string.
				request.connectTimeout(2 * 60 * 1000);
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				// doInBackground runs off the UI thread, so the timeout dialog is posted through
				// runOnUiThread. It appears only when the exception message contains
				// SocketTimeoutException; any other failure is only printed.
				runOnUiThread(new Runnable() {
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException"))
							Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
					}
				});
			}
			// Logged after the try, so the URL and the response, empty or not, are written both on
			// success and on failure.
			Utility.showLogMessage(mContext, TAG, "Request url " + url);
			Utility.showLogMessage(mContext, TAG, "RESPONSE" + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null or empty result skips parsing, and only the loader is hidden.
			if (result != null && result.length() != 0) {
				if (result != null && result.length() > 0) {

					try {
						// Expects a top-level object holding a response object, whose validation
						// and message strings decide the outcome. A missing response object or
						// malformed JSON throws into the catch, where only the stack trace is
						// printed.
						JSONObject jsonObject1 = new JSONObject(result);
						JSONObject jsonObject2 = jsonObject1.getJSONObject("response");

						// When response has no validation key, nothing is shown to the user.
						if (jsonObject2.has("validation")) {
						
							String validationMessage = jsonObject2.optString("validation");
							String validationTextMessage = jsonObject2.optString("message");

							// A validation value of success, ignoring case, shows a thank-you
							// toast, stores MyOrders in Constants.FROM_TAG and returns to
							// SlidemenuActivity. Any other value shows the server's message text
							// in an Alert dialog.
							if (validationMessage.equalsIgnoreCase("success")) {

								Utility.showToastMessageLongForRepeatOrder(mContext, "Thank you for sharing your experience with us!");
								
								Constants.FROM_TAG = "MyOrders";
								Intent intent = new Intent(WriteReviewActivity.this, SlidemenuActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							} else {
								Utility.showOKOnlyDialog(WriteReviewActivity.this, validationTextMessage, "Alert");
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs after every branch, parse failures included, so the loader always comes down.
			Utility.hideEatzCustomLoader(mContext);
		}
	}

	/***
	 * Submits the reservation review and claims its points
	 * **/
	class ReservationClaimPointsAsynTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same loader handling as the past-order task, started on the UI thread before the
			// request.
			Utility.showEatzCustomLoader(mContext);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
			// Reservation keys use the plain serviceRating, foodRating, atmosphereRating and
			// valueRating names, the same as SubmitReviewAsynTask.
			builder.appendQueryParameter("serviceRating", mServiceRatingNew);
			builder.appendQueryParameter("foodRating", mFoodRatingNew);
			builder.appendQueryParameter("atmosphereRating", mAtmosphereRatingNew);
			builder.appendQueryParameter("valueRating", mValueRatingNew);
			builder.appendQueryParameter("rating", mOverallRatingNew);
			// venueId is appended twice, first from the session's venue_id and later from the
			// venueId extra, and Uri.Builder keeps both pairs in that order in the query.
			builder.appendQueryParameter("venueId", mSessionManager.getStrVal("venue_id"));
			builder.appendQueryParameter("guestName", mSessionManager.getStrVal("name"));
			builder.appendQueryParameter("guestEmail", mSessionManager.getStrVal("username"));
			builder.appendQueryParameter("title", mReviewTitle);
			builder.appendQueryParameter("comment", mReviewDescription);
			// The reservation id comes from the reservationId extra and stays null if the intent
			// lacked it.
			builder.appendQueryParameter("reservationId", mBookingId);
			builder.appendQueryParameter("venueId", mVenueId);
			builder.appendQueryParameter("deviceToken", Utility.getSharedPrefStringData(WriteReviewActivity.this, "gcm_id"));
			builder.appendQueryParameter("deviceId", Build.ID+","+Build.SERIAL+","+mSessionManager.getImei());
			// Same path as the past-order task: the query is appended to the reservation claim
			// base URL and sent with the same headers and the same two-minute connect limit.
			String url = APIConstants.setReservationClaimUrl() + builder.build().toString();
			try {
				HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
						.header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
				request.connectTimeout(2 * 60 * 1000);
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						// As in the other tasks, only a message containing SocketTimeoutException
						// brings up the Information dialog.
						if (e.getMessage().contains("SocketTimeoutException"))
							Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
					}
				});
			}
			Utility.showLogMessage(mContext, TAG, "Request url " + url);
			Utility.showLogMessage(mContext, TAG, "RESPONSE" + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null && result.length() != 0) {
				if (result != null && result.length() > 0) {

					try {
						JSONObject jsonObject1 = new JSONObject(result);
						// Replies are judged the same way as in the past-order task: by the
						// validation string inside the response object.
						JSONObject jsonObject2 = jsonObject1.getJSONObject("response");
						
						if (jsonObject2.has("validation")) {
						
							String validationMessage = jsonObject2.optString("validation");
							String validationTextMessage = jsonObject2.optString("message");

							if (validationMessage.equalsIgnoreCase("success")) {

								Utility.showToastMessageLongForRepeatOrder(mContext, "Thank you for sharing your experience with us!");
								
								// On success the reservation flow stores MyBookings in
								// Constants.FROM_TAG before returning to SlidemenuActivity.
								Constants.FROM_TAG = "MyBookings";
								Intent intent = new Intent(WriteReviewActivity.this, SlidemenuActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							} else {
								Utility.showOKOnlyDialog(WriteReviewActivity.this, validationTextMessage, "Alert");
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Hidden after parsing whatever the outcome, including parse errors.
			Utility.hideEatzCustomLoader(mContext);
		}
	}

	/***
	 * Submits the user review
	 * **/
	class SubmitReviewAsynTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request, as in the claim tasks.
			Utility.showEatzCustomLoader(mContext);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";

			Uri.Builder builder = new Uri.Builder();

			// Logged-in users send the session's user id, name and email value. Otherwise userId
			// is added with a null value and the name and email typed into the form are sent.
			if (mSessionManager.isLoggedIn()) {
				builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
				builder.appendQueryParameter("guestName", mSessionManager.getStrVal("name"));
				builder.appendQueryParameter("guestEmail", mSessionManager.getStrVal("email"));
			} else {
				builder.appendQueryParameter("userId", null);
				builder.appendQueryParameter("guestName", mUserName);
				builder.appendQueryParameter("guestEmail", mUserEmailId);
			}
			// The device token is read from the gcm_id shared preference, and the device id is
			// built the same way as in the claim tasks.
			builder.appendQueryParameter("deviceToken", Utility.getSharedPrefStringData(WriteReviewActivity.this, "gcm_id"));
			builder.appendQueryParameter("deviceId", Build.ID+","+Build.SERIAL+","+mSessionManager.getImei());
			builder.appendQueryParameter("serviceRating", mServiceRatingNew);
			builder.appendQueryParameter("foodRating", mFoodRatingNew);
			builder.appendQueryParameter("atmosphereRating", mAtmosphereRatingNew);
			builder.appendQueryParameter("valueRating", mValueRatingNew);
			builder.appendQueryParameter("rating", mOverallRatingNew);
			// Unlike the claim tasks, this endpoint gets its venueId only from the session's
			// venue_id.
			builder.appendQueryParameter("venueId", mSessionManager.getStrVal("venue_id"));
			builder.appendQueryParameter("title", mReviewTitle);
			builder.appendQueryParameter("comment", mReviewDescription);

			String url = APIConstants.setSubmitReview() + builder.build().toString();
			try {
				HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
						.header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
				// Same two-minute connect limit, and body() reads the whole reply.
				request.connectTimeout(2 * 60 * 1000);
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException"))
							Utility.showOKOnlyDialog(mContext,
									Constants.ConnectionTimeOut, "Information");
					}
				});
			}
			Utility.showLogMessage(mContext, TAG, "Request url " + url);
			Utility.showLogMessage(mContext, TAG, "RESPONSE" + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Hidden before parsing, unlike in the claim tasks, so it comes down even when the
			// result is empty.
			Utility.hideEatzCustomLoader(mContext);
			if (result != null && result.length() != 0) {
				if (result != null && result.length() > 0) {

					try {
						JSONObject jsonObject1 = new JSONObject(result);
						JSONObject jsonObject2 = jsonObject1
								.getJSONObject("response");

						// This endpoint's reply is judged by response.message, not by a validation
						// key. Without a message key nothing is shown and the fields keep their
						// text.
						if (jsonObject2.has("message")) {

							String validationMessage = jsonObject2
									.optString("message");

							// Only that exact thank-you text, ignoring case, counts as success. It
							// shows an Information dialog and the screen stays open; any other
							// message is shown as a toast and the activity finishes.
							if (validationMessage
									.equalsIgnoreCase("Thank you for your review:).")) {

								Utility.showOKOnlyDialog(mContext, "Thank you for sharing your experience with us!", "Information");
							
							} else {
								Utility.showToastMessageLongForRepeatOrder(WriteReviewActivity.this, validationMessage);
								finish();
							}
							// Runs in both branches whenever a message is present, clearing the
							// guest name and email, the title and the description. The star scores
							// and their labels keep their current values.
							mEdtUserName.setText("");
							mEdtUserEmailId.setText("");
							mEdtReviewTitle.setText("");
							mEdtReviewDescription.setText("");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// A second hide after parsing; the first call at the start of onPostExecute
					// already covers the empty-result case.
					Utility.hideEatzCustomLoader(mContext);
				}
			}
		}
	}
}
