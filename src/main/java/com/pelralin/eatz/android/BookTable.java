/*
 * Runs the table-booking screen, which shows a paged list of venues and lets the user search,
 * filter, open the map, the cart or login. setupAdapter builds a query string from session values
 * and runs webService, whose background postData sends it as an HTTP GET. onPostExecute stores the
 * returned venues and filter options in the session, and createList appends them to venueItems and
 * jsonArray_map_filter for the RecyclerView adapter. The session is the shared state throughout:
 * search term, filters, cart, login, location and the search history that feeds
 * AutoCompleteAdapter. Every new search must reset the lists and set page to 1 so that the next
 * response rebuilds the adapter.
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
import android.text.InputType;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.TableListing;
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

public class BookTable extends AppCompatActivity implements View.OnClickListener {
    private ImageView login;
    private View toolbar_view;
    /**
     * Set to this instance in onCreate, so it always refers to the most recently created
     * BookTable.
     */
    public static Activity mBookTableActivity;
    private AutoCompleteTextView search;
    private Context mContext;
    private ArrayAdapter<String> mAutoCompleteAdapter;
    private RecyclerView recList;
    private TableListing food_adapter;
    /**
     * Venues from every page loaded so far. Each new search replaces it with a fresh list, and
     * onPostExecute binds that list to a new TableListing only when page is 1.
     */
    private List<VenueItem> venueItems;
    private LinearLayoutManager llm;
    /**
     * Raw venue JSON objects, kept in the same order as venueItems. The map button serialises the
     * whole array into the session.
     */
    private JSONArray jsonArray_map_filter;
    /**
     * Running total of venues parsed by createList across pages. It is reset to 0 only when the
     * user leaves search mode.
     */
    public int LIST_SIZE = 0;
    /**
     * Number of the next page to request. It starts at 1 and is incremented after each response
     * that returns a non-empty page.
     */
    public int page = 1;
    public int total_records = 0;
    private boolean loading = true;
    /**
     * Stored search history, newest entry first, which backs the suggestion dropdown.
     */
    private ArrayList<String> mAutoCompeteArrayList = new ArrayList<String>();
    /*layout id View initialization */
    private LinearLayout mLocationHeaderLayout,mSearchHeaderLayout,mParentLayout;
    private ImageView imgBackToHomeFromLocationSearch,searchIconFromLocationSearch,img_close_search,mParent_layout_no_image;
    private SessionManager session;
    private ImageView mImgBack;
    private LinearLayout mLlLocation;
    private String location_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_table);
        mContext = this;
        mBookTableActivity = this;
        venueItems=new ArrayList<VenueItem>();
        jsonArray_map_filter = new JSONArray();
        session = new SessionManager(this);
        // Drops any term left by an earlier visit, so the first load is not filtered by an old
        // search.
        session.removeVal("term");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar_view = View.inflate(this,R.layout.common_header_new,null);
        toolbar.addView(toolbar_view);
        TextView location = (TextView) toolbar_view.findViewById(R.id.txtloc);
        Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        location.setTypeface(head);
        fillCartCount();
        mLocationHeaderLayout = (LinearLayout)toolbar_view.findViewById(R.id.location_header_layout);
        mSearchHeaderLayout = (LinearLayout)toolbar_view.findViewById(R.id.search_header_layout);
        imgBackToHomeFromLocationSearch = (ImageView)toolbar_view.findViewById(R.id.back_to_home_search);
        searchIconFromLocationSearch = (ImageView)toolbar_view.findViewById(R.id.search_icon_search);
        img_close_search = (ImageView)toolbar_view.findViewById(R.id.img_close_search);
        mParent_layout_no_image = (ImageView)findViewById(R.id.parent_layout_no_image);
        login = (ImageView) toolbar_view.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(session.isLoggedIn()){
                    Intent intent_user_details = new Intent(mContext,SlidemenuActivity.class);
                    startActivity(intent_user_details);
                }else{

                    session.storeVal("orderfood","yes");
                    Intent i = new Intent(mContext, UserLogin.class);
                    startActivity(i);
                }
            }
        });

        final ImageView search_icon = (ImageView) toolbar_view.findViewById(R.id.search_icon);
        search = (AutoCompleteTextView) toolbar_view.findViewById(R.id.search);

        // Loads the history saved by saveAndSetUPAutoSuggAdapter. If the stored size does not
        // parse as a number, the count stays 0 and the history is empty.
        String listSize = session.getStrVal("AutoSuggListSize");
        int listSizeInt = 0;
        try {
            listSizeInt = Integer.parseInt(listSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        for(int i=0;i<listSizeInt;i++){

            mAutoCompeteArrayList.add(session.getStrVal("AutoSuggList"+i));
        }
        // Entries are stored oldest-first from key 0 upward, so reversing puts the latest search
        // at the top of the dropdown.
        Collections.reverse(mAutoCompeteArrayList);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1, mAutoCompeteArrayList);

        // Suggestions appear after three typed characters, which matches the rule that a search
        // needs more than two characters.
        search.setThreshold(3);
        search.setAdapter(adapter);

        // Swaps the location header for the search header, empties the field and opens the soft
        // keyboard on it.
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*Layout toggling to display search*/

                mLocationHeaderLayout.setVisibility(View.GONE);
                mSearchHeaderLayout.setVisibility(View.VISIBLE);
                search.setText("");
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        searchIconFromLocationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a trimmed length of 3 or more starts a search, so "pi" shows the alert and
                // "piz" searches. The lists are replaced and page set to 1 before the request so
                // that the response rebuilds the adapter from scratch.
                if(search.getText().toString().trim().length() > 2 ){
                    venueItems=new ArrayList<VenueItem>();
                    jsonArray_map_filter = new JSONArray();
                    session.storeVal("term",search.getText().toString());
                    page=1;
                    setupAdapter();
                    saveAndSetUPAutoSuggAdapter();
                }else{

                    Utility.showOKOnlyDialog(BookTable.this, "Enter Restaurant name, Dish or a Cuisine.", "Alert");
                }
                // Writes back the trimmed text and moves the cursor to its end, whether or not the
                // search ran.
                search.setText(search.getText().toString().trim());
                search.setSelection(search.getText().length());
            }
        });
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toast.makeText(BookTable.this, parent
                        .getItemAtPosition(position).toString(), Toast.LENGTH_SHORT).show();

                // By the time this listener runs the field holds the chosen suggestion, which is
                // stored as the term. The history is not updated here because the suggestion
                // already came from it.
                venueItems=new ArrayList<VenueItem>();
                jsonArray_map_filter = new JSONArray();
                session.storeVal("term",search.getText().toString());
                page=1;
                setupAdapter();

            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles a hardware Enter key or the keyboard's Done action with the same length
                // rule as the search icon. Returning false leaves the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if(search.getText().toString().trim().length() > 2 ){
                        venueItems=new ArrayList<VenueItem>();
                        jsonArray_map_filter = new JSONArray();
                        session.storeVal("term",search.getText().toString());
                        page=1;
                        setupAdapter();
                        saveAndSetUPAutoSuggAdapter();
                    }else{

                        Utility.showOKOnlyDialog(BookTable.this, "Enter Restaurant name, Dish or a Cuisine.", "Alert");
                    }
                    search.setText(search.getText().toString().trim());
                    search.setSelection(search.getText().length());

                }
                return false;
            }
        });


        // Leaves search mode by restoring the location header, dropping the term, resetting the
        // counters and reloading the unfiltered list.
        imgBackToHomeFromLocationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mLocationHeaderLayout.setVisibility(View.VISIBLE);
                mSearchHeaderLayout.setVisibility(View.GONE);
                venueItems=new ArrayList<VenueItem>();
                jsonArray_map_filter = new JSONArray();
                session.removeVal("term");
                LIST_SIZE = 0;
                page=1;
                setupAdapter();
            }
        });

        img_close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The clear icon shows only while the field holds non-blank text.
                if(search.getText().toString().trim().length() > 0) {
                    img_close_search.setVisibility(View.VISIBLE);
                }else{
                    img_close_search.setVisibility(View.GONE);
                }

            }
        });


        RelativeLayout cart_layout =(RelativeLayout) toolbar_view.findViewById(R.id.mycart);
       cart_layout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The cart opens only when cart items are stored in the session. Otherwise an alert
               // is shown.
               if(session.hasVal("cart_items")){
                   Intent intent = new Intent(BookTable.this, Cart.class);
                   startActivity(intent);
               }else{
                   Utility.showOKOnlyDialog(BookTable.this,"There are no items in the Cart","Alert");
               }
           }
       });
        location_txt = session.getStrVal("locations");
        location.setText(location_txt);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the shared constant and the extra tell LocationSearch which screen opened
                // it.
                Constants.FROM_TAG_BACK_PRESSED = "BookTable";
                Intent i = new Intent(BookTable.this, LocationSearch.class);
                i.putExtra("From Activity", "BookTable");
                startActivity(i);
            }
        });

        recList = (RecyclerView) findViewById(R.id.recycler);
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        mParentLayout = (LinearLayout)findViewById(R.id.parent_layout);
        // The adapter starts bound to the empty list. It is replaced on each first-page response.
        food_adapter = new TableListing(venueItems, this);
        recList.setAdapter(food_adapter);

        // The first load runs only when a connection is available. Otherwise the network dialog is
        // shown and nothing is requested.
        if(session.haveNetworkConnection()){
            setupAdapter();
        }else{
            Utility.showCustomDialogNetworkCheck(this, session);
        }


        FloatingActionButton filter = (FloatingActionButton) findViewById(R.id.filter);
        filter.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(BookTable.this, FilterForBookAtable.class);
                startActivity(i);
            }
        });
        FloatingActionButton loc_filter = (FloatingActionButton) findViewById(R.id.loc_filter);
        loc_filter.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.rating_greenty)));
        loc_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes every venue loaded so far, across all pages, to the map screen as a JSON
                // string in the session.
                session.storeVal("mapVenueItemsList", String.valueOf(jsonArray_map_filter));
                Intent intent_map_filter = new Intent(BookTable.this, MapFilterBookAtableActivity.class);
                startActivity(intent_map_filter);
            }
        });
        setUi();
        Utility.getGoogleAnalyticsTracker(BookTable.this);

    }

    /*Save the search term and set up auto suggestion*/
   private void saveAndSetUPAutoSuggAdapter(){
        String listSize = session.getStrVal("AutoSuggListSize");
        int listSizeInt = 0;
        try {
            listSizeInt = Integer.parseInt(listSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

       mAutoCompeteArrayList = new ArrayList<String>();
        boolean isDuplicateEntry = false;
        // Below 500 entries, a term is appended only if no stored entry matches it ignoring case.
        // For example, with size 3 (keys 0 to 2) a new term goes to key 3 and the size becomes 4,
        // while "Pasta" after "pasta" adds nothing.
        if(listSizeInt < 500 ) {
            for (int j = 0; j < listSizeInt; j++) {

                if (search.getText().toString().trim().equalsIgnoreCase(session.getStrVal("AutoSuggList" + j)))
                    isDuplicateEntry = true;
            }
            if (!isDuplicateEntry) {
                session.storeVal("AutoSuggList" + listSizeInt, search.getText().toString().trim());
                listSizeInt++;
            }

        }else {
            for(int j=0;j<listSizeInt;j++){

                if(search.getText().toString().trim().equalsIgnoreCase(session.getStrVal("AutoSuggList"+j)))
                    isDuplicateEntry = true;
            }
            if(!isDuplicateEntry && listSizeInt > 0) {
                session.storeVal("AutoSuggList" + listSizeInt, search.getText().toString().trim());
                session.removeVal("AutoSuggList0"); //Removing the existing (0)position item
            }
        }

        // Rebuilds the in-memory list from keys 0 to size minus 1 and saves the size. It then
        // reverses the list, newest first, and installs a new adapter because the list object was
        // replaced.
        for(int i=0;i<listSizeInt;i++){

            mAutoCompeteArrayList.add(session.getStrVal("AutoSuggList"+i));

        }
        session.storeVal("AutoSuggListSize", String.valueOf(listSizeInt));
        Collections.reverse(mAutoCompeteArrayList);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1, mAutoCompeteArrayList);
        search.setThreshold(3);
        search.setAdapter(adapter);
    }

    /**
     * Sends the toolbar's back arrow and location row to this activity's onClick.
     */
    private void setUi()
    {
        mImgBack = (ImageView)toolbar_view.findViewById(R.id.back_to_home);
        mLlLocation = (LinearLayout) toolbar_view.findViewById(R.id.ll_location);
        mImgBack.setOnClickListener(this);
        mLlLocation.setOnClickListener(this);
    }

    protected void hideSoftKeyboard(EditText input) {
        // Setting the input type to none stops the field from bringing the keyboard back up. The
        // keyboard is then hidden through the field's window token.
        input.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    /**
     * Counts cart entries whose "qty" is above 0. For example, {"a":{"qty":2},"b":{"qty":0}} gives
     * 1. A stored cart with no positive quantities is removed together with "order_venue_id". If
     * an entry is not an object or lacks "qty", the JSONException leaves the label unchanged.
     */
    private void fillCartCount(){
        TextView cart_count= (TextView)toolbar_view.findViewById(R.id.count);
        if(session.hasVal("cart_items")){
            try {
                JSONObject cart = new JSONObject(session.getStrVal("cart_items"));
                Iterator<String> item_list = cart.keys();
                int total_items = 0;
                while (item_list.hasNext()){
                    String item_key = item_list.next();
                    if(cart.has(item_key)){
                        if(cart.getJSONObject(item_key).getInt("qty")>0) {
                            total_items++;
                        }
                    }
                }
                if(total_items == 0 && session.hasVal("order_venue_id")){
                    session.removeVal("order_venue_id");
                    session.removeVal("cart_items");
                }
                cart_count.setText(String.valueOf(total_items));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            cart_count.setText("0");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillCartCount();
        if (session.isLoggedIn()) {
            login.setImageResource(R.drawable.usergrn);
        }else if(!session.isLoggedIn()){
            login.setImageResource(R.drawable.ic_user_login);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fillCartCount();
    }

    /**
     * Builds the search query from session values and starts webService. Only the term goes
     * through Uri.encode. The other values are appended as stored, and the final replaceAll turns
     * any remaining spaces into %20. The optional filters are added only when their session keys
     * exist. When offline, a toast is shown and no request is made.
     */
    private void setupAdapter(){
        Log.d("Shifts","Calling setupAdapter");
        if(session.haveNetworkConnection()){
            String data = "";
            data = "searchType" + "=" + "book_a_table";
            data += "&" + "userId" + "=" + session.getStrVal("userid");
            // Sends the build ID, serial and IMEI joined by commas as one device identifier.
            data += "&" + "deviceId" + "=" + Build.ID+","+ Build.SERIAL+","+session.getImei();
            data += "&" + "versionKey" + "=" + getResources().getString(R.string.version_key);
            data += "&" + "latitude" + "=" + session.getStrVal("latitude");
            data += "&" + "longitude" + "=" + session.getStrVal("longitude");
            if (session.hasVal("term")) {
                data += "&" + "term" + "=" + Uri.encode(session.getStrVal("term"));
            }
            data += "&" + "page" + "=" + page;
            if (session.hasVal("sortby")) {
                data += "&" + "sortby" + "=" + session.getStrVal("sortby");
            }
            if (session.hasVal("locations_filter")) {
                data += "&" + "locations" + "=" + session.getStrVal("locations_filter");
            }
            if (session.hasVal("cuisines")) {
                data += "&" + "cuisines" + "=" + session.getStrVal("cuisines");
            }
            if (session.hasVal("features")) {
                data += "&" + "features" + "=" + session.getStrVal("features");
            }
            if (session.hasVal("ordervalue")) {
                data += "&" + "ordervalue" + "=" + session.getStrVal("ordervalue");
            }
            if (session.hasVal("costfortwo")) {
                data += "&" + "costfortwo" + "=" + session.getStrVal("costfortwo");
            }
            data = data.replaceAll(" ", "%20");
            new webService().execute(data);
        }else{
            Toast.makeText(BookTable.this, "Please make sure that you are connected to an Active Internet connection!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Parses the page that onPostExecute just stored under "venueList" and appends each venue to
     * both venueItems and jsonArray_map_filter, so both lists grow page by page. A missing
     * required field throws a JSONException that stops the rest of that page. Venues parsed before
     * it stay in the lists.
     */
    private List<VenueItem> createList(){

        if(session.hasVal("venueList")){

            try {
                JSONArray places = new JSONArray(session.getStrVal("venueList"));
                // LIST_SIZE grows by the whole page length before parsing, even if a later venue
                // fails.
                LIST_SIZE += places.length();

                if(places.length()>0){

                    for(int i=0;i<places.length();i++){
                        VenueItem venueItem = new VenueItem();

                        JSONObject place = places.getJSONObject(i);
                        JSONObject loc 	= place.getJSONObject("location");

                        // When order settings are present, "deliverywithin" is required, while a
                        // missing or non-numeric "min_order" falls back to 0.
                        if(place.has("venue_order_setting")) {
                            JSONObject order_setting = place.getJSONObject("venue_order_setting");
                            venueItem.delivery_time = order_setting.getInt("deliverywithin");
                            try{

                            venueItem.min_order = order_setting.getInt("min_order");
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                                venueItem.min_order = 0;
                            }
                        }

                        if(place.has("venue_attributes")) {
                            JSONObject venue_attributes = place.getJSONObject("venue_attributes");
                            if(venue_attributes.has("Cuisine_list")) {
                                JSONArray cuisines = venue_attributes.getJSONArray("Cuisine_list");
                                String cuisine_list = "";

                                if(cuisines.length() > 0) {
                                    // Null entries are skipped. For example, ["Thai", null,
                                    // "Chinese"] builds "Thai, Chinese, ", which is then trimmed.
                                    for (int j = 0; j < cuisines.length(); j++) {
                                        Log.d("Cuisines","cuisines: "+cuisines.toString() + " - " + j + " - " + cuisines.length());
                                        if(!cuisines.isNull(j)) {
                                            cuisine_list += cuisines.get(j).toString() + ", ";
                                        }
                                    }
                                }
                                // Drop the trailing ", " separator
                                venueItem.cuisines = cuisine_list.isEmpty() ? "" : cuisine_list.substring(0, cuisine_list.length() - 2);
                            }
                        }

                        venueItem.venue_id = place.getInt("id");
                        venueItem.venue_name = places.getJSONObject(i).getString("venue_name");
                        if (place.has("deals")) {
                            venueItem.dealDescr = place.optString("deals");
                        }

                        if(place.has("averagemealpertwo")) {
                            venueItem.cost_for_two = place.optString("averagemealpertwo");
                        }

                        venueItem.rating = place.getString("rating");
                        venueItem.location = loc.getString("name");
                        venueItem.mobile = place.getString("mobile");
                        venueItem.phone = place.getString("phone");
                        venueItem.exotic_ext =place.getString("exotic_ext");
                        venueItem.longitude = place.getDouble("postcodelong");
                        venueItem.latitude = place.getDouble("postcodelat");
                        venueItem.alias = place.getString("linkalias");
                        // optString yields an empty string when the venue has no "address1".
                        venueItem.setRestaurantFullAddress(place.optString("address1"));

                        venueItems.add(venueItem);
                        jsonArray_map_filter.put(place);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, "No Item Found", Toast.LENGTH_SHORT).show();
        }

        return venueItems;
    }

    @Override
    public void onClick(View v) {
        // Handles the two toolbar views wired in setUi. Back closes the screen, and the location
        // row opens LocationSearch the same way as the location label.
        switch (v.getId()){
            case R.id.back_to_home:
                finish();
                break;
            case R.id.ll_location:

                Constants.FROM_TAG_BACK_PRESSED = "BookTable";
                Intent i = new Intent(this, LocationSearch.class);
                i.putExtra("From Activity", "BookTable");
                startActivity(i);
                break;

        }
    }
    /**
     * Empties both lists and binds a fresh adapter to the new empty list. It also drops the term
     * so the next request is unfiltered.
     */
    private void clearListData(){
        jsonArray_map_filter = new JSONArray();
        venueItems=new ArrayList<VenueItem>();
        food_adapter = new TableListing(venueItems, this);
        recList.setAdapter(food_adapter);
        food_adapter.notifyDataSetChanged();
        session.removeVal("term");

    }
    /**
     * onPreExecute shows the loader, doInBackground runs postData off the main thread, and
     * onPostExecute parses the response and updates the list and session on the UI thread.
     */
    private class webService extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... data) {
            return postData(data[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(BookTable.this);
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d("webService", "HTTP Request Result: " + response);
            mParentLayout.setVisibility(View.VISIBLE);
            mParent_layout_no_image.setVisibility(View.GONE);
            Utility.printLog("resp: ",response);
            try {
                // The body wraps the real result as a JSON string under "arrSearchResponse". The
                // failure body from postData, {"result":"failed"}, has no such key, so getString
                // throws, the catch logs it and the loader is still hidden below.
                String res = new JSONObject(response).getString("arrSearchResponse");
                if(!res.isEmpty()){
                    JSONObject search_response = new JSONObject(res);

                    if(!search_response.isNull("venues")){

                        JSONArray venue_array = search_response.getJSONArray("venues");
                        // A non-empty page is stored for createList, and the filter option lists
                        // from the response are saved under the "filter…" session keys.
                        if(venue_array.length()>0) {
                            session.storeVal("venueList", search_response.getString("venues"));
                            Log.d("Total Records", search_response.getString("total_records"));
                            total_records = search_response.getInt("total_records");
                            if (!search_response.getString("total_records").isEmpty()){

                                session.storeVal("filterSort" ,search_response.getString("arrSortArray"));
                                session.storeVal("filterCuisines" ,search_response.getString("arrCuisinesList"));
                                session.storeVal("filterLocations" ,search_response.getString("arrLocationsList"));
                                session.storeVal("filterFeatures" ,search_response.getString("arrFeaturesList"));
                                session.storeVal("filterOrderValue" ,search_response.getString("arrOrderValue"));
                                session.storeVal("filterCostForTwoList" ,search_response.getString("arrCostForTwoList"));
                                session.storeVal("boundries" ,search_response.getString("boundries"));
                                createList();
                                // The first page gets a new adapter bound to the current list.
                                // Later pages only notify the adapter, since it already holds the
                                // same list object that createList appended to.
                                if (page == 1) {
                                    food_adapter = new TableListing(venueItems,BookTable.this);
                                    recList.setAdapter(food_adapter);
                                    food_adapter.notifyDataSetChanged();
                                } else {
                                    food_adapter.notifyItemInserted(venueItems.size() - 1);
                                }
                                page = page + 1;
                            }else {
                                // The no-results dialog appears only when nothing is listed yet,
                                // so an empty later page after loaded results shows no message.
                                // With a term set, the list is also cleared and the term dropped.
                                if (venueItems!=null && venueItems.size() == 0) {
                                     if (session.hasVal("term")) {
                                        Utility.showOKOnlyDialog(BookTable.this,"No results found for "+session.getStrVal("term")+" in  "+location_txt,"Information");
                                    } else {
                                        Utility.showOKOnlyDialog(BookTable.this,"No restaurants are serving in the  "+location_txt ,"Information");
                                    }

                                }
                                if (session.hasVal("term")) {

                                    clearListData();
                                }
                            }
                        }else{

                            if (venueItems!=null && venueItems.size() == 0) {
                                if (session.hasVal("term")) {
                                    Utility.showOKOnlyDialog(BookTable.this,"No results found for "+session.getStrVal("term")+" in  "+location_txt,"Information");
                                } else {
                                    Utility.showOKOnlyDialog(BookTable.this,"No restaurants are serving in the  "+location_txt ,"Information");
                                }

                            }
                            if (session.hasVal("term")) {

                                clearListData();
                            }
                        }
                    }else{
                        if (venueItems!=null && venueItems.size() == 0) {
                            if (session.hasVal("term")) {
                                Utility.showOKOnlyDialog(BookTable.this,"No results found for "+session.getStrVal("term")+" in  "+location_txt,"Information");
                            } else {
                                Utility.showOKOnlyDialog(BookTable.this,"No restaurants are serving in the  "+location_txt ,"Information");
                            }

                        }
                        if (session.hasVal("term")) {

                            clearListData();
                        }
                    }

                    if (search_response != null){

                        // Saves the filter values the server reports as currently selected. This
                        // runs whenever "arrSearchResponse" was non-empty, even when the venues
                        // were null or empty.
                        session.storeVal("filterSortingSelected" ,search_response.getString("sSortingSelected"));
                        session.storeVal("filterCuisinesSelected" ,search_response.getString("arrCuisinesSelected"));
                        session.storeVal("filterLocationsSelected" ,search_response.getString("arrLocationsSelected"));
                        session.storeVal("filterFeaturesSelected" ,search_response.getString("arrFeaturesSelected"));
                        session.storeVal("filterOrderValueSelected" ,search_response.getString("arrOrderValueSelected"));
                        session.storeVal("filterCostForTwoSelected" ,search_response.getString("arrCostForTwoSelected"));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utility.hideEatzCustomLoader(BookTable.this);
            // Reset after every response, whether parsing succeeded or not.
            loading = true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * The base URL is picked from the url_authentication array at the index given by
         * config_build_type, followed by the search path and the query. request.body() performs
         * the GET. If it throws, the failure JSON is returned, and a timeout dialog is shown on
         * the UI thread only when the exception message mentions SocketTimeoutException.
         */
        public String postData(final String data) {
            String response = "{\"result\":\"failed\"}";
            try {
                String strUrl = "";
                String [] url = getResources().getStringArray(R.array.url_authentication);
                strUrl = getString(R.string.search)+"?";
                strUrl += data;
                Utility.printLog("Data URL",url[getResources().getInteger(R.integer.config_build_type)] + strUrl);
                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + strUrl)
                        .header("X-EATZ-ACCESS-KEY","YOUR_EATZ_ACCESS_KEY")
                        .header("APP_TYPE","ANDAPP")
                        .header("APP_VERSION","2.0.8");
                // The connect timeout is 120000 ms, which is two minutes.
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                BookTable.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(BookTable.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            return response;
        }
    }

    /**
     * In search mode, back leaves the search and reloads the unfiltered list, as the header's back
     * icon does, instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        /*Layout toggling back from search*/
        if(mSearchHeaderLayout.getVisibility() == View.VISIBLE) {
            mLocationHeaderLayout.setVisibility(View.VISIBLE);
            mSearchHeaderLayout.setVisibility(View.GONE);
            venueItems=new ArrayList<VenueItem>();
            jsonArray_map_filter = new JSONArray();
            session.removeVal("term");
            LIST_SIZE = 0;
            page=1;
            setupAdapter();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Keeps two lists: mOriginalValues, a snapshot of the full history taken at construction, and
     * fullList, which holds the current filter result. getCount and getItem read fullList, so the
     * dropdown shows only the matches.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<String>
            implements Filterable {
        private ArrayFilter mFilter;
        private ArrayList<String> mOriginalValues;
        private ArrayList<String> fullList;

        public AutoCompleteAdapter(Context context, int resource,
                                   int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            // The cast requires an ArrayList. Both callers pass mAutoCompeteArrayList.
            fullList = (ArrayList<String>) objects;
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

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        /**
         * performFiltering runs on the Filter's worker thread and publishResults on the UI thread.
         * Only publishResults replaces fullList.
         */
        private class ArrayFilter extends Filter {
            private Object lock = new Object();

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // Rebuilds the snapshot if it is missing, under the lock.
                if (mOriginalValues == null) {
                    synchronized (lock) {
                        mOriginalValues = new ArrayList<String>(fullList);
                    }
                }

                // An empty constraint returns a copy of the whole history.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        ArrayList<String> list = new ArrayList<String>(
                                mOriginalValues);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    // Matches anywhere in the entry, ignoring case. For example, "piz" keeps
                    // "Cheese Pizza" and drops "Burger".
                    String prefixString = prefix.toString().toLowerCase();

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

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                if (results.values != null) {
                    fullList = (ArrayList<String>) results.values;
                } else {
                    fullList = new ArrayList<String>();
                }
                // With matches the dropdown refreshes. With none it is invalidated, telling the
                // view the data is no longer valid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }

    }

}
