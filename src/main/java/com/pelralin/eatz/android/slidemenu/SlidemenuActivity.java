/*
 * Hosts the slide menu screen: onCreate inflates the layout, creates a SessionManager and wires
 * the views, then initUI shows MainFragment and may jump to another screen named by the shared
 * static Constants.FROM_TAG. Menu row clicks clear the container and call navigateFragment. That
 * method reuses a fragment already on the back stack under the same tag, or else replaces the
 * container and pushes a new entry named by that tag. onBackPressed decides what to do from the
 * name of the top back stack entry, so the tags passed to navigateFragment also control back
 * behaviour. Logout ends the session and starts HomeActivity in a fresh task.
 */
package com.pelralin.eatz.android.slidemenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

public class SlidemenuActivity extends AppCompatActivity implements View.OnClickListener {

	private String TAG = "MainActivity";
	
	private TextView mTxtLoginUser, mTxtMyAccount, mTxtMyOrders, mTxtMyReservations, mTxtMyDeals, mTxtMyFavourites, mTxtNotifications,
			mTxtOffers, mTxtLogout, mTxtEarnedPoints, mTxtNextRewardPoints;

	private SessionManager mSessionManager;

	private Context mContext;

	private LinearLayout mLlMyAccount, mLlMyOrders, mLlMyReservations, mLlMyDeals, mLlMyFavourites, mLlNotifications, mLlOffers,
			mLlLogout, mLlContainer;

	public Toolbar mToolbar;

	private ImageView mImgClose;

	private SeekBar mSeekBarPoints;

