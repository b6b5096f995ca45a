/*
 * Shows one restaurant's menu as swipeable category tabs, with a cart bar, a veg toggle, item
 * search, and favourite, call and directions actions. The menu JSON is either fetched over HTTP or
 * read from a local database cache, and parseJsonDataFromDB parses it into result and
 * mSearch_response. getProductListFromPostExe then writes each category's item object into the
 * session under the category name and builds one MenuList fragment per tab. The veg and search
 * rebuilds read those session entries back, so they depend on that method having run first. The
 * cart is a JSON object kept as a string under the session key cart_items: addCartItem edits it,
 * and calculateTotal recomputes the bar and, through takeToCart, the minimum-order check the cart
 * buttons use.
 */
package com.pelralin.eatz.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.database.DBHelper;
import com.pelralin.eatz.android.adapters.MenuAdapter;
import com.pelralin.eatz.android.adapters.PhoneNumberAdapter;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Whole parsed menu response. It stays null until parseJsonDataFromDB succeeds, and until then
	 * the tab rebuilding methods end in their catch blocks without changing the screen.
	 */
	private JSONObject result = null;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private SessionManager session;
	private ImageView mImgBack;
	private Menu menu;
	private TextView cart_amount;
	private TextView cart_next;
	/**
	 * Cart total and minimum order in whole currency units, both set by takeToCart. The next
	 * button and the cart bar open the cart only when order_amt is at least order_min_amount.
	 */
	int order_amt;
	int order_min_amount;

	private Dialog restaurantCallDialog;
	private TextView txtExtension;

	/**
	 * Working copy of the cart, reloaded from the session string on every addCartItem call and
	 * written back at its end, so the session value is the one that persists.
	 */
	private JSONObject cart_items;
	/**
	 * The details object of the menu response. addCartItem hands it to saveRestDetails on the
	 * first cart change.
	 */
	private JSONObject mSearch_response;
	/**
	 * Replaced by a new instance on every tab rebuild, so each rebuild must attach it to the
	 * ViewPager again.
	 */
	private PagerAdapter mSwipingViewAdapter;
	private DBHelper dbHelper;
	private ImageView mParentLayoutImg,mImgClose;
	private TextView mDealMsg;

	private AutoCompleteTextView edt_search;
	private ArrayAdapter<String> mAutoCompleteAdapter;
	ArrayList<String> mAutoCompeteArrayList = new ArrayList<String>();

	private RecyclerView phoneNumbersRecyclerView;
	private RecyclerView.Adapter mRecylerAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private ArrayList<String> stringArrayList;
	/**
	 * Set to true at the end of onCreate and cleared by the first addCartItem call, so the
	 * restaurant details are copied into the session once per activity instance.
	 */
	private boolean mSaveRestDataOnlyOnce;
	private ToggleButton veg;
	private String mRestLatitude;
	private String mRestLangitude;
	private String mRestNameForDirection;
	/**
	 * Last submitted search text, kept untrimmed. The veg toggle and getVegTypeMenuList reapply it
	 * when it is non-empty.
	 */
	private String mSearchKey;
	private ArrayList<String> mPhoneArrayList;
	/**
	 * Either 0 or 1, following isFavourite from the response and the results of the favourite
	 * tasks. It decides whether the favourite item adds the venue or asks to remove it.
	 */
	private int favouritesCount=0;
	private MenuItem mFavouriteMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_restaurant);
			session = new SessionManager(this);
			menu=menu;

			cart_items = new JSONObject();
			dbHelper = new DBHelper(this);

			AppBarLayout layout = (AppBarLayout) findViewById(R.id.appbar);
			final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);

			/** Custom toolbar view showing the restaurant name **/
			final View toolbar_view = View.inflate(this, R.layout.action_title_restaurant, null);
			TextView textView_restname = (TextView) toolbar_view.findViewById(R.id.txt_reataurant_name);
			toolbar.addView(toolbar_view);

			mImgBack = (ImageView) findViewById(R.id.img_back);
			mImgBack.setOnClickListener(this);
			getSupportActionBar().setTitle("");
			TextView min_order=(TextView)findViewById(R.id.min_order_amount);
			TextView txt_ruppee=(TextView)findViewById(R.id.txt_ruppee);
			TextView delivery_time=(TextView)findViewById(R.id.delivery_time_txt);
			mParentLayoutImg=(ImageView)findViewById(R.id.parent_layout_no_image);
			mDealMsg=(TextView)findViewById(R.id.deals);
			mParentLayoutImg.setVisibility(View.VISIBLE);

			/** For Typeface **/
			Typeface head = Typeface.createFromAsset(getAssets(),"fonts/PATRICKHAND_REGULAR.TTF");
			// The minimum order comes from the intent extra minOrderVal. A null value or "na" in
			// any case leaves it at 0, which shows "No Min" and hides the rupee sign, while "150"
			// shows 150. A non-numeric value throws inside the try and leaves the label as laid
			// out.
			int minimumOrder=0;
			String minimumOrderVal= null;
			String restName="";
			Intent intent = getIntent();
			if (intent!=null) {
				minimumOrderVal= intent.getStringExtra("minOrderVal");
				restName=intent.getStringExtra("RestName");
			}
			try{
				if (minimumOrderVal!=null && !minimumOrderVal.equalsIgnoreCase("na")) {
					minimumOrder=Integer.parseInt(minimumOrderVal);
				}

				if(minimumOrder>0){
					min_order.setText(""+minimumOrder);
				}else{
					txt_ruppee.setVisibility(View.GONE);
					min_order.setText("No Min");
				}

			}catch (Exception e1){
				e1.printStackTrace();
			}

			textView_restname.setText(restName);
			delivery_time.setText((session.getStrVal("delivery_time"))+" Min");
			min_order.setTypeface(head);

			delivery_time.setTypeface(head);
			/** For Calulating Cart Total **/
			cart_amount=(TextView)findViewById(R.id.cart_value);
			cart_next=(TextView)findViewById(R.id.next);

			cart_amount.setTextColor(getResources().getColor(R.color.dark_yellow));

			// The bar is filled here and again by onPostResume, which runs after onCreate and
			// recomputes both labels from the session.
			calculateTotal();
			cart_amount.setText("0");

			// A stored order_min_amount means a cart has been started, so takeToCart wires the
			// next button with the minimum check. Otherwise the button only explains the minimum,
			// read from min_order and shown as 0 when it is not a number.
			if(session.hasVal("order_min_amount") ) {
				takeToCart();
			}else{
				cart_next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Local variable that shadows the field; it is parsed fresh on each tap.
						int order_min_amount = 0;
						try {
							order_min_amount = Integer.parseInt(session.getStrVal("min_order"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						Utility.showOKOnlyDialog(Restaurant.this, "This restaurant has a minimum order value of  " + Utility.getResourcesString(Restaurant.this, R.string.oneRupee) + " " + order_min_amount + " for delivery", "Alert");
					}
				});

			}

			RelativeLayout cart_container=(RelativeLayout)findViewById(R.id.cart_container);
			// Tapping the bar applies the same checks as the next button: an empty cart asks for
			// items, a total below order_min_amount shows the minimum, and otherwise Cart opens.
			// It relies on the field values takeToCart last set.
			cart_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( session.hasVal("cart_items") ) {
						if (order_amt >= order_min_amount) {
							cart_next.setTextColor(getResources().getColor(R.color.white));
							Intent i = new Intent(Restaurant.this, Cart.class);
							startActivity(i);
						} else {
							Utility.showOKOnlyDialog(Restaurant.this, "This restaurant has a minimum order value of  " + Utility.getResourcesString(Restaurant.this, R.string.oneRupee) +" "+  order_min_amount + " for delivery", "Alert");
						}
					} else {
						Utility.showOKOnlyDialog(Restaurant.this, "Add items to your cart to proceed.", "Alert");
					}
				}
			});

			/**
			 * For scrolling Horizontally
			 */
			viewPager = (ViewPager) findViewById(R.id.id_viewpager);
			tabLayout = (TabLayout) findViewById(R.id.id_tabs);

			// Loads the menu. mSaveRestDataOnlyOnce is armed only after this call, so the first
			// cart change copies the restaurant details into the session.
			setupAdapter();

			mSaveRestDataOnlyOnce=true;

			/**
			 *	SearchView and Veg Type
			 */
			setUIForSearchAndVegType();

			Utility.getGoogleAnalyticsTracker(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes search and veg state left in the session by an earlier visit, so the screen starts
	 * with the unfiltered menu. It then wires the veg toggle, the search box, its suggestions and
	 * the clear icon.
	 */
	private void setUIForSearchAndVegType(){
		session.removeVal("searchValInMenuItemList");
		session.removeVal("show_only_veg");
		mSearchKey="";
		/**
		 *	Finding Veg Item Id
		 */
		veg =(ToggleButton)findViewById(R.id.toggle_veg);
		Log.d("veg",veg.isChecked()+"===="+session.getStrVal("show_only_veg"));

		veg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("veg","if"+veg.isChecked());
				// Checking the toggle stores show_only_veg and rebuilds the tabs through
				// getVegTypeMenuList. Unchecking removes the key and rebuilds from result, which
				// also restores the session category entries createList rewrote, then reapplies
				// any search.
				if (veg.isChecked()) {
					veg.setSelected(true);
					session.storeVal("show_only_veg", "yes");
					getVegTypeMenuList();

				} else {
					veg.setSelected(false);
					session.removeVal("show_only_veg");
					getProductListFromPostExe();
					/** Reapply the current search **/
					if(mSearchKey!=null && mSearchKey.length()>0){
						getSearchMenuList(mSearchKey);
					}
				}
			}
		});

		/**
		 *	finding Search view Id
		 */
		edt_search = (AutoCompleteTextView) findViewById(R.id.search);
		edt_search.setHint("Search By Item");
		mImgClose=(ImageView)findViewById(R.id.img_close);
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView mTextView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// Only the keyboard's search action submits. Other actions return false so the
				// view's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						 searchData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handled = true;
				}
				return handled;
			}
		});

		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Utility.printLog("Calling default filter", "Calling default filter" + s);
				// Typing alone does not filter; non-empty text only shows the clear icon. When the
				// box becomes empty or only spaces, the full menu is rebuilt and that text goes to
				// getSearchMenuList, which ends any filter.
				if(edt_search.getText().toString().trim().length()>0){
					mImgClose.setVisibility(View.VISIBLE);
				}else {
					getProductListFromPostExe();
					mImgClose.setVisibility(View.GONE);
					session.removeVal("searchValInMenuItemList");
					getSearchMenuList(String.valueOf(s));
				}
			}
		});

		edt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the hint and brings up the keyboard when the box is tapped.
				edt_search.setHint("");
				edt_search.requestFocus();
				InputMethodManager imm = (InputMethodManager) Restaurant.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edt_search, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		edt_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// By the time this listener runs, the view has already replaced the box text with
				// the picked suggestion, so searchData submits that suggestion.
				Toast.makeText(Restaurant.this, adapterView.getItemAtPosition(i).toString(), Toast.LENGTH_SHORT).show();
				searchData();
			}
		});
		mImgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clear icon empties the box and the stored key, then rebuilds and refilters
				// with an empty key before hiding the keyboard.
				edt_search.setText("");
				mSearchKey="";
				session.removeVal("searchValInMenuItemList");
				getProductListFromPostExe();
				getSearchMenuList(mSearchKey);
				Utility.hideSoftKeyboard(Restaurant.this, edt_search);
			}
		});
	}

	private void searchData() {
		// A non-empty trimmed key rebuilds the full tabs, stores the key as
		// searchValInMenuItemList and filters through getSearchMenuList. A blank key rebuilds,
		// drops the stored key and runs the filter with the blank text.
		mSearchKey=edt_search.getText().toString();
		if (mSearchKey.trim().length()>0) {
			getProductListFromPostExe();
			session.storeVal("searchValInMenuItemList", "" + mSearchKey);
			getSearchMenuList(mSearchKey);
			mImgClose.setVisibility(View.VISIBLE);
		}else{
			getProductListFromPostExe();
			mImgClose.setVisibility(View.GONE);
			session.removeVal("searchValInMenuItemList");
			getSearchMenuList(mSearchKey);
		}
		Utility.hideSoftKeyboard(Restaurant.this, edt_search);
	}

	/**
	 * Attaches the adapter again while keeping the visible page, so a refresh does not jump back
	 * to the first tab. The tab setup is posted, so it runs after the current work on the UI
	 * thread.
	 */
	private void notifySwipeAdapterData() {
		int pagerPosition = viewPager.getCurrentItem();
		viewPager.setAdapter(mSwipingViewAdapter);
		Utility.printLog("pagerPosition", "pos: " + pagerPosition);
		viewPager.setCurrentItem(pagerPosition);
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				tabLayout.setupWithViewPager(viewPager);
			}
		});
	}

	public void takeToCart() {
		// The value "na" is replaced by min_order, so the minimum follows the current restaurant's
		// setting.
		if(session.getStrVal("order_min_amount").equals("na")){
			session.storeVal("order_min_amount", session.getStrVal("min_order"));
		}
		try {
			// On a non-numeric value the field keeps its previous value, which is 0 on the first
			// call.
			order_min_amount=Integer.parseInt(session.getStrVal("order_min_amount"));
			} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		TextView total=(TextView)findViewById(R.id.cart_value);
		// Reads back the total label that calculateTotal has just written; text that is not an
		// integer throws NumberFormatException out of this method. Example: a cart total of 390
		// with a minimum of 400 shows the minimum dialog on tap, while 400 or more opens Cart.
		order_amt=Integer.parseInt(total.getText().toString());

		cart_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if (session != null && session.hasVal("cart_items")) {
				if(order_amt >= order_min_amount) {
					cart_next.setTextColor(getResources().getColor(R.color.white));
					Intent i = new Intent(Restaurant.this, Cart.class);
					startActivity(i);
				} else {
					Utility.showOKOnlyDialog(Restaurant.this, "This restaurant has a minimum order value of  " + Utility.getResourcesString(Restaurant.this, R.string.oneRupee) + " " + order_min_amount + " for delivery", "Alert");
				}
			} else {
				Utility.showOKOnlyDialog(Restaurant.this, "Add items to your cart to proceed.", "Alert");
			}
			}
		});
	}

	/**
	 * Asks before replacing the cart. On Confirm, the cart and its venue id are removed so
	 * addCartItem starts a new cart bound to the current venue, then the bar and the given
	 * quantity label are refreshed. Cancel leaves the cart and the label unchanged.
	 */
	public void showalrt(final int itemId, final int qty, final int cost, final String portion, final String name,final TextView qty_txt,final int veg_type){

		MaterialDialog dialog = new MaterialDialog.Builder(Restaurant.this)
				.title("Alert")
				.content(Utility.getResourcesString(Restaurant.this, R.string.alert_restaurants))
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
						session.removeVal("order_venue_id");
						session.removeVal("cart_items");
						addCartItem(itemId, qty, cost,portion,name, veg_type);
						calculateTotal();
						qty_txt.setText(""+qty);
					}
				})
				.contentColor(getResources().getColor(R.color.black))
				.build();
		dialog.show();
	}

	public void addCartItem(int item_id, int qty, int cost,String portion,String name, int veg_type) {
		// The first cart change in this activity copies the restaurant details into the session
		// before the cart itself is touched.
		if(mSaveRestDataOnlyOnce){
			mSaveRestDataOnlyOnce=false;
			saveRestDetails(mSearch_response);
			Utility.printLog("Rest Details data", ""+mSearch_response);
		}

		Log.e("Cart", "Item:" + item_id + ", qty:" + qty + ",cost:" + cost + ", portion" + portion);
		try {
			// An existing cart is reloaded from the session, so changes made on other screens are
			// kept. A new cart records the venue id and minimum order it belongs to.
			if (session.hasVal("cart_items")) {
				cart_items = new JSONObject(session.getStrVal("cart_items"));
				Log.e("Carts", "has cart items..." + session.getStrVal("cart_items"));
			}
			else {
				Log.e("New Cart item","order venue id set...");
				session.storeVal("order_venue_id", session.getStrVal("venue_id"));
				session.storeVal("order_min_amount", session.getStrVal("min_order"));

				cart_items = new JSONObject();
			}

			// Keys are the item id as a string. For an item already in the cart only qty changes,
			// and a qty of 0 or less removes the entry; cost, portion and name keep their first
			// values. Example: a cart of {"12":{qty:2,...}} given item 12 with qty 0 becomes {}. A
			// new item is stored with every field even when qty is 0, and calculateTotal skips
			// such entries.
			if (cart_items.has(String.valueOf(item_id))) {

				Utility.printLog("cart items stored already", cart_items.toString());
				JSONObject item = cart_items.getJSONObject(String.valueOf(item_id));
				if (qty <= 0) {
					cart_items.remove(String.valueOf(item_id));
					Log.d("Remove Item", "Removing item " + item_id);
				} else {
					item.put("qty", qty);
					Utility.printLog("inside qty",""+qty);
				}
			} else {
				JSONObject item = new JSONObject();
				item.put("id", item_id);
				item.put("qty", qty);
				item.put("cost", cost);
				item.put("portion", portion);
				item.put("name", name);
				item.put("vegType", veg_type);
				cart_items.put(String.valueOf(item_id), item);
				Utility.printLog("inside newItem",""+item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("cart", "cart_items:" + cart_items.toString());

		// Runs even after a JSONException, so the session gets whatever state cart_items had
		// reached.
		session.storeVal("cart_items", cart_items.toString());
	}

	/**
	 * Copies the restaurant's details into session keys. getString and getJSONObject throw on a
	 * missing key, and the outer catch then skips every later store. For example, a response
	 * without phone leaves the charge, address and location keys as they were.
	 */
	private void saveRestDetails(JSONObject mSearch_response) {
		try {
			session.storeVal("restaurant_name", mSearch_response.getString("venue_name"));
			session.storeVal("city_id",  mSearch_response.getString("city_id"));
			session.storeVal("venue_order_setting", mSearch_response.getString("venue_order_setting"));
			session.storeVal("restaurant_phone", mSearch_response.getString("phone"));

			JSONObject chrg= mSearch_response.getJSONObject("venue_order_setting");
			session.storeVal("delcharges", chrg.getString("flat_charges"));
			session.storeVal("deliveryTypeToAddCharges", chrg.getString("delivery_type"));
			session.storeVal("tax", chrg.getString("vat_charges"));
			session.storeVal("service_charges", chrg.getString("service_charges"));
			// service_charges_1 is optional. Removing the key when it is absent stops a value
			// saved for another restaurant from staying in the session.
			if (chrg.has("service_charges_1")) {
				session.storeVal("service_charges1", chrg.getString("service_charges_1"));
			}else{
				session.removeVal("service_charges1");
			}
			session.storeVal("fulladdress", mSearch_response.getString("address1"));
			// Wrapped in its own try so a missing min_order does not stop the stores that follow.
			try {
				JSONObject order_setting = mSearch_response.getJSONObject("venue_order_setting");
				session.storeVal("min_order", order_setting.getString("min_order"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			/** Save additional info about the restaurant **/
			if (mSearch_response.has("venue_detail")) {
				JSONObject venue_detail = mSearch_response.getJSONObject("venue_detail");
				session.storeVal("restaurant_email", venue_detail.getString("email"));
				session.storeVal("restaurant_payment_type", venue_detail.getString("payment_type_id"));
				session.storeVal("restaurant_overview", venue_detail.getString("overview"));
			}

			if (mSearch_response.has("venue_location")) {
				JSONObject venue_location = mSearch_response.getJSONObject("venue_location");
				session.storeVal("restaurant_latitude", venue_location.getString("lat"));
				session.storeVal("restaurant_longitude", venue_location.getString("lon"));
				session.storeVal("latlon", venue_location.getString("lat") + "," + venue_location.getString("lon"));
			}

			JSONObject venue_loc = mSearch_response.getJSONObject("location");
			session.storeVal("restaurant_location", venue_loc.getString("name"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the item count and total labels from the session cart. total_items counts entries
	 * with a positive qty, not units. Example: {"12":{qty:2,cost:150},"15":{qty:1,cost:90}} gives
	 * 2 items and a total of 2×150 + 1×90 = 390.
	 */
	public void calculateTotal() {

		TextView items_count = (TextView) findViewById(R.id.count);
		TextView total = (TextView) findViewById(R.id.cart_value);
		if (session.hasVal("cart_items")) {
			try {
				JSONObject cart = new JSONObject(session.getStrVal("cart_items"));

				Iterator<String> item_list = cart.keys();
				int total_cost = 0;
				int total_items = 0;
				while (item_list.hasNext()) {
					String item_key = item_list.next();
					if (cart.has(item_key)) {
						JSONObject item = cart.getJSONObject(item_key);
						Log.d("calculateTotal", item_key + " - qty:" + item.getInt("qty") + " x " + item.getInt("cost") );

						if(item.getInt("qty")>0) {
							total_items++;
							total_cost += (item.getInt("cost") * item.getInt("qty"));
							Log.e("total_items*******", total_items + "");
						}
					}
					else{
						Log.d("CartTotal","Item not found");
					}
				}
				Log.d("CalculateTotal", "Calling Total ::" + total_cost + ", " + total_items);
				// When no entry has a positive quantity, the cart and its venue and minimum keys
				// are removed. The next item then starts a new cart through addCartItem's new-cart
				// branch.
				if (total_items == 0)
				{
					if( session.hasVal("order_venue_id") ) {
						session.removeVal("order_venue_id");
						session.removeVal("order_min_amount");
						Log.e("total items *******", "inside order_venue_id");
					}
					session.removeVal("cart_items");
					Log.e("total items *******", "inside if");
				}
				items_count.setText(String.valueOf(total_items));
				total.setText(String.valueOf(total_cost));
				// takeToCart reads back the total just written, which keeps order_amt in step with
				// the label.
				takeToCart();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// With no cart, both labels show zero and takeToCart is not called, so order_amt keeps
			// its previous value.
			items_count.setText("0");
			total.setText("0");
		}

	}

	/**
	 * Recomputes the bar each time the activity comes to the front, because the cart lives in the
	 * session rather than in this activity.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		calculateTotal();
	}

	/**
	 * Attaches the adapter again so the pager lays out its pages again on return. This is skipped
	 * until the first menu load has created an adapter.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mSwipingViewAdapter!=null) {
			viewPager.setAdapter(mSwipingViewAdapter);
			mSwipingViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.restaurant_menu, menu);
		 // Kept so that parseJsonDataFromDB and the favourite tasks can change its icon. It is
		 // null until this method has run.
		 mFavouriteMenuItem=menu.findItem(R.id.menuFavouriteButton);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menuFavouriteButton:
				Utility.showToastMessage(this,"Favourites");

				// Both favourite actions need a logged-in user and a network connection. A
				// logged-out user gets MoreInfo stored as "yes", the login screen opens, and this
				// activity finishes.
				if(session.isLoggedIn()) {

					// With favouritesCount at 0 the venue is added directly. Otherwise a dialog
					// asks before removing it.
					if (favouritesCount==0)
					{
						if (session.haveNetworkConnection()) {
							new AddFavouritesAsyncTask().execute();
						} else {
							Utility.showCustomDialogNetworkCheck(this, session);
						}
					}
					else
					{
						showRemoveFavouritesDialog();
					}
				}
				else
				{
					session.storeVal("MoreInfo","yes");
					Intent loginIntent=new Intent(this, UserLogin.class);
					startActivity(loginIntent);
					finish();
				}

				break;

			case R.id.menuMoreButton:

				Intent intent_venue_details= new Intent(this,Moreinfo.class);
				intent_venue_details.putExtra("linkAlias", session.getStrVal("view_restaurant_alias"));
				startActivity(intent_venue_details);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The back image closes the screen without touching the cart in the session.
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_more:
				showMoreInformationDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the reusable call dialog, then loads the menu from the network or the cache. With no
	 * connection only a network dialog appears, and result stays null.
	 */
	private void setupAdapter() {

		/** Adapter created to list call to restaurant numbers**/
		restaurantCallDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		restaurantCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		restaurantCallDialog.setCanceledOnTouchOutside(true);
		restaurantCallDialog.setCancelable(true);
		restaurantCallDialog.setContentView(R.layout.dialog_call_restaurant_numbers);
		//Gravity
		Window window = restaurantCallDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		// Clearing FLAG_NOT_TOUCH_MODAL makes the dialog window take touches outside its bounds
		// instead of passing them to the activity behind.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		window.setAttributes(wlp);
		restaurantCallDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		phoneNumbersRecyclerView = (RecyclerView) restaurantCallDialog.findViewById(R.id.resturant_phone_numbers_recycler_view);
		phoneNumbersRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(this);
		phoneNumbersRecyclerView.setLayoutManager(mLayoutManager);
		txtExtension = (TextView) restaurantCallDialog.findViewById(R.id.txt_extension_number);
		Utility.setTypefaceToTextView(this, txtExtension, Constants.FONT_PATRICKHAND_REGULAR);

		Log.d("Restaurants", "Calling setupAdapter");
		if (session.haveNetworkConnection()) {

			// When Utility.getDayDiffFRomTwoDates reports that a day has passed, today's date
			// becomes the new reference, the whole menu table is cleared and the menu is fetched
			// again. deviceId joins the build ID, the serial and the IMEI with commas.
			boolean isOneDayCompleted = Utility.getDayDiffFRomTwoDates(session);

			if( isOneDayCompleted )
			{

				/** Get current date **/
				String currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				session.storeVal("getStoredDateForMenuItems", currentDate);
				/** Delete all rows in Menu Items**/
				dbHelper.clearMenuItemsTable();

				String params = "linkalias=" + session.getStrVal("view_restaurant_alias");
				params += "&deviceId=" + android.os.Build.ID + "," + android.os.Build.SERIAL + "," + session.getImei();
				new webService().execute(params);
			}else{
				/** check Is already in **/
				if( dbHelper.CheckIsMenuItemAlreadyInDBorNot(session.getStrVal("view_restaurant_alias")) ){
					String respFromDB = dbHelper.retriveMenuItemsData(session.getStrVal("view_restaurant_alias"));
					parseJsonDataFromDB(respFromDB);
					mParentLayoutImg.setVisibility(View.GONE);
				}else{
					String params = "linkalias=" + session.getStrVal("view_restaurant_alias");
					params += "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
					String userId=session.getStrVal("userid");
					if (userId != null && !userId.equalsIgnoreCase("na")) {
						params += "&userId="+userId;
					}else{
						params += "&userId="+"0";
					}
					new webService().execute(params);
				}
			}
		} else {
			Utility.showCustomDialogNetworkCheck(this, session);
		}
	}

	private void parseJsonDataFromDB(String respFromDB) {
		try {
			result = new JSONObject(respFromDB);
			// getString throws when details is missing, which ends the method in the catch with
			// nothing shown.
			final String res = result.getString("details");
			mSearch_response = result.getJSONObject("details");

			/** Collect the restaurant phone numbers **/
			mPhoneArrayList = new ArrayList<String>();

			// When exotelnumber is present it becomes the only call number. Otherwise phone is
			// listed, then phone2 and mobile when non-empty and not "0". Example: with phone2 "0",
			// the list holds phone and mobile.
			if (result.has("exotelnumber")){

				String strExotelnumber = result.optString("exotelnumber");
				mPhoneArrayList.add(strExotelnumber);
				mRecylerAdapter = new PhoneNumberAdapter(this, mPhoneArrayList);
				phoneNumbersRecyclerView.setAdapter(mRecylerAdapter);
			}else
			{
				if (mSearch_response.has("phone")) {
					String strPhone1 = mSearch_response.optString("phone");
					mPhoneArrayList.add(strPhone1);
				}
				if (mSearch_response.has("phone2")) {
					String strPhone2 = mSearch_response.optString("phone2");
					if (strPhone2 != null && strPhone2.length() > 0 && !(strPhone2.equalsIgnoreCase("0"))) {
						mPhoneArrayList.add(strPhone2);
					}
				}
				if (mSearch_response.has("mobile")) {
					String strPhone3 = mSearch_response.optString("mobile");
					if (strPhone3 != null && strPhone3.length() > 0 && !(strPhone3.equalsIgnoreCase("0"))) {
						mPhoneArrayList.add(strPhone3);
					}
				}

				/**Creating adapter from String ArrayList**/
				mRecylerAdapter = new PhoneNumberAdapter(this, mPhoneArrayList);
				phoneNumbersRecyclerView.setAdapter(mRecylerAdapter);
			}

			/** Getting SubMenu and Menu List**/

			if (result.has("details")) {

				if (!res.isEmpty()) {

					/**Bind Extension Nuber to TextView**/
					if (mSearch_response.has("exotic_ext")) {
						String strExoticExtensionThreeDigit = mSearch_response.optString("exotic_ext");
						if (strExoticExtensionThreeDigit != null && strExoticExtensionThreeDigit.length() > 0 && !(strExoticExtensionThreeDigit.equalsIgnoreCase("0"))) {
							txtExtension.setVisibility(View.VISIBLE);
							txtExtension.setText("Ext - " + strExoticExtensionThreeDigit);
						} else {
							txtExtension.setVisibility(View.GONE);
						}
					}
					Utility.showLogMessage(this, "Numbers String", "Size String" + mPhoneArrayList.size());

					/**Getting Data From Response for Direction**/
					mRestNameForDirection = mSearch_response.getString("venue_name");
					if (mSearch_response.has("venue_location")) {
						JSONObject venue_location = mSearch_response.getJSONObject("venue_location");
						mRestLatitude = venue_location.getString("lat");
						mRestLangitude = venue_location.getString("lon");
					}

					// Venue details and id are stored and tabs built only when the response's
					// linkalias matches the alias that was requested. Otherwise the no-venues
					// dialog appears.
					if (mSearch_response.getString("linkalias").equals(session.getStrVal("view_restaurant_alias"))) {
						session.storeVal("venue_details", res);
						session.storeVal("venue_id", mSearch_response.getString("id"));
						getProductListFromPostExe();
					} else {
						Utility.showOKOnlyDialog(this, "No results found matching your criteria, Please refine your search and try again.", "No Venues Found");
					}
				}
			} else if (result.has("error") && result.getInt("error") == 1) {

				// Shows the first entry of the message array.
				if (result.has("message")) {
					String msg = result.getJSONArray("message").getString(0);
					Utility.showOKOnlyDialog(this, msg, "Alert");
				}
			}

			// The deal banner shows only for a non-empty deal string and is hidden otherwise.
			if (result.has("deal")) {
				if(result.getString("deal")!=null && result.getString("deal").length()>0){
					mDealMsg.setVisibility(View.VISIBLE);
					mDealMsg.setText(result.getString("deal"));
				}else{
					mDealMsg.setVisibility(View.GONE);
				}

			}else{
				mDealMsg.setVisibility(View.GONE);
			}

			/** Favourite check **/
			if (result.has("isFavourite")) {
				int isFavourate= result.optInt("isFavourite");

				if (isFavourate==0)
				{
					favouritesCount=0;
					mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.favourite_unselect_icon));
				}else
				{
					favouritesCount=1;
					mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.favourite_select_icon));
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds every tab from result and rewrites each session category entry with its full item
	 * object. This undoes the filtering createList writes to the session.
	 */
	private void getProductListFromPostExe() {
		try {
			session.storeVal("venue_attributes", result.getString("venue_attributes"));
			// VenueMenu_list gives the tab names in order. product_list[0] maps those names to
			// items, and product_list[1] holds the recommended items.
			JSONArray venue_menulist = result.getJSONObject("venue_attributes").getJSONArray("VenueMenu_list");

			if (result.has("product_list")) {
				JSONArray product_list = result.getJSONArray("product_list");
				if (product_list.length() > 0) {
					JSONObject general_menu = null;

					try {
						general_menu = product_list.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mSwipingViewAdapter = new PagerAdapter(getSupportFragmentManager());
					// The Recommended tab comes first and is added only when product_list[1] is a
					// non-empty object. When that entry is missing, getJSONObject throws, the
					// exception is caught, and the stored Recommended entry is left as it was.
					try {
						JSONObject recommended = product_list.getJSONObject(1);
						if (recommended != null && recommended.length() > 0) {
							Log.d("Recommended", "Has recommended products");
							session.storeVal("Recommended", product_list.getString(1));
							mSwipingViewAdapter.addFragment(MenuList.newInstance("Recommended",mSearch_response.getString("linkalias")), "Recommended");
						} else
							session.removeVal("Recommended");

					} catch (JSONException e) {
						e.printStackTrace();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// A tab is added for every name, even one the general menu lacks, but a
					// session entry is written only for names it has. Example: names [Starters,
					// Soups] with a general menu holding only Starters give three tabs including
					// Recommended, and only Starters is stored.
					if (venue_menulist.length() > 0) {
						for (int i = 0; i < venue_menulist.length(); i++) {
							mSwipingViewAdapter.addFragment(MenuList.newInstance(venue_menulist.getString(i),mSearch_response.getString("linkalias")), venue_menulist.getString(i));
							if (general_menu != null && general_menu.has(venue_menulist.getString(i))) {
								session.storeVal(venue_menulist.getString(i), general_menu.getString(venue_menulist.getString(i)));
		}	}	}

					// Setting the new adapter replaces every page. The tab setup and the scroll
					// back to the first tab are posted, so they run after the current UI work.
					viewPager.setAdapter(mSwipingViewAdapter);
					mSwipingViewAdapter.notifyDataSetChanged();

					tabLayout.post(new Runnable() {
						@Override
						public void run() {
							tabLayout.setupWithViewPager(viewPager);
							tabLayout.scrollTo(0, 0);

	}	});	}
				// Runs whenever product_list exists, even when it is empty.
				calculateTotal();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Opens a full-screen translucent menu with call, directions and more-info actions. A tap on
	 * ll_outside or outside the window closes it.
	 */
	private void showMoreInformationDialog() {

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.restaurants_menu);
		dialog.setCancelable(true);
		//Gravity
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		window.setAttributes(wlp);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		TextView call = (TextView) dialog.findViewById(R.id.call);
		TextView directions = (TextView) dialog.findViewById(R.id.directions);
		TextView more = (TextView) dialog.findViewById(R.id.more);
		LinearLayout llOutside = (LinearLayout) dialog.findViewById(R.id.ll_outside);
		Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
		call.setTypeface(head);
		directions.setTypeface(head);
		more.setTypeface(head);
		call.setTextColor(getResources().getColor(R.color.black));
		directions.setTextColor(getResources().getColor(R.color.black));
		more.setTextColor(getResources().getColor(R.color.black));

		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent io = new Intent(Restaurant.this, Moreinfo.class);
				io.putExtra("linkAlias", session.getStrVal("view_restaurant_alias"));
				startActivity(io);
				dialog.dismiss();
			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showCallInformationDialog();
			}
		});

		directions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the query for a maps app from the stored coordinates and name. Example:
				// lat 1.5 and lon 2.5 give q "1.5,2.5" followed by the name in brackets. A null
				// latitude leaves q starting with a comma, and both null leave only the name.
				String q = "";
				if (mRestLatitude!=null) {
					q = mRestLatitude;
				}
				if (mRestLangitude!=null) {
					q = q + "," + mRestLangitude;
				}
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + q + " (" + mRestNameForDirection + ")"));
				startActivity(intent);
				dialog.dismiss();
			}

		});
		llOutside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Reuses the dialog built in setupAdapter, whose number list and extension label
	 * parseJsonDataFromDB has filled. Fonts and the cancel listener are set again on every show.
	 */
	private void showCallInformationDialog() {
		TextView txtCancel = (TextView) restaurantCallDialog.findViewById(R.id.txt_cancel);
		TextView txtTitle = (TextView) restaurantCallDialog.findViewById(R.id.txt_title);
		Utility.setTypefaceToTextView(this, txtCancel, Constants.FONT_PROXIMANOVA_BOLD);
		Utility.setTypefaceToTextView(this, txtTitle, Constants.FONT_PROXIMANOVA_BOLD);

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restaurantCallDialog.cancel();
			}
		});
		restaurantCallDialog.show();
	}

	/**
	 * Rebuilds the tabs for the veg filter from the session entries written by
	 * getProductListFromPostExe, so a menu must already be loaded. Recommended and each category
	 * present in the general menu go through createList, which adds a tab only when the category
	 * qualifies.
	 */
	private void getVegTypeMenuList() {

		try {
			JSONArray venue_menulist = result.getJSONObject("venue_attributes").getJSONArray("VenueMenu_list");
			if (result.has("product_list")) {
				JSONArray product_list = result.getJSONArray("product_list");
				if (product_list.length() > 0) {
					JSONObject general_menu = null;
					try {
						general_menu = product_list.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mSwipingViewAdapter = new PagerAdapter(getSupportFragmentManager());

					try {
						JSONObject recommended = product_list.getJSONObject(1);
						if (recommended != null && recommended.length() > 0) {
							createList("Recommended", mSearch_response.getString("linkalias"));

						} else {
							session.removeVal("Recommended");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}


					if (venue_menulist.length() > 0) {
						for (int i = 0; i < venue_menulist.length(); i++) {
							if (general_menu != null && general_menu.has(venue_menulist.getString(i))) {
								createList(venue_menulist.getString(i),mSearch_response.getString("linkalias"));
			}	}				}

					viewPager.setAdapter(mSwipingViewAdapter);
					mSwipingViewAdapter.notifyDataSetChanged();

					tabLayout.post(new Runnable() {
						@Override
						public void run() {
							tabLayout.setupWithViewPager(viewPager);
		}	});		}	}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		/** Reapply the current search **/
		if(mSearchKey!=null && mSearchKey.length()>0){
			getSearchMenuList(mSearchKey);
		}
	}

	/**
	 * Filters a session category entry by veg_type and adds its tab. An item with veg_type 1 is
	 * dropped from the stored entry unless show_only_veg is set, and the first item with any other
	 * veg_type adds the tab. The filtered object is written back under the same key. Example: with
	 * show_only_veg "yes", a category whose items all have veg_type 1 gets no tab. Returns an
	 * empty list, or null when the key is absent.
	 */
	private List<com.pelralin.eatz.android.classes.MenuItem> createList(String mParam1,String linkalias) {
		List<com.pelralin.eatz.android.classes.MenuItem> result = new ArrayList<com.pelralin.eatz.android.classes.MenuItem>();
		boolean addHeaderOnlyOnce=true;
		if (session.hasVal(mParam1)) {
			try {
				JSONObject items = new JSONObject(session.getStrVal(mParam1));
				Iterator<String> iter = items.keys();
				int i = 0;
				String key;

				while (iter.hasNext()) {
					key = (String) iter.next();
					JSONObject item = items.getJSONObject(key);
					JSONObject variation = item.getJSONObject("variations");
					JSONObject details = item.getJSONObject("details");

					if(details.getInt("veg_type")==1) {
							if (session.hasVal("show_only_veg")) {
								if (session.getStrVal("show_only_veg").equals("yes")) {

								}
							} else {
								i++;
								items.remove(key);
							}
						}
						else {
							i++;
							if(addHeaderOnlyOnce){
								addHeaderOnlyOnce=false;
								mSwipingViewAdapter.addFragment(MenuList.newInstance(mParam1, linkalias), mParam1);
							}

						}
					}
				session.storeVal(mParam1, String.valueOf(items));
				} catch(JSONException e){
					e.printStackTrace();
				}
		} else {
			result=null;
		}
		return result;
	}

	private void getSearchMenuList(final String s) {
		// Static flag cleared here. The check 800 ms later shows "No items found" unless it has
		// been set back to true in the meantime.
		MenuAdapter.isItemsAvailable = false;
		try {
			JSONArray venue_menulist = result.getJSONObject("venue_attributes").getJSONArray("VenueMenu_list");
			if (result.has("product_list")) {
				JSONArray product_list = result.getJSONArray("product_list");
				if (product_list.length() > 0) {
					JSONObject general_menu = null;

					try {
						general_menu = product_list.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mSwipingViewAdapter = new PagerAdapter(getSupportFragmentManager());
					try {
						JSONObject recommended = product_list.getJSONObject(1);
						if (recommended != null && recommended.length() > 0) {
							// For Recommended and each category present, createListForSearch
							// builds the items, the shared MenuList.recList is emptied, and a
							// MenuAdapter bound to the new pager adapter filters them by s.
							List<com.pelralin.eatz.android.classes.MenuItem> MenuItemList = createListForSearch("Recommended",mSearch_response.getString("linkalias"));
							MenuList.recList.removeAllViews();
							MenuAdapter adapter = new MenuAdapter(MenuItemList, this, MenuList.recList, "Recommended",mSearch_response.getString("linkalias"),mSwipingViewAdapter,MenuList.mEmptyView);
							adapter.getFilter().filter(s);
						} else {
							session.removeVal("Recommended");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (venue_menulist.length() > 0) {
						for (int i = 0; i < venue_menulist.length(); i++) {
							if (general_menu != null && general_menu.has(venue_menulist.getString(i))) {
								List<com.pelralin.eatz.android.classes.MenuItem> MenuItemList = createListForSearch(venue_menulist.getString(i),mSearch_response.getString("linkalias"));
								MenuList.recList.removeAllViews();
								Utility.printLog("Search string", "Search: " + s);
								MenuAdapter adapter = new MenuAdapter(MenuItemList, this, MenuList.recList, venue_menulist.getString(i),mSearch_response.getString("linkalias"),mSwipingViewAdapter,MenuList.mEmptyView);
								adapter.getFilter().filter(s);
							}
						}
					}
					Utility.printLog("inside rest", "inside rest");
					// The new pager adapter, passed to every MenuAdapter above, is attached, and
					// the tab setup is posted after it.
					viewPager.setAdapter(mSwipingViewAdapter);
					mSwipingViewAdapter.notifyDataSetChanged();

					tabLayout.post(new Runnable() {
						@Override
						public void run() {
							tabLayout.setupWithViewPager(viewPager);
						}
					});


					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!MenuAdapter.isItemsAvailable) {
								Utility.showToastMessageLongForRepeatOrder(Restaurant.this, "No items found with your search criteria");

							}
						}
					}, 800);


				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a session category entry into MenuItem objects. Each variation key maps to its string
	 * value, or to "Full" when reading fails or gives null. Items with veg_type 1 are included
	 * only when show_only_veg is absent, and other items always. Returns null when the session
	 * lacks the key.
	 */
	private List<com.pelralin.eatz.android.classes.MenuItem> createListForSearch(String mParam1,String linkalias) {
		List<com.pelralin.eatz.android.classes.MenuItem> result = new ArrayList<com.pelralin.eatz.android.classes.MenuItem>();
		com.pelralin.eatz.android.classes.MenuItem MenuItem1;
		if (session.hasVal(mParam1)) {
			try {
				JSONObject items = new JSONObject(session.getStrVal(mParam1));
				Iterator<String> iter = items.keys();
				int i = 0;
				String key, var_key, var_val;

				while (iter.hasNext()) {
					key = iter.next();
					JSONObject item = items.getJSONObject(key);
					JSONObject variation = item.getJSONObject("variations");
					JSONObject details = item.getJSONObject("details");

					MenuItem1 = new com.pelralin.eatz.android.classes.MenuItem();
					MenuItem1.item_size = new HashMap<String, String>();

					Iterator<String> var_list = variation.keys();
					while (var_list.hasNext()) {
						var_key = var_list.next();
						var_val = "Full";
						try {
							var_val = variation.getString(var_key);
						} catch (Exception e) {
						}
						if (var_val == null) {
							var_val = "Full";
						}
						MenuItem1.item_size.put(var_key, var_val);
					}
					MenuItem1.item_name = details.getString("name");
					MenuItem1.description = details.getString("description");
					MenuItem1.image = details.getString("image");
					MenuItem1.spicy = details.getInt("spicy");
					MenuItem1.veg_type = details.getInt("veg_type");
					MenuItem1.recommended = details.getBoolean("is_recommended");
					MenuItem1.item_key = key;

					if (details.getInt("veg_type") == 1) {
						if (session.hasVal("show_only_veg")) {
							if (session.getStrVal("show_only_veg").equals("yes")) {
							}
						} else {
							i++;
							result.add(MenuItem1);
						}
					} else {
						i++;
						result.add(MenuItem1);
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			result = null;
		}
		return result;
	}


	/**
	 * Holds pages and titles in two index-aligned lists. addFragment and removeFragment change
	 * both together, so getItem and getPageTitle agree at every position, and pages appear in the
	 * order they were added.
	 */
	public static class PagerAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleNames = new ArrayList<>();

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleNames.add(title);
		}

		public void removeFragment(int position) {
			mFragmentList.remove(position);
			mFragmentTitleNames.remove(position);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleNames.get(position);
		}
	}

	/**
	 * Fetches the menu on a background thread while a loader shows. onPostExecute stores the
	 * response in the database cache and parses the copy read back from it.
	 */
	private class webService extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(Restaurant.this);
		}

		@Override
		protected void onPostExecute(String response) {
			Log.d("webService", "HTTP Request Result: " + response);
			mParentLayoutImg.setVisibility(View.GONE);
			// This exact string is what postData returns when the request throws. The screen stays
			// unfilled and the loader is hidden.
			if ("{\"result\":\"failed\"}".equals(response)) {
				Utility.hideEatzCustomLoader(Restaurant.this);
				return;
			}

			String respFromDB="";
			/** get count of menu items rows or not**/
				if (dbHelper.CheckCountOfMenuItemsInDB()<2) {
					dbHelper.insertMenuItemDataIntoDB(session.getStrVal("view_restaurant_alias"),response);
					respFromDB = dbHelper.retriveMenuItemsData(session.getStrVal("view_restaurant_alias"));
				}else
				{
					int deleteCount=dbHelper.deleteFirstRowFromMenuItems();
					if (deleteCount>0){
						dbHelper.insertMenuItemDataIntoDB(session.getStrVal("view_restaurant_alias"),response);
						respFromDB = dbHelper.retriveMenuItemsData(session.getStrVal("view_restaurant_alias"));
					}
				}

			parseJsonDataFromDB(respFromDB);
			Utility.hideEatzCustomLoader(Restaurant.this);
		}

		/**
		 * Returns "object", "array" or "none", depending on whether test parses as a JSON object,
		 * as an array, or as neither.
		 */
		public String isJSONValid(String test) {
			try {
				new JSONObject(test);
			} catch (JSONException ex) {
				try {
					new JSONArray(test);
				} catch (JSONException ex1) {
					return "none";
				}
				return "array";
			}
			return "object";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * The base URL comes from url_authentication, indexed by config_build_type, followed by
		 * the menu path, "?" and the params. The connect timeout is 120000 ms, which is two
		 * minutes. Any exception returns the failure string, and a timeout dialog is posted to the
		 * UI thread when the message mentions SocketTimeoutException.
		 */
		public String postData(String data) {
			String[] url;
			String response = "{\"result\":\"failed\"}";
			try {
				url = getResources().getStringArray(R.array.url_authentication);
				String url_data = getString(R.string.menu) + "?";
				url_data += data;
				Utility.printLog("Data URL", HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)]) + url_data);
				HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data)
						.header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
				request.connectTimeout(120000);
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				Restaurant.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(Restaurant.this, Constants.ConnectionTimeOut, "Information");
						}

					}
				});
			}
			return response;
		}
	}
	
	/**
	 * Confirms before removing the favourite. Yes runs the removal when a network is available and
	 * shows the network dialog otherwise.
	 */
	public void showRemoveFavouritesDialog() {

		MaterialDialog dialog = new MaterialDialog.Builder(Restaurant.this)
				.title("Alert")
				.content("Are you sure you want to remove from favourites?")
				.negativeText("No")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.positiveText("Yes")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (session.haveNetworkConnection()) {
							new RemoveFavouritesAsyncTask().execute();
						} else {
							Utility.showCustomDialogNetworkCheck(Restaurant.this, session);
						}
					}
				})
				.contentColor(getResources().getColor(R.color.black))
				.build();
		dialog.show();
	}

	/**
	 * Sends the remove request. Uri.Builder encodes the deviceId, userId, venueId and
	 * actionType=remove pairs into a query string that is appended to the favourites URL. An
	 * exception leaves the response as an empty string.
	 */
	class RemoveFavouritesAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(Restaurant.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";

			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("deviceId", session.getImei());
			builder.appendQueryParameter("userId", session.getStrVal("userid"));
			builder.appendQueryParameter("venueId", session.getStrVal("venue_id"));
			builder.appendQueryParameter("actionType", "remove");


			String url = APIConstants.setManageUserFavouritesURL() +builder.build().toString();
			try {
				HttpRequest request = HttpRequest.get(url)
						.header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY").header("APP_TYPE", "ANDAPP")
						.header("APP_VERSION", "2.0.8");

				request.connectTimeout(120000);
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				Restaurant.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(Restaurant.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});
			}
			Utility.showLogMessage(Restaurant.this, "Moreinfo Add To Favourate", "Request url " + url);
			Utility.showLogMessage(Restaurant.this, "Moreinfo Add To Favourate", "RESPONSE" + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On an arrResponse whose message is "success" in any case, the icon changes, a dialog
			// confirms, and favouritesCount becomes 0. A missing arrResponse makes optJSONObject
			// return null, and the resulting exception is caught. The loader is hidden in every
			// case.
			if (result != null && result.length()!=0 && result != null && result.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(result).optJSONObject("arrResponse");
					if (jsonObject.has("message") && jsonObject.optString("message").equalsIgnoreCase("success")) {
						mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.restaurant_favorite_icon));
						Utility.showOKOnlyDialog(Restaurant.this, "Venue has been removed from your favourites", "Information");

						favouritesCount=0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Utility.hideEatzCustomLoader(Restaurant.this);
		}
	}


	/**
	 * Same request shape as the removal but with actionType=add. A success sets the selected icon
	 * and favouritesCount to 1.
	 */
	class AddFavouritesAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(Restaurant.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";

			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("deviceId", session.getImei());
			builder.appendQueryParameter("userId", session.getStrVal("userid"));
			builder.appendQueryParameter("venueId", session.getStrVal("venue_id"));
			builder.appendQueryParameter("actionType", "add");


			String url = APIConstants.setManageUserFavouritesURL() +builder.build().toString();
			try {
				HttpRequest request = HttpRequest.get(url)
						.header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY").header("APP_TYPE", "ANDAPP")
						.header("APP_VERSION", "2.0.8");

				request.connectTimeout(120000);
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				Restaurant.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(Restaurant.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});
			}
			Utility.showLogMessage(Restaurant.this, "Moreinfo Add To Favourate", "Request url " + url);
			Utility.showLogMessage(Restaurant.this, "Moreinfo Add To Favourate", "RESPONSE" + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success is judged by arrResponse.message as in the removal task. Any other reply
			// leaves the icon and favouritesCount unchanged.
			if (result != null && result.length()!=0 && result != null && result.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(result).optJSONObject("arrResponse");
					if (jsonObject.has("message") && jsonObject.optString("message").equalsIgnoreCase("success")) {
						mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.favourite_select_icon));
						Utility.showOKOnlyDialog(Restaurant.this, "Venue is added to your favourites", "Information");
						favouritesCount=1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Utility.hideEatzCustomLoader(Restaurant.this);
		}
	}

	/**
	 * Dismisses the call dialog so it is not left showing while the activity is out of the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		/** Dismiss the call dialog **/
		restaurantCallDialog.dismiss();
	}

}
