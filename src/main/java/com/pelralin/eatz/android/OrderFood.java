/*
 * Shows a paged list of venues that take food orders, fetched from a search web service, with a
 * toolbar for location, search history, cart and login. onCreate wires the views and listeners and
 * calls setupAdapter, which builds a query string from session values (term, sort and filters) and
 * runs the webService task. postData performs the HTTP GET in the background, and onPostExecute
 * stores the venues and filter metadata in the session. createList then turns the stored venues
 * into VenueItem objects appended to venueItems and jsonArray_map_filter. Each new search resets
 * both collections and page to 1 before loading.
 */
package com.pelralin.eatz.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.FoodListing;
import com.pelralin.eatz.android.classes.VenueItem;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the "more" row, the trending row and the close icon, handled
 * by the switch in onClick.
 */
public class OrderFood extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Cart badge in the inflated toolbar header, written only by fillCartCount.
     */
    private TextView cart_count;
    private RecyclerView recList;
    private ImageView mImgClose;
    private ImageView mParent_layout_no_image;
    private LinearLayout mParentLayout;
    private LinearLayout mLlMore;
    private LinearLayout mLlTrending;
    private LinearLayout mLlMain;
    private TextView mTxtMainBreakfast;
    private TextView mTxtMainBuffet;
    private TextView mTxtMainStarters;
    private TextView mTxtMainCakes;
    private TextView mTxtMore;
    private TextView mTxtChildBreakfast;
    private TextView mTxtChildBuffet;
    private TextView mTxtChildStarters;
    private TextView mTxtChildCakes;
    private TextView mTxtTrendingNearYou;
    private TextView mTxtCoffee;
    private TextView mTxtChat;
    private TextView mTxtDrinks;
    private TextView mTxtBurger;

    /**
     * Backing list for FoodListing. Search handlers assign a new ArrayList instead of clearing
     * this one, so the old adapter keeps the old list until the page 1 response creates a new
     * adapter over this field.
     */
    private List<VenueItem> venueItems;
    /**
     * Running total of venue entries parsed by createList, including entries skipped for lacking
     * an order setting; reset to 0 only when the search header is closed.
     */
    public int LIST_SIZE=0;
    /**
     * One-based page number sent as "&page"; incremented after each page of venues is appended and
     * reset to 1 for every new search.
     */
    public int page=1;
    /**
     * Assigned in onPostExecute only when the response's venues array is non-empty.
     */
    public  int total_records = 0; //this variable will store the total records available for this query.
    private LinearLayoutManager llm;
    private FoodListing food_adapter;
    private SessionManager session;
    /**
     * Raw place JSON of every venue added to venueItems, kept in the same order; serialized into
     * the session when the map button is tapped.
     */
    private JSONArray jsonArray_map_filter;

    private ImageView imgBackToHome;
    private ImageView imgBackToHomeFromLocationSearch;
    private ImageView searchIconFromLocationSearch;
    private ImageView img_close_search;
    private LinearLayout mLocationHeaderLayout;
    private LinearLayout mSearchHeaderLayout;
    private String location_txt;
    private LinearLayout mLlLocation;
    private ImageView login;
    private boolean loading = true;
    /**
     * Value of the "From Activity" intent extra; compared case-insensitively with "Filters" to
     * pick the no-results message.
     */
    private String mFromActivity;
    private boolean isFromFilters = false;
    private View toolbar_view;

    private ArrayAdapter<String> mAutoCompleteAdapter;
    /**
     * Saved search history read back from the session, in reverse order so the most recent term
     * comes first.
     */
    private ArrayList<String> mAutoCompeteArrayList=new ArrayList<>();

    private AutoCompleteAdapter adapter;
    private AutoCompleteTextView search;



    /**
     * Assigned the running instance in onCreate and held statically after that.
     */
    public static Activity mOrderFoodActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_food);
        mOrderFoodActivity = OrderFood.this;

        venueItems = new ArrayList<>();
        session = new SessionManager(this);
        // Drops any term left from an earlier visit, so the first load is not narrowed by an old
        // search; sort and filter keys in the session still apply.
        session.removeVal("term");

        jsonArray_map_filter = new JSONArray();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The header layout is inflated into the toolbar, so every header widget below is looked
        // up through toolbar_view rather than the activity.
        toolbar_view = View.inflate(this,R.layout.common_header_new,null);
        toolbar.addView(toolbar_view);

        mLlMain = (LinearLayout) findViewById(R.id.ll_main);
        mLlMore = (LinearLayout) findViewById(R.id.ll_more);
        mLlTrending = (LinearLayout) findViewById(R.id.ll_more_trending);
        mParentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        mImgClose = (ImageView) findViewById(R.id.img_close);
        mParent_layout_no_image = (ImageView) findViewById(R.id.parent_layout_no_image);
        mTxtMainBreakfast = (TextView) findViewById(R.id.txt_main_breakfast);
        mTxtMainBuffet = (TextView) findViewById(R.id.txt_main_buffet);
        mTxtMainStarters = (TextView) findViewById(R.id.txt_main_starters);
        mTxtMainCakes = (TextView) findViewById(R.id.txt_main_cakes);
        mTxtMore = (TextView) findViewById(R.id.txt_more);
        mTxtChildBreakfast = (TextView) findViewById(R.id.txt_child_breakfast);
        mTxtChildBuffet = (TextView) findViewById(R.id.txt_child_buffet);
        mTxtChildStarters = (TextView) findViewById(R.id.txt_child_starters);
        mTxtChildCakes = (TextView) findViewById(R.id.txt_child_cakes);
        mTxtTrendingNearYou = (TextView) findViewById(R.id.txt_trending_near_you);
        mTxtCoffee = (TextView) findViewById(R.id.txt_coffee);
        mTxtChat = (TextView) findViewById(R.id.txt_chat);
        mTxtDrinks = (TextView) findViewById(R.id.txt_drinks);
        mTxtBurger = (TextView) findViewById(R.id.txt_burger);

        mLlMore.setOnClickListener(this);
        mLlTrending.setOnClickListener(this);
        mImgClose.setOnClickListener(this);



        final TextView location = (TextView) toolbar_view.findViewById(R.id.txtloc);
        Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        mLlLocation = (LinearLayout) toolbar_view.findViewById(R.id.ll_location);
        location.setTypeface(head);
        cart_count = (TextView) toolbar_view.findViewById(R.id.count);
        // The badge is filled here and refreshed again in onResume and onPostResume after
        // returning from other screens.
        fillCartCount();

        imgBackToHome = (ImageView) toolbar_view.findViewById(R.id.back_to_home);
        login = (ImageView) toolbar_view.findViewById(R.id.login);
        mLocationHeaderLayout = (LinearLayout)toolbar_view.findViewById(R.id.location_header_layout);
        mSearchHeaderLayout= (LinearLayout)toolbar_view.findViewById(R.id.search_header_layout);
        imgBackToHomeFromLocationSearch = (ImageView) toolbar_view.findViewById(R.id.back_to_home_search);
        searchIconFromLocationSearch= (ImageView) toolbar_view.findViewById(R.id.search_icon_search);
        img_close_search = (ImageView) toolbar_view.findViewById(R.id.img_close_search);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(session.isLoggedIn())
                {
                    Intent intent_user_details = new Intent(OrderFood.this,SlidemenuActivity.class);
                    startActivity(intent_user_details);
                }
                else
                {
                    // Leaves the "orderfood" flag in the session before opening the login screen.
                    session.storeVal("orderfood","yes");
                    Intent i = new Intent(OrderFood.this, UserLogin.class);
                    startActivity(i);
                }
            }
        });

        ImageView search_icon = (ImageView) toolbar_view.findViewById(R.id.search_icon);
        search = (AutoCompleteTextView) toolbar_view.findViewById(R.id.search);




        // History is kept as session keys "AutoSuggList0".."AutoSuggList(n-1)" with the count in
        // "AutoSuggListSize"; a missing or non-numeric count makes parseInt throw
        // NumberFormatException, leaving the count at 0 and the history empty.
        String listSize = session.getStrVal("AutoSuggListSize");
        int listSizeInt = 0;
        try {
            listSizeInt = Integer.parseInt(listSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        for (int i=0;i<listSizeInt;i++)
        {
            mAutoCompeteArrayList.add(session.getStrVal("AutoSuggList"+i));
        }
        // Newer terms are saved at higher indices, so reversing puts the most recent first; for
        // example keys 0..2 holding pizza, burger and sushi show as sushi, burger, pizza.
        Collections.reverse(mAutoCompeteArrayList);

        adapter = new AutoCompleteAdapter(this,
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1,
                mAutoCompeteArrayList);
        // The dropdown opens after three typed characters, matching the search rule of more than
        // two trimmed characters.
        search.setThreshold(3);
        search.setAdapter(adapter);




        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the location header for the search header and opens the soft keyboard on
                // an emptied field.
                mLocationHeaderLayout.setVisibility(View.GONE);
                mSearchHeaderLayout.setVisibility(View.VISIBLE);
                search.setText("");
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchIconFromLocationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Searches need more than two trimmed characters: "ab " trims to 2 and shows the
                // alert, while "pizza" resets the list, map array and page, then stores the
                // untrimmed text as "term". The request runs asynchronously, so saving the term to
                // history afterwards does not affect it.
                if (search.getText().toString().trim().length() > 2) {
                    venueItems = new ArrayList<>();
                    jsonArray_map_filter = new JSONArray();
                    session.storeVal("term", search.getText().toString());
                    page = 1;
                    setupAdapter();
                    saveAndSetUPAutoSuggAdapter();
                } else {
                    Utility.showOKOnlyDialog(OrderFood.this, "Enter Restaurant name, Dish or a Cuisine.", "Alert");
                }

                // Rewrites the field with its trimmed text and moves the cursor to the end, so
                // stray spaces do not linger.
                search.setText(search.getText().toString().trim());
                search.setSelection(search.getText().length());
            }
        });

        // AutoCompleteTextView puts the chosen suggestion into the field before calling this
        // listener, so getText() returns the chosen entry. This path skips the length check and
        // does not save to history again.
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Toast.makeText(OrderFood.this, parent.getItemAtPosition(position).toString(),
                        Toast.LENGTH_SHORT).show();

                venueItems = new ArrayList<>();
                jsonArray_map_filter = new JSONArray();
                session.storeVal("term", search.getText().toString());
                page = 1;
                setupAdapter();
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Reacts to the Enter key or the IME Done action; returns false so the editor's
                // default handling still runs.
                if(event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (search.getText().toString().trim().length() > 2)
                    {
                        venueItems = new ArrayList<>();
                        jsonArray_map_filter = new JSONArray();
                        session.storeVal("term", search.getText().toString());
                        page = 1;
                        setupAdapter();
                        saveAndSetUPAutoSuggAdapter();
                    }
                    else {
                        Utility.showOKOnlyDialog(OrderFood.this, "Enter Restaurant name, Dish or a Cuisine.", "Alert");
                    }

                    search.setText(search.getText().toString().trim());
                    search.setSelection(search.getText().length());
                }
                return false;
            }
        });

        imgBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen; session state such as the term is not touched here.
                finish();

            }
        });


        imgBackToHomeFromLocationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the search header restores the location header and reloads the first
                // page without a term; LIST_SIZE and page are reset together with the collections.
                // onBackPressed runs the same steps.
                mLocationHeaderLayout.setVisibility(View.VISIBLE);
                mSearchHeaderLayout.setVisibility(View.GONE);

                venueItems = new ArrayList<>();
                jsonArray_map_filter = new JSONArray();
                session.removeVal("term");
                LIST_SIZE=0;
                page=1;
                setupAdapter();
            }
        });

        img_close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the field; the list is not reloaded.
                search.setText("");
            }
        });


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear icon appears only while the field holds non-whitespace text.
                if (search.getText().toString().trim().length() > 0) {
                    img_close_search.setVisibility(View.VISIBLE);
                } else {
                    img_close_search.setVisibility(View.GONE);
                }

            }
        });

        RelativeLayout cart_layout = (RelativeLayout) toolbar_view.findViewById(R.id.mycart);
        cart_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The cart screen opens only when "cart_items" exists in the session; otherwise an
                // alert says the cart is empty.
                if(session.hasVal("cart_items"))
                {
                    Intent intent =new Intent(OrderFood.this,Cart.class);
                    startActivity(intent);
                }
                else
                {
                    Utility.showOKOnlyDialog(OrderFood.this,"Your cart is empty !","Alert");
                }
            }
        });


        // Location label text comes from the "locations" session key.
        location_txt = session.getStrVal("locations");
        location.setText(location_txt);

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the label and its enclosing row set Constants.FROM_TAG_BACK_PRESSED and
                // pass "OrderFood" as the "From Activity" extra before opening LocationSearch.
                Constants.FROM_TAG_BACK_PRESSED = "OrderFood";
                Intent i = new Intent(OrderFood.this, LocationSearch.class);
                i.putExtra("From Activity", "OrderFood");
                startActivity(i);
            }
        });

        mLlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.FROM_TAG_BACK_PRESSED = "OrderFood";

                Intent i = new Intent(OrderFood.this, LocationSearch.class);
                i.putExtra("From Activity", "OrderFood");
                startActivity(i);
            }
        });




        recList = (RecyclerView) findViewById(R.id.recycler);
        // Tells the RecyclerView that item changes do not alter its own size, so it skips
        // re-measuring itself when items change.
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // The adapter starts bound to the empty list; results are shown once the first response
        // arrives.
        food_adapter = new FoodListing(venueItems, this);
        recList.setAdapter(food_adapter);

        // The first load is started only when a network connection is present; otherwise the
        // custom network dialog is shown.
        if(session.haveNetworkConnection())
        {
            setupAdapter();
        }
        else
        {
            Utility.showCustomDialogNetworkCheck(this, session);
        }

        // Opens the filter screen; the chosen sort and filter values reach the request through
        // session keys read in setupAdapter.
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.filter);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderFood.this, Filter.class);
                startActivity(i);
            }
        });

        FloatingActionButton fab_map = (FloatingActionButton)findViewById(R.id.loc_filter);
        fab_map.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.rating_greenty)));
        fab_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Serializes the venues loaded so far into "mapVenueItemsList" before opening the
                // map screen.
                session.storeVal("mapVenueItemsList", String.valueOf(jsonArray_map_filter));
                Intent intent_map_filter = new Intent(OrderFood.this,MapFilterActivity.class);
                startActivity(intent_map_filter);
            }
        });


        // Read after setupAdapter has already been called, but onPostExecute runs on the main
        // thread only after onCreate returns, so mFromActivity is set by the time the no-results
        // message checks it.
        Intent intent = getIntent();
        if(intent!=null)
        {
            mFromActivity = intent.getStringExtra("From Activity");
        }

        Utility.getGoogleAnalyticsTracker(this);
    }

    /**
     * Holds two lists: mOriginalValues is a snapshot of all history entries, and fullList is the
     * filtered subset shown. getCount and getItem read fullList, so the filter's results drive the
     * dropdown.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        private ArrayList<String> fullList;
        private ArrayList<String> mOriginalValues;
        private ArrayFilter mFilter;

        public AutoCompleteAdapter(Context context, int resource,
                                   int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            // The cast requires an ArrayList; both places that build this adapter pass one.
            fullList = (ArrayList<String>) objects;
            // A separate copy, so replacing fullList with filter results never loses the full
            // history.
            mOriginalValues = new ArrayList<String>(fullList);
        }

        @Override
        public int getCount() {
            return fullList.size();
        }

        @Override
        public String getItem(int position) {
            return fullList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        /**
         * One filter instance is created lazily and reused for every query.
         */
        @Override
        public android.widget.Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        // Case-insensitive "contains" filter over the saved suggestions
        private class ArrayFilter extends android.widget.Filter {
            /**
             * Lock object used around copies of mOriginalValues.
             */
            private final Object lock = new Object();

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Runs on the Filter's worker thread and matches entries containing the typed text
                // anywhere, ignoring case: with history ["Pizza Hut", "pasta", "Burger"], the
                // input "ZZA" becomes "zza" and keeps only "Pizza Hut".
                FilterResults results = new FilterResults();

                // The constructor already sets mOriginalValues; this rebuilds it from fullList
                // only if it is null.
                if (mOriginalValues == null) {
                    synchronized (lock) {
                        mOriginalValues = new ArrayList<String>(fullList);
                    }
                }

                // A null or empty constraint returns a copy of the whole history.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        ArrayList<String> list = new ArrayList<String>(mOriginalValues);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    String prefixString = prefix.toString().toLowerCase();

                    // Filtering reads the snapshot, never fullList, so narrowing and then widening
                    // the query still sees every entry.
                    ArrayList<String> values = mOriginalValues;
                    int count = values.size();

                    ArrayList<String> newValues = new ArrayList<String>(count);

                    for (int i = 0; i < count; i++) {
                        String item = values.get(i);
                        if (item.toLowerCase().contains(prefixString)) {
                            newValues.add(item);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Runs on the UI thread and swaps in the filtered list; null results become an
                // empty list.
                if (results.values != null) {
                    fullList = (ArrayList<String>) results.values;
                } else {
                    fullList = new ArrayList<String>();
                }

                // A positive count refreshes the dropdown; zero matches invalidate it, so no stale
                // entries stay visible.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Appends the trimmed search text to the session history unless an entry already matches it
     * ignoring case, then rebuilds the history list and installs a new adapter. With count 3 and
     * entries pizza, burger, sushi, "Burger " trims to "Burger", matches "burger" and is skipped.
     * "tacos" is written to "AutoSuggList3", the count becomes 4, and the dropdown lists tacos
     * first.
     */
    private void saveAndSetUPAutoSuggAdapter()
    {
        String listSize =  session.getStrVal("AutoSuggListSize");
        int listSizeInt = 0;
        try {
            listSizeInt = Integer.parseInt(listSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A fresh list is built here because the adapter is recreated around it below rather than
        // updated.
        mAutoCompeteArrayList = new ArrayList<>();
        boolean isDuplicateEntry = false;
        // Below 500 entries a new term goes to the next free index and the count grows by one.
        if(listSizeInt<500)
        {
            for (int j=0;j<listSizeInt;j++)
            {
                if(search.getText().toString().trim().equalsIgnoreCase(session.getStrVal("AutoSuggList"+j)))
                {
                    isDuplicateEntry = true;
                }
            }
            if(!isDuplicateEntry)
            {
                session.storeVal("AutoSuggList"+listSizeInt,search.getText().toString().trim());
                listSizeInt = listSizeInt+1;
            }

        }
        else
        {
            // At 500 or more entries a new term is written under the key at the current count and
            // key 0 is removed; the count is not incremented on this path.
            for (int j=0;j<listSizeInt;j++)
            {
                if(search.getText().toString().trim().equalsIgnoreCase(session.getStrVal("AutoSuggList"+j)))
                {
                    isDuplicateEntry = true;
                }
            }
            if(!isDuplicateEntry)
            {
                if (listSizeInt > 0)
                {
                    session.storeVal("AutoSuggList" + listSizeInt, search.getText().toString().trim());
                    session.removeVal("AutoSuggList" + 0);
                }
            }

        }

        // Reads keys 0..count-1 back from the session in saved order.
        for (int i=0;i<listSizeInt;i++)
        {
            mAutoCompeteArrayList.add(session.getStrVal("AutoSuggList"+i));
        }

        // Persists the count so onCreate rebuilds the same history next time.
        session.storeVal("AutoSuggListSize",String.valueOf(listSizeInt));

        Collections.reverse(mAutoCompeteArrayList);


        adapter = new AutoCompleteAdapter(this,
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1,
                mAutoCompeteArrayList);
        // Same three-character threshold as in onCreate, since the adapter and its settings are
        // set up again.
        search.setThreshold(3);
        search.setAdapter(adapter);

    }

    /**
     * Sets the input type to 0 (InputType.TYPE_NULL) so the field stops asking for a soft
     * keyboard, then hides the one on screen.
     */
    protected void hideSoftKeyboard(EditText input)
    {
        input.setInputType(0);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * "cart_items" is a JSON object whose values each hold a "qty"; the badge counts entries with
     * qty above zero, not total quantity. For example {"a":{"qty":2},"b":{"qty":0}} shows 1. A
     * count of 0 while "order_venue_id" exists removes both keys, emptying the cart. Malformed
     * JSON or a non-object value throws JSONException and leaves the badge text unchanged.
     */
    private void fillCartCount()
    {
        if(session.hasVal("cart_items"))
        {
            try
            {
                JSONObject cart = new JSONObject(session.getStrVal("cart_items"));
                Iterator<String> item_list = cart.keys();
                int total_items = 0;

                while (item_list.hasNext())
                {
                    String item_key = item_list.next();
                    if(cart.has(item_key) && cart.getJSONObject(item_key).getInt("qty")>0)
                    {
                        total_items++;
                    }
                }

                if(total_items==0 && session.hasVal("order_venue_id"))
                {
                    session.removeVal("order_venue_id");
                    session.removeVal("cart_items");
                }
                cart_count.setText(String.valueOf(total_items));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            cart_count.setText("0");
        }
    }

    /**
     * Refreshes the cart badge and the login icon, since both can change on the cart or login
     * screens.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        fillCartCount();

        if(session.isLoggedIn())
        {
            // Green user icon when logged in, the login icon otherwise.
            login.setImageResource(R.drawable.usergrn);
        }
        else if (!session.isLoggedIn())
        {
            login.setImageResource(R.drawable.ic_user_login);
        }
    }


    /**
     * Refreshes the badge once more after resume has fully completed.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        fillCartCount();
    }

    /**
     * Builds the GET query from session values and starts webService. deviceId joins Build.ID,
     * Build.SERIAL and the IMEI with commas, and only the term is URI-encoded. Other filter values
     * are appended raw, and the final replaceAll turns any remaining spaces into %20, so a cuisine
     * value "North Indian" is sent as "North%20Indian". Without a network connection the request
     * is not started and the network dialog is shown instead.
     */
    private void setupAdapter()
    {
        Log.d("Shifts","Calling setupAdapter");

        if(session.haveNetworkConnection())
        {
            String params = "searchType=order_food";
            params +="&userId="+session.getStrVal("userid");
            params += "&deviceId="+Build.ID+","+Build.SERIAL+","+session.getImei();
            params += "&versionKey="+getResources().getString(R.string.version_key);
            params += "&latitude="+session.getStrVal("latitude");
            params += "&longitude="+session.getStrVal("longitude");

            if(session.hasVal("term"))
            {
                // Uri.encode already escapes spaces in the term, so "veg pizza" is sent as
                // "veg%20pizza" and the later replaceAll does not touch it.
                params +="&term="+Uri.encode(session.getStrVal("term"));
            }
            // Page is always sent, so a new search must reset it to 1 before calling this method.
            params +="&page="+page;

            if(session.hasVal("sortby"))
            {
                params +="&sortby="+ session.getStrVal("sortby");
            }
            if (session.hasVal("locations_filter"))
            {
                params +="&locations="+ session.getStrVal("locations_filter");
            }
            if(session.hasVal("cuisines"))
            {
                params +="&cuisines="+session.getStrVal("cuisines");
            }
            if(session.hasVal("features"))
            {
                params +="&features="+session.getStrVal("features");
            }
            if(session.hasVal("ordervalue"))
            {
                params +="&ordervalue="+session.getStrVal("ordervalue");
            }
            if(session.hasVal("costfortwo"))
            {
                params +="&costfortwo="+session.getStrVal("costfortwo");
            }

            params = params.replaceAll(" ", "%20");
            new webService().execute(params);
        }
        else
        {
            Utility.showCustomDialogNetworkCheck(this, session);
        }
    }

    /**
     * Parses the venues stored under "venueList" and appends them to the existing venueItems, so
     * callers must reset the list for a new search. Only places with a "venue_order_setting"
     * become items, though LIST_SIZE counts every place. A missing required key such as "id",
     * "rating" or "mobile" throws JSONException, which ends the loop and keeps the items already
     * added. With no "venueList" in the session a toast is shown. The same venueItems list is
     * returned.
     */
    private List<VenueItem> createList()
    {
        if(session.hasVal("venueList"))
        {
            try
            {
                JSONArray places = new JSONArray(session.getStrVal("venueList"));
                LIST_SIZE+=places.length();

                if(places.length()>0)
                {
                    for(int i=0; i<places.length(); i++)
                    {
                        VenueItem venueItem = new VenueItem();
                        JSONObject place = places.getJSONObject(i);

                        Utility.printLog("Place Object ORDER FOOD", place.toString());

                        JSONObject loc = place.getJSONObject("location");

                        if(place.has("venue_order_setting"))
                        {

                            JSONObject order_setting = place.getJSONObject("venue_order_setting");
                            // "venue_attributes" is required once an order setting exists;
                            // "Cuisine_list" inside it is optional.
                            JSONObject venue_attributes = place.getJSONObject("venue_attributes");
                            JSONArray cuisines = null;
                            if(venue_attributes.has("Cuisine_list"))
                            {
                                cuisines = venue_attributes.getJSONArray("Cuisine_list");
                            }


                            venueItem.venue_id = place.getInt("id");
                            venueItem.venue_name = place.getString("venue_name");

                            if(place.has("deals"))
                            {
                                // optString leaves the deal text as an empty string rather than
                                // throwing when the value cannot be read.
                                venueItem.dealDescr = place.optString("deals");
                            }

                            venueItem.rating=place.getString("rating");
                            venueItem.location = loc.getString("name");
                            // optInt returns 0 when "min_order" or "deliverywithin" is missing or
                            // not numeric.
                            venueItem.min_order= order_setting.optInt("min_order");
                            try {
                                venueItem.delivery_time= order_setting.optInt("deliverywithin");
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            venueItem.mobile = place.getString("mobile");
                            venueItem.longitude = place.getDouble("postcodelong");
                            venueItem.latitude  = place.getDouble("postcodelat");
                            venueItem.alias = place.getString("linkalias");
                            venueItem.fulladdress = place.getString("address1");

                            String cuisine_list ="";
                            if(cuisines!=null && cuisines.length()>0)
                            {
                                // Null entries are skipped, so ["Thai", null, "Chinese"] builds
                                // "Thai, Chinese, ".
                                for(int j=0;j<(cuisines.length()); j++)
                                {
                                    Log.d("Cuisines", "cuisines: " + cuisines.toString() +
                                            " - " + j + " - " + cuisines.length());
                                    if (!cuisines.isNull(j)) {
                                        cuisine_list += cuisines.get(j).toString() + ", ";
                                    }
                                }
                                // Drops the trailing ", ", turning "Thai, Chinese, " into "Thai,
                                // Chinese".
                                venueItem.cuisines = cuisine_list.substring(0, cuisine_list.length()-2);
                            }

                            // The item and its raw JSON are added together, keeping the map array
                            // aligned with the list.
                            venueItems.add(venueItem);
                            jsonArray_map_filter.put(place);
                        }
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(this, "No Item Found", Toast.LENGTH_SHORT).show();
        }
        return venueItems;
    }

    /**
     * Resets the list and map array, binds a new empty adapter and removes the term; used after a
     * term search returns nothing.
     */
    private void clearListData()
    {
        venueItems = new ArrayList<>();
        jsonArray_map_filter  = new JSONArray();
        food_adapter = new FoodListing(venueItems, this);
        recList.setAdapter(food_adapter);
        food_adapter.notifyDataSetChanged();
        session.removeVal("term");
    }

    /**
     * Toggles between the main category row and the trending row.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.img_close:
                mLlMain.setVisibility(View.VISIBLE);
                mLlTrending.setVisibility(View.GONE);
                break;

            case R.id.ll_more:
                mLlMain.setVisibility(View.GONE);
                mLlTrending.setVisibility(View.VISIBLE);
                break;

        }
    }


    /**
     * Back first closes an open search header and reloads the first page without a term; only when
     * the header is hidden does it leave the screen.
     */
    @Override
    public void onBackPressed()
    {
        if(mSearchHeaderLayout.getVisibility()==View.VISIBLE)
        {
            mLocationHeaderLayout.setVisibility(View.VISIBLE);
            mSearchHeaderLayout.setVisibility(View.GONE);

            venueItems = new ArrayList<>();
            jsonArray_map_filter = new JSONArray();
            session.removeVal("term");
            LIST_SIZE=0;
            page=1;
            setupAdapter();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the loader in onPreExecute, fetches in the background, and parses and hides the loader
     * in onPostExecute.
     */
    private class webService extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // params[0] is the query string built by setupAdapter.
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Utility.showEatzCustomLoader(OrderFood.this);
        }

        @Override
        protected void onPostExecute(String response)
        {
            Log.d("webService", "HTTP Request Result: " + response);

            {
                // The result layout is made visible and the placeholder image hidden before
                // parsing, whether or not results come back.
                mParentLayout.setVisibility(View.VISIBLE);
                mParent_layout_no_image.setVisibility(View.GONE);

                try
                {
                    // On a failed request postData returns {"result":"failed"}, which has no
                    // "arrSearchResponse", so getString throws JSONException; it is caught and the
                    // loader is still hidden below.
                    JSONObject jsonRootObject = new JSONObject(response);
                    String res = jsonRootObject.getString("arrSearchResponse");
                    // "arrSearchResponse" holds a JSON string, parsed a second time into the
                    // search response object.
                    if (!res.isEmpty())
                    {
                        JSONObject search_response = new JSONObject(res);
                        // A JSON null "venues" is treated the same as an empty array and leads to
                        // the no-results branch.
                        if(!search_response.isNull("venues"))
                        {
                            //if the array doesn't have any venues, The object will display "null"
                            JSONArray venue_array = search_response.getJSONArray("venues");
                            if(venue_array.length()>0)
                            {
                                // Venues go through the session, where createList reads them back.
                                session.storeVal("venueList", search_response.getString("venues"));
                                Log.d("Total Records", search_response.getString("total_records"));

                                total_records = search_response.getInt("total_records");

                                // Stores the server's sort options, filter lists and boundaries
                                // under "filter*" and "boundries" session keys before adding the
                                // venues.
                                if(!search_response.getString("total_records").isEmpty())
                                    {

                                    session.storeVal("filterSort", search_response.getString("arrSortArray"));
                                    session.storeVal("filterCuisines", search_response.getString("arrCuisinesList"));
                                    session.storeVal("filterLocations", search_response.getString("arrLocationsList"));
                                    session.storeVal("filterFeatures",  search_response.getString("arrFeaturesList"));
                                    session.storeVal("filterOrderValue",search_response.getString("arrOrderValue"));
                                    session.storeVal("filterCostForTwoList",search_response.getString("arrCostForTwoList"));
                                    session.storeVal("boundries", search_response.getString("boundries"));

                                    createList();

                                    // Page 1 binds a new adapter to the current list, which
                                    // handlers replaced for a new search; later pages only signal
                                    // an insertion at the last position.
                                    if(page==1)
                                    {
                                        food_adapter = new FoodListing(venueItems, OrderFood.this);
                                        recList.setAdapter(food_adapter);
                                        food_adapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        food_adapter.notifyItemInserted(venueItems.size() - 1);
                                        Utility.printLog("inside post else",""+venueItems.size());
                                    }
                                    // Advances the page only after a page has been added
                                    // successfully.
                                    page = page + 1;
                                }
                                else
                                {
                                    // With nothing loaded yet, the message follows a fixed order:
                                    // a set term names the term and location; otherwise arriving
                                    // from "Filters" asks to refine; otherwise it reports that no
                                    // restaurants serve the locality. For example, term "sushi"
                                    // shows the first message even if the screen was opened from
                                    // Filters.
                                    if(venueItems!=null && venueItems.size()==0) // Only alert when nothing has been loaded yet.
                                    {
                                        if(session.hasVal("term"))
                                        {
                                            Utility.showOKOnlyDialog(OrderFood.this, "No results found for " + session.getStrVal("term") + " in  "+location_txt+". Try with a different search criteria", "Information");
                                        }
                                        else if (mFromActivity!=null && mFromActivity.equalsIgnoreCase("Filters"))
                                        {
                                            Utility.showOKOnlyDialog(OrderFood.this, "No results found. Please refine your search and try again.", "Information");
                                        }
                                        else
                                        {
                                            Utility.showOKOnlyDialog(OrderFood.this, "No restauarants are presently serving your locality, Please check back later." , "Information");
                                        }
                                    }

                                    // After an empty term search the list is cleared and the term
                                    // removed, so the stale term is not sent with later requests.
                                    if(session.hasVal("term"))
                                        clearListData();
                                }
                            }
                            else
                            {
                                // Empty venues array: same message choice and cleanup as above.
                                if(venueItems!=null && venueItems.size()==0) // Only alert when nothing has been loaded yet.
                                {
                                    if(session.hasVal("term"))
                                    {
                                        Utility.showOKOnlyDialog(OrderFood.this, "No results found for " + session.getStrVal("term") + " in  "+location_txt+". Try with a different search criteria", "Information");
                                    }
                                    else if (mFromActivity!=null && mFromActivity.equalsIgnoreCase("Filters"))
                                    {
                                        Utility.showOKOnlyDialog(OrderFood.this, "No results found. Please refine your search and try again.", "Information");
                                    }
                                    else
                                    {
                                        Utility.showOKOnlyDialog(OrderFood.this, "No restauarants are presently serving your locality, Please check back later." , "Information");
                                    }
                                }
                                if(session.hasVal("term"))
                                    clearListData();
                            }
                        }
                        else
                        {
                            // JSON null venues: same message choice and cleanup as above.
                            if(venueItems!=null && venueItems.size()==0) // Only alert when nothing has been loaded yet.
                            {
                                if(session.hasVal("term"))
                                {
                                    Utility.showOKOnlyDialog(OrderFood.this, "No results found for " + session.getStrVal("term") + " in  "+location_txt+". Try with a different search criteria", "Information");
                                }
                                else if (mFromActivity!=null && mFromActivity.equalsIgnoreCase("Filters"))
                                {
                                    Utility.showOKOnlyDialog(OrderFood.this, "No results found. Please refine your search and try again.", "Information");
                                }
                                else
                                {
                                    Utility.showOKOnlyDialog(OrderFood.this, "No restauarants are presently serving your locality, Please check back later." , "Information");
                                }
                            }
                            if(session.hasVal("term"))
                                clearListData();
                        }

                        if(search_response!=null)
                        {
                            // Stores the server's selected sort and filter values for every parsed
                            // response; a missing key throws JSONException, skipping the rest.
                            session.storeVal("filterSortingSelected", search_response.getString("sSortingSelected"));
                            session.storeVal("filterCuisinesSelected", search_response.getString("arrCuisinesSelected"));
                            session.storeVal("filterLocationsSelected", search_response.getString("arrLocationsSelected"));
                            session.storeVal("filterFeaturesSelected", search_response.getString("arrFeaturesSelected"));
                            session.storeVal("filterOrderValueSelected", search_response.getString("arrOrderValueSelected"));
                            session.storeVal("filterCostForTwoSelected", search_response.getString("arrCostForTwoSelected"));
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            loading = true;
            // Runs after every outcome of the try block, so the loader is always dismissed.
            Utility.hideEatzCustomLoader(OrderFood.this);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        /**
         * Sends a GET to the base URL picked from R.array.url_authentication by the
         * R.integer.config_build_type index, plus the search path, "?" and the query. It adds the
         * access key, app type and app version headers. Any exception leaves the default failed
         * JSON as the result. Because this runs on the worker thread, the timeout dialog is posted
         * with runOnUiThread.
         */
        public String postData(String data)
        {
            // Default returned when the request throws, so onPostExecute always receives parseable
            // JSON.
            String response = "{\"result\":\"failed\"}";
            try
            {
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String url_postfix = getString(R.string.search)+"?";
                data = url_postfix + data;
                Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + data);

                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + data)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // The connect timeout is 120000 ms, that is two minutes.
                request.connectTimeout(120000);
                // body() performs the request and reads the whole response as a string.
                response = request.body();
            }catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The timeout dialog appears only when the exception message contains
                        // "SocketTimeoutException"; other failures fall through with no dialog.
                        if(e.getMessage().contains("SocketTimeoutException") || e.getMessage().contains("SocketTimeoutException"))
                        {
                            Utility.showOKOnlyDialog(OrderFood.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            return response;
        }
    }
}