	private int mClosePressCount = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_slidemenu);

		// Set before SessionManager and initUI, which both take mContext.
		mContext = this;

		mSessionManager = new SessionManager(mContext);

		initUI();

		Utility.getGoogleAnalyticsTracker(this);
	}


	/**
	 * method init UI
	 * */
	private void initUI() {

		// LinearLayouts
		mLlContainer = (LinearLayout) findViewById(R.id.ll_frame_container_parent);
		mLlMyAccount = (LinearLayout) findViewById(R.id.ll_my_account);
		mLlMyOrders = (LinearLayout) findViewById(R.id.ll_my_orders);
		mLlMyReservations = (LinearLayout) findViewById(R.id.ll_my_reservations);
		mLlMyDeals = (LinearLayout) findViewById(R.id.ll_my_deals);
		mLlMyFavourites = (LinearLayout) findViewById(R.id.ll_my_favourites);
		mLlNotifications = (LinearLayout) findViewById(R.id.ll_notifications);
		mLlOffers = (LinearLayout) findViewById(R.id.ll_offers);
		mLlLogout = (LinearLayout) findViewById(R.id.ll_logout);
		// Images
		mImgClose = (ImageView) findViewById(R.id.img_close);
		// Seekbar
		mSeekBarPoints = (SeekBar) findViewById(R.id.seekbar_points);
		// Textviews
		mTxtLoginUser = (TextView) findViewById(R.id.txt_login_user);
		mTxtMyAccount = (TextView) findViewById(R.id.txt_my_account);
		mTxtMyOrders = (TextView) findViewById(R.id.txt_my_orders);
		mTxtMyReservations = (TextView) findViewById(R.id.txt_my_reservations);
		mTxtMyDeals = (TextView) findViewById(R.id.txt_my_deals);
		mTxtMyFavourites = (TextView) findViewById(R.id.txt_my_favourites);
		mTxtNotifications = (TextView) findViewById(R.id.txt_notifications);
		mTxtOffers = (TextView) findViewById(R.id.txt_offers);
		mTxtLogout = (TextView) findViewById(R.id.txt_logout);
		mTxtEarnedPoints = (TextView) findViewById(R.id.txt_earned_points);
		mTxtNextRewardPoints = (TextView) findViewById(R.id.txt_nexr_reward_points);
		
		// Shown first so MainFragment becomes the bottom back stack entry; any FROM_TAG jump below
		// is pushed on top of it, and back navigation can then return to it.
		navigateFragment(new MainFragment(), "MainFragment", null);
		
		// setting TypeFaces to TextViews
		setTypeFaces();
		
		// Seekbar Touch Listener
		mSeekBarPoints.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mSeekBarPoints.setProgress(progress);
			}
		});

		// Binding OnClick Listeners
		bindOnClickListeners();
		
		// FROM_TAG is static state set by other screens before starting this activity. Each branch
		// resets it to "", so the jump happens once per request and at most one branch matches,
		// because every later check then compares against "".
		if(Constants.FROM_TAG.equalsIgnoreCase("MyFavourites")) {
			navigateFragment(new MyFavouritesFragment(), "MyFavouritesFragment", null);
			Constants.FROM_TAG = "";
		}
		if(Constants.FROM_TAG.equalsIgnoreCase("MyOrders")) {
			navigateFragment(new MyOrdersFragment(), "MyOrdersFragment", null);
			Constants.FROM_TAG = "";
		}
		if(Constants.FROM_TAG.equalsIgnoreCase("MyBookings")) {
			navigateFragment(new MyReservationsFragment(), "MyReservationsFragment", null);
			Constants.FROM_TAG = "";
		}
		// MainFragment is already shown at this point, so navigateFragment finds it by tag and
		// takes its detach/attach path instead of adding a second entry.
		if(Constants.FROM_TAG.equalsIgnoreCase("SavedAddresses")) {
			navigateFragment(new MainFragment(), "MainFragment", null);
			Constants.FROM_TAG = "";
		}
		if(Constants.FROM_TAG.equalsIgnoreCase("MyAccount")) {
			navigateFragment(new MyAccountFragment(), "MyAccountFragment", null);
			Constants.FROM_TAG = "";
		}
		if(Constants.FROM_TAG.equalsIgnoreCase("MyRewards")) {
			navigateFragment(new MyRewardsFragment(), "MyRewardsFragment", null);
			Constants.FROM_TAG = "";
		}
	}
	

	/**
	 * method to set TypeFaces to TextViews
	 * */
	private void setTypeFaces() {
		
		// Header texts get one font and the menu row labels another.
		Utility.setTypefaceToTextView(mContext, mTxtLoginUser, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtEarnedPoints, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtNextRewardPoints, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtMyAccount, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtMyOrders, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtMyReservations, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtMyDeals, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtMyFavourites, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtNotifications, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtOffers, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtLogout, Constants.FONT_PATRICKHAND_REGULAR);
	}
	
	
	/**
	 * method to bind onclick listeners
	 * */
	private void bindOnClickListeners() {
		mLlMyAccount.setOnClickListener(this);
		mLlMyOrders.setOnClickListener(this);
		mLlMyReservations.setOnClickListener(this);
		mLlMyDeals.setOnClickListener(this);
		mLlMyFavourites.setOnClickListener(this);
		mLlNotifications.setOnClickListener(this);
		mLlOffers.setOnClickListener(this);
		mLlLogout.setOnClickListener(this);
		// The close image shares the same onClick handler as the menu rows and is told apart by
		// view id.
		mImgClose.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		
		final int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.img_close:
			// Closes the whole menu activity rather than popping a fragment.
			finish();
			break;

		case R.id.ll_my_account:
			// The container is cleared before navigateFragment replaces its content with the
			// chosen fragment.
			mLlContainer.removeAllViews();
			navigateFragment(new MyAccountFragment(), "MyAccountFragment", null);
			break;
			
		case R.id.ll_my_orders:
			mLlContainer.removeAllViews();
			navigateFragment(new MyOrdersFragment(), "MyOrdersFragment", null);
			break;
			
		case R.id.ll_my_reservations:
			mLlContainer.removeAllViews();
			navigateFragment(new MyReservationsFragment(), "MyReservationsFragment", null);
			break;
			
		case R.id.ll_my_deals:
			mLlContainer.removeAllViews();
			navigateFragment(new MyDealsFragment(), "MyDealsFragment", null);
			break;
			
		case R.id.ll_my_favourites:
			mLlContainer.removeAllViews();
			navigateFragment(new MyFavouritesFragment(), "MyFavouritesFragment", null);
			break;
			
		case R.id.ll_notifications:
			mLlContainer.removeAllViews();
			navigateFragment(new NotificationsFragment(), "NotificationsFragment", null);
			break;
			
		case R.id.ll_offers:
			mLlContainer.removeAllViews();
			navigateFragment(new OffersFragment(), "OffersFragment", null);
			break;
			
		case R.id.ll_logout:
			mLlContainer.removeAllViews();
			// Session is cleared before HomeActivity starts; NEW_TASK with CLEAR_TASK drops this
			// activity and any others in the task, so back cannot return to the menu.
			mSessionManager.logoutUser();
			startActivity(new Intent(mContext, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * set toolbar screen title
	 * 
	 * @param title
	 */
	public void setToolBarTitle(final String title) {

		// Requires a non-null title, since length() is called on it; an empty title or a null
		// mToolbar leaves the current title unchanged.
		if (mToolbar != null && title.length() > 0) {
			mToolbar.setTitle(title);
		}
	}
	
	
	private void navigateToHomeScreen() {
		// Through navigateFragment this pops back to the existing MainFragment entry instead of
		// stacking a new one, as long as that entry is still on the stack.
		navigateFragment(new MainFragment(), "MainFragment", null);
	}

	/**
	 * method to handle back navigation based on the top back stack entry
	 * */
	@Override
	public void onBackPressed() {
		
		// Back stack handling applies only to logged-in users; others are sent to HomeActivity.
		if (mSessionManager.isLoggedIn()) {
			
			try {
				final FragmentManager fragmentManager = getSupportFragmentManager();
				if (fragmentManager.getBackStackEntryCount() > 0) {
					// The top entry is the last index: with the stack [MainFragment,
					// MyOrdersFragment] the count is 2, so index 1 gives MyOrdersFragment.
					final FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager
							.getBackStackEntryCount() - 1);
					if (backStackEntry.getName().equalsIgnoreCase("MainFragment")) {
						// MainFragment on top means the menu root is showing, so back leaves the
						// activity.
						finish();
					} else if(backStackEntry.getName().equalsIgnoreCase("MyAccountFragment") || backStackEntry.getName().equalsIgnoreCase("OffersFragment") 
							|| backStackEntry.getName().equalsIgnoreCase("NotificationsFragment") || backStackEntry.getName().equalsIgnoreCase("InviteFriendsFragment")
							|| backStackEntry.getName().equalsIgnoreCase("MyDealsFragment") || backStackEntry.getName().equalsIgnoreCase("MyRewardsFragment")
							|| backStackEntry.getName().equalsIgnoreCase("HelpAndSupportFragment")) {
						mClosePressCount = 0;
						// The default handling pops just this one entry, returning to whatever was
						// beneath it.
						super.onBackPressed();
					} else if(backStackEntry.getName().equalsIgnoreCase("MyOrdersFragment") || backStackEntry.getName().equalsIgnoreCase("MyReservationsFragment") 
							|| backStackEntry.getName().equalsIgnoreCase("MyFavouritesFragment")) {
						mClosePressCount = 0;
						// These screens return straight to MainFragment, popping every entry above
						// it in one step rather than one at a time.
						navigateToHomeScreen();
					} else if (backStackEntry.getName().equalsIgnoreCase(ManageSavedAddressesFragment.TAG)) {
						// The activity is restarted with FROM_TAG set to "MyAccount", so the new
						// instance's initUI opens MyAccountFragment on top of MainFragment.
						Constants.FROM_TAG = "MyAccount";
						Intent intent = new Intent(SlidemenuActivity.this, SlidemenuActivity.class);
						startActivity(intent);
						finish();
						mClosePressCount = 0;						
					}
				} else {
					// With an empty back stack, the default handling finishes the activity.
					super.onBackPressed();
				}
			} catch (Exception e) {
				// Any exception from the checks above is printed and a pop is requested on the
				// platform fragment manager, not the support one used elsewhere.
				e.printStackTrace();
				getFragmentManager().popBackStack();
			}
		} else {
			
			// navigating to Home screen
			final Intent availableShiftsIntent = new Intent(mContext, HomeActivity.class);
			startActivity(availableShiftsIntent);
			finish();
		}

		// Runs after every branch above, so the exit animation is applied whether the activity
		// finished or only a fragment changed.
		overridePendingTransition(0, R.anim.slide_right_to_left);
	}

	
	/**
	 * method to navigate from one fragment to another
	 * 
	 * @param fragment
	 * @param fragmentTag
	 * @param bundle
	 */
	public void navigateFragment(final Fragment fragment, final String fragmentTag, final Bundle bundle) {

		final FragmentManager fragmentManager = getSupportFragmentManager();

		// With flags 0, entries above the one named fragmentTag are popped and that entry stays on
		// top; the result is true only if something was popped. Example: stack [MainFragment,
		// MyOrdersFragment, MyAccountFragment] with tag "MyOrdersFragment" pops MyAccountFragment
		// and returns true.
		boolean fragmentPopped = fragmentManager.popBackStackImmediate(fragmentTag, 0);

		// A new fragment is shown only when nothing was popped and no fragment with this tag
		// exists; in every other case the fragment passed in is never used and its bundle is
		// ignored.
		if (!fragmentPopped && fragmentManager.findFragmentByTag(fragmentTag) == null) {

			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (bundle != null) {
				fragment.setArguments(bundle);
			}
			// The tag names both the fragment and its back stack entry, which is the name
			// onBackPressed and later calls to this method match against.
			fragmentTransaction.replace(R.id.ll_frame_container_parent, fragment, fragmentTag);
			fragmentTransaction.addToBackStack(fragmentTag);
			fragmentTransaction.commit();
		} else if (!fragmentPopped) {
			final Fragment current = fragmentManager.findFragmentByTag(fragmentTag);
			// The fragment is already present but was not popped to, for example because it is
			// already on top; detaching and reattaching it rebuilds its view in place.
			fragmentManager.beginTransaction().detach(current).attach(current).commit();
		}
	}

}
