/*
 * Shows the shopping cart kept as a JSON string under the session key "cart_items", totals it with
 * delivery, tax and two service-charge percentages, applies a server-checked coupon, and sends the
 * user on to checkout or to login. onCreate binds the views, fills the totals through
 * ccalculateTotal, and builds the list through createList and CartAdapter; onPostResume repeats
 * both steps. caddCartItem is the public entry that rewrites the stored cart and then calls
 * takeToCart, which sets up the next button against the minimum order amount. The coupon path runs
 * from couponCodeAlert through the background CouponCodeApi request to caliculateCouponDiscounts,
 * which subtracts the discount from the grandTotal field computed by ccalculateTotal.
 */
package com.pelralin.eatz.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.CartAdapter;
import com.pelralin.eatz.android.classes.CartItem;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recList;
    /**
     * cart_amount shows the payable amount: the item total from ccalculateTotal, grandTotal minus
     * a coupon discount, or grandTotal again once the coupon is removed. subtot holds the item
     * subtotal as plain digits, which the next button parses back into a number.
     */
    private TextView del, cart_amount, delchg, subtot, grtotal, tax, cart_next, mMenu_link_alias,
            txt_couponCode, txt_rest_name, coupon_discount, coupon_final_sub_total, mServiceChargeVal, mServiceChargeVal_1;
    private EditText special, txt_couponCode_applied;
    private LinearLayoutManager llm;

    /**
     * Working copy of the cart, keyed by the item id as a string; each value holds id, qty, cost,
     * portion and name. caddCartItem reloads it from the session before changing it and writes it
     * back afterwards.
     */
    private JSONObject cart_items;

    /**
     * Keeps the venue id after ccalculateTotal removes it from the session for an empty cart; a
     * later ccalculateTotal that finds items stores it back.
     */
    private String orderVenueId;
    private String mFromActToEnableLinkAlias;

    private  SessionManager session;
    public int LIST_SIZE = 0;
    /**
     * Formats tax and service charges with exactly two decimals and no forced leading zero, so 16
     * becomes "16.00" and 0.5 becomes ".50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Set from the session value "min_order" in takeToCart; stays 0 when that value does not
     * parse, so any subtotal then passes the check.
     */
    int order_min_amount = 0;
    /**
     * mCouponCode holds the code last typed in the coupon dialog; discountAmt, finalSubTotal and
     * message are copied from the coupon server's reply.
     */
    String mCouponCode="",discountAmt,finalSubTotal,message;


    /**
     * mMinOrderVal and mRestname come from intent extras; they are passed to CartAdapter and
     * forwarded to Restaurant from the menu link.
     */
    private String mMinOrderVal;
    private String mRestname;

    /**
     * Rounded total from ccalculateTotal. It is sent as totalAmount in the coupon request, is the
     * base the discount is subtracted from, and is restored into cart_amount when the coupon is
     * removed.
     */
    private double grandTotal;

    private LinearLayout coupon_discount_ll, coupon_final_sub_total_ll;

     RelativeLayout mRlServiceCharges;






    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Utility.showLogMessage(this,"Test Git","Test Git 123");
        session=new SessionManager(this);

        del = (TextView) findViewById(R.id.del);

        mServiceChargeVal = (TextView) findViewById(R.id.service_charge_val);

        mServiceChargeVal_1 = (TextView) findViewById(R.id.service_charge_val_1);

        subtot = (TextView) findViewById(R.id.subtot);

        delchg = (TextView) findViewById(R.id.delchg);

        tax = (TextView) findViewById(R.id.tax);

        grtotal = (TextView) findViewById(R.id.total);

        txt_couponCode = ( TextView)findViewById(R.id.txt_coupon_code);
        txt_couponCode.setOnClickListener(this);

        txt_couponCode_applied = (EditText)findViewById(R.id.txt_coupon_code_applied);
        txt_rest_name = (TextView)findViewById(R.id.rest_name);
        // The restaurant name is read from the session, not from the intent extra stored in
        // mRestname.
        txt_rest_name.setText("Items from "+session.getStrVal("restaurant_name"));
        special = (EditText) findViewById(R.id.special);
        special.setTextColor(Utility.getResourceInteger(this, R.color.black));

        coupon_discount = (TextView)findViewById(R.id.discount_amt);

         coupon_final_sub_total = (TextView)findViewById(R.id.final_sub_total_amt);

       coupon_discount_ll = (LinearLayout)findViewById(R.id.l5);

       coupon_final_sub_total_ll = (LinearLayout)findViewById(R.id.l6);

        // Starts empty; caddCartItem replaces it with the stored cart when the session has one.
        cart_items = new JSONObject();

        /** Font typeface for the toolbar title */
        final Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");

        //capture our View elements
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The built-in title is turned off, so a custom title view with the asset font is added to
        // the toolbar; tapping that title closes this screen.
        View toolbar_view = View.inflate(this, R.layout.action_title, null);
        toolbar.addView(toolbar_view);
        final TextView customTitle = (TextView) toolbar_view.findViewById(R.id.actionbarTitle);
        customTitle.setTextColor(getResources().getColor(R.color.white));
        customTitle.setTypeface(head);
        customTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("MainActivity", "ActionBar's title clicked.");
                finish();
            }
        });

        // The hint is cleared while the field has focus and restored when it loses focus, so the
        // hint never sits under typed text.
        special.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    special.setHint("");
                } else {
                    special.setHint("Special instructions (if any)  --->");
                }
            }
        });

        this.recList = (RecyclerView) findViewById(R.id.listing);
        recList.setHasFixedSize(true);
        this.llm = new LinearLayoutManager(this);
        this.llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(this.llm);

        special.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    special.setHint("");
                } else {
                    special.setHint("Special instructions (if any)  --->");
                }
            }
        });
        cart_amount = (TextView)findViewById(R.id.cart_value);
        cart_next = (TextView)findViewById(R.id.next);

        cart_amount.setTextColor(getResources().getColor(R.color.dark_yellow));
        cart_amount.setText("0");

        mRlServiceCharges = (RelativeLayout)findViewById(R.id.l8);

        // Totals are filled from the session before the next button is set up, so subtot already
        // holds the current subtotal when the button's listener reads it.
        ccalculateTotal();
        // Without a stored "order_min_amount", the next button only shows the minimum-order alert.
        // It stays that way until caddCartItem calls takeToCart and replaces the listener. Here
        // "min_order" is parsed with no catch, so a non-numeric value throws on tap.
        if(session.hasVal("order_min_amount")){
            takeToCart();
        }else{
            cart_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    session.storeVal("special", special.getText().toString());
                    int order_min_amount = Integer.parseInt(session.getStrVal("min_order"));
                    Utility.showOKOnlyDialog(Cart.this,"This restaurant has a minimum order value of " + getResources().getString(R.string.oneRupee) + " " + order_min_amount+" for delivery","Alert");
                }
            });
        }
        // The adapter gets this activity so it can call back into it; without a network connection
        // no list is built and a network dialog is shown instead.
        if(session.haveNetworkConnection()) {

            CartAdapter cart_adapter = new CartAdapter(createList(),Cart.this,mFromActToEnableLinkAlias,mMinOrderVal,mRestname);

            recList.setAdapter(cart_adapter);
            cart_adapter.notifyDataSetChanged();
        }else {
            Utility.showCustomDialogNetworkCheck(this, session);
        }

        // Removes an applied coupon when a finger is lifted over the right-hand compound drawable
        // (index 2 of getCompoundDrawables) of the applied-coupon field. For example, with
        // getRight() at 600 and a drawable 48 wide, a lift at raw x 552 or more counts.
        txt_couponCode_applied.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right drawable removes the applied coupon
                    if (event.getRawX() >= (txt_couponCode_applied .getRight() - txt_couponCode_applied .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Undoes caliculateCouponDiscounts on screen: the coupon entry comes back,
                        // the discount rows are hidden, and cart_amount shows grandTotal again.
                        txt_couponCode.setVisibility(View.VISIBLE);
                       txt_couponCode_applied.setVisibility(View.GONE);
                        coupon_discount_ll.setVisibility(View.GONE);
                        coupon_final_sub_total_ll.setVisibility(View.GONE);
                        cart_amount.setText(""+grandTotal);
                        // Returning true consumes the touch, so the field does not also react to
                        // it; touches elsewhere fall through with false.
                        return true;
                    }
                }
                return false;
            }
        });

        mMenu_link_alias=(TextView)findViewById(R.id.menu_link_alias);
        Intent intent=getIntent();
        if(intent!=null){

            // A "FROM" extra equal to "pastOrders", ignoring case, shows the link back to the
            // menu; any other value or none hides it.
            mFromActToEnableLinkAlias= intent.getStringExtra("FROM");
            if(mFromActToEnableLinkAlias!=null && mFromActToEnableLinkAlias.equalsIgnoreCase("pastOrders")){
                mMenu_link_alias.setVisibility(View.VISIBLE);
            }else{
                mMenu_link_alias.setVisibility(View.GONE);
            }
            mMinOrderVal=intent.getStringExtra("minOrderVal");
            mRestname=intent.getStringExtra("RestName");
        }
        mMenu_link_alias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the restaurant screen with the same minimum order and name extras this
                // screen received.
                Intent i=new Intent(Cart.this,Restaurant.class);
                i.putExtra("minOrderVal",mMinOrderVal );
                i.putExtra("RestName",mRestname);
                startActivity(i);
            }
        });

        Utility.getGoogleAnalyticsTracker(Cart.this);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Totals and the list are rebuilt every time the activity comes back to the foreground, so
        // both show the session cart as it stands at that moment.
        ccalculateTotal();
        if(session.haveNetworkConnection()) {
            CartAdapter cart_adapter = new CartAdapter(createList(), Cart.this, mFromActToEnableLinkAlias, mMinOrderVal, mRestname);
            recList.setAdapter(cart_adapter);
            cart_adapter.notifyDataSetChanged();
        }else {
            Utility.showCustomDialogNetworkCheck(this, session);
        }
    }

    /**
     * Copies "min_order" into "order_min_amount" when the latter holds "na", parses the minimum
     * into the field, then installs the next-button listener that does the real checkout routing.
     */
    private void takeToCart() {

        if(session.getStrVal("order_min_amount").equals("na")){
            session.storeVal("order_min_amount", session.getStrVal("min_order"));
        }
        try{
            order_min_amount = Integer.parseInt(session.getStrVal("min_order"));
        }catch(NumberFormatException nfe){
           nfe.printStackTrace();
        }

        cart_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtotal text is parsed and then truncated toward zero before the
                // comparison. For example, subtotal "249" against a minimum of 250 shows the
                // alert, while "250" goes on. Text that is not a number throws
                // NumberFormatException here.
                Double parsedSubtotal = Double.parseDouble(subtot.getText().toString());
                int subtotalInt = parsedSubtotal.intValue();
                int order_amt = subtotalInt ;
                Log.e("Order min Amt Check", order_amt+" - "+order_min_amount);
                Log.e("Order Amt Check", order_amt+" - "+order_amt);
                if(order_amt >= order_min_amount){
                	cart_next.setTextColor(getResources().getColor(R.color.white));
                    
                    // A logged-in user with a stored cart goes straight to CheckOut, with the
                    // special instructions, payable amount and subtotal saved to the session first
                    // so CheckOut can read them.
                    if(session.isLoggedIn()){
                        if(session.hasVal("cart_items")){
                            Intent i = new Intent(Cart.this,CheckOut.class);
                            session.storeVal("specialInstuctions",special.getText().toString());
                            session.storeVal("cart_amount",cart_amount.getText().toString());
                            session.storeVal("sub_totla_amount",subtot.getText().toString());
                            startActivity(i);
                        }else{
                            Toast.makeText(Cart.this, "First add some items to your cart", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // A guest has the same three values saved, plus go_to_checkout and guest
                        // flags set to "yes", before being sent to UserLogin.
                        session.storeVal("specialInstuctions",special.getText().toString());
                        session.storeVal("cart_amount",cart_amount.getText().toString());
                        session.storeVal("sub_totla_amount",subtot.getText().toString());
                        session.storeVal("go_to_checkout", "yes");
                        session.storeVal("guest", "yes");
                        Intent i = new Intent(Cart.this, UserLogin.class);
                        startActivity(i);
                    }
                }else{
                    Utility.showOKOnlyDialog(Cart.this,"This restaurant has a minimum order value of " + getResources().getString(R.string.oneRupee) + " " + order_min_amount+" for delivery","Alert");
                }
            }
        });
    }

    /**
     * Turns the stored cart JSON into CartItem rows, skipping entries whose qty is 0 or less;
     * vegType is read only when present. If parsing fails partway, the items built so far are
     * returned. When no cart is stored, a toast is shown and an empty list is returned.
     */
    private List<CartItem> createList() {

        List<CartItem> result = new ArrayList<>();
        if(session.hasVal("cart_items")){
            try {
                JSONObject items = new JSONObject(session.getStrVal("cart_items"));

                Iterator<?> iter = items.keys();
                int i = 0;
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    JSONObject item = items.getJSONObject(key);
                    if(item.getInt("qty") > 0) {
                        CartItem ci = new CartItem();
                        ci.item_size = item.getString("portion");
                        ci.item_id = item.getInt("id");
                        ci.item_cost  = item.getInt("cost");
                        ci.item_qty = item.getInt("qty");
                        ci.item_name = item.getString("name");
                        if(item.has("vegType")) {
                            ci.item_veg_type = (item.getInt("vegType"));
                        }
                        i++;
                        result.add(ci);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this,"No Item Found", Toast.LENGTH_SHORT).show();
        }
        return  result;
    }

    /**
     * Adds, updates or removes one item in the stored cart. For an id already in the cart, a qty
     * of 0 or less removes the entry, and any other qty replaces only the quantity, keeping the
     * first cost, portion and name. An unknown id is added with all fields whatever its qty;
     * entries with qty 0 are then skipped by createList and ccalculateTotal. For example,
     * caddCartItem(12, 0, …) with "12" stored deletes that entry.
     */
    public void caddCartItem(int item_id,int qty,int cost, String portion,String name){
        Log.d("Cart", "Item:" + item_id + ", qty:" + qty + ",cost:"+ cost);

        try {
            // The session copy is reloaded first so changes made by other screens are not
            // overwritten by a stale in-memory object.
            if(session.hasVal("cart_items")) {
                cart_items = new JSONObject(session.getStrVal("cart_items"));
            }

            if(cart_items.has(String.valueOf(item_id))) {
                JSONObject new_item = cart_items.getJSONObject(String.valueOf(item_id));
                if(qty <= 0){
                    cart_items.remove(String.valueOf(item_id));
                    Log.d("Remove Item", "Removing item " + item_id);
                }else{
                    new_item.put("qty", qty);
                }
            }else {
                JSONObject new_item = new JSONObject();
                new_item.put("id", item_id);
                new_item.put("qty", qty);
                new_item.put("cost", cost);
                new_item.put("portion", portion);
                new_item.put("name", name);
                cart_items.put(String.valueOf(item_id), new_item);
            }

            // Calling takeToCart here switches the next button from the plain minimum-order alert
            // to the checkout flow once the cart has been touched.
            takeToCart();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("cart", "cart_items:" + cart_items.toString());
        // The cart is written back even after a JSONException, storing whatever cart_items holds
        // at that point.
        session.storeVal("cart_items", cart_items.toString());
    }
    /**
     * Reads the stored cart, counts entries with qty above 0 and sums cost times qty. For example,
     * {"5":{qty 2, cost 120}, "9":{qty 1, cost 80}} gives 2 items and a total of 320. It then adds
     * delivery, tax and service charges into grandTotal. With no stored cart, every figure is set
     * to "0".
     */
    public void ccalculateTotal(){
        TextView items_count = (TextView)findViewById(R.id.count);
        if(session.hasVal("cart_items")){
            try {
                JSONObject cart = new JSONObject(session.getStrVal("cart_items"));
                Iterator<?> item_list = cart.keys();
                int total_cost = 0,total_items = 0;
                while(item_list.hasNext()){
                    String item_key = (String)item_list.next();
                    if(cart.has(item_key)){
                        JSONObject item = cart.getJSONObject(item_key);
                        Log.d("calculateTotal", item_key + " - qty:" + item.getInt("qty")+" x "+item.getInt("cost"));
                        if(item.getInt("qty") > 0) {
                            total_items += 1;
                            total_cost += item.getInt("cost") * item.getInt("qty");
                        }
                    }
                }
                items_count.setText(String.valueOf(total_items));
                cart_amount.setText(String.valueOf(total_cost));
                // subtot changes only for a positive total, so an empty stored cart leaves the
                // previous subtotal text in place.
                if (total_cost>0) {
                    subtot.setText(String.valueOf(total_cost));
                }

                double tx=0;
                double serviceCharge=0,serviceCharge_1=0;
                double delCharge=0;
                //Delivery Charge
                if(session.getStrVal("delcharges").equals("0") || session.getStrVal("delcharges").equals("null")){
                    del.setText("Hurray!no delivery charges");
                    delchg.setText("Free");
                    delchg.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_indian_rupee_bsymbol, 0, 0, 0);
                }else if(!session.getStrVal("delcharges").equals("")){
                    try{
                        delCharge = Double.parseDouble(session.getStrVal("delcharges"));
                        delchg.setText(session.getStrVal("delcharges"));
                    }catch (Exception e){
                        delchg.setText(session.getStrVal("delcharges"));
                    }
                    delchg.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_indian_rupee_bsymbol, 0, 0, 0);
                }
                // When nothing has a positive qty, the venue id and the cart are removed from the
                // session, the venue id is kept in orderVenueId, and the delivery charge is
                // dropped from the total.
                if(total_items == 0){
                    if(session.hasVal("order_venue_id")){
                        orderVenueId = session.getStrVal("order_venue_id");
                        session.removeVal("order_venue_id");
                        session.removeVal("cart_items");
                    }
                    delchg.setText("");
                    delCharge = 0;
                    Toast.makeText(this, "Your Cart is Empty!", Toast.LENGTH_SHORT).show();
                }else if(orderVenueId!=null && orderVenueId.length()>0){
                    session.storeVal("order_venue_id",orderVenueId);
                    Log.e("Assign order venue id", "id: "+ orderVenueId);
                    Log.e("venue id", session.getStrVal("venue_id"));
                }

                // Tax is a percentage of the item total, e.g. 320 at "5" gives 16.0, shown as
                // "16.00". A missing or unparseable rate leaves it at 0, because the exception is
                // swallowed.
                try {
                    if(Double.parseDouble(session.getStrVal("tax")) > 0){
                        tx = (total_cost/100.0) * Double.parseDouble(session.getStrVal("tax"));
                    }
                }catch(Exception e){}

                // Both service charges follow the same percentage rule, each from its own session
                // key.
                try {
                    if(Double.parseDouble(session.getStrVal("service_charges")) > 0){
                        serviceCharge = (total_cost/100.0) * Double.parseDouble(session.getStrVal("service_charges"));
                    }
                }catch(Exception e){}

                try {
                    if(Double.parseDouble(session.getStrVal("service_charges1")) > 0){
                        serviceCharge_1 = (total_cost/100.0) * Double.parseDouble(session.getStrVal("service_charges1"));
                    }
                }catch(Exception e){}

                // The tax text changes only for a positive amount; otherwise it keeps whatever
                // text it already had.
                if(tx > 0) {
                    tax.setText(String.valueOf(df.format(tx)));
                }

                if(serviceCharge > 0) {
                    mServiceChargeVal.setText(String.valueOf(df.format(serviceCharge)));

                }if(serviceCharge_1 > 0) {

                    mServiceChargeVal_1.setText(String.valueOf(df.format(serviceCharge_1)));

                }else{
                    mRlServiceCharges.setVisibility(View.GONE);
                }

                // Final Total
                grandTotal = Math.round((total_cost + tx+serviceCharge+serviceCharge_1+delCharge));
                grtotal.setText(String.valueOf(grandTotal));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            items_count.setText("0");
            cart_amount.setText("0");
            subtot.setText("0");
            grtotal.setText("0");
            delchg.setText("0");
            tax.setText("0");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the coupon-code text is registered with this listener.
        switch (v.getId()){
            case R.id.txt_coupon_code:
                couponCodeAlert();
                break;
        }
    }

    /**
     * Shows the coupon dialog. Check closes it, builds the query with a comma-joined device id
     * (Build.ID, Build.SERIAL and IMEI), the code, the session's venue, user, email and location,
     * and grandTotal, then starts CouponCodeApi. Without a network connection it shows the network
     * dialog instead.
     */
    private void couponCodeAlert() {
        final Dialog dialog =new Dialog(Cart.this);
        dialog.setContentView(R.layout.dialog_coupon_code);

        final EditText editText_code= (EditText)dialog.findViewById(R.id.edt_code);
        editText_code.setTextColor(Color.BLACK);
        Button btn_check=(Button) dialog.findViewById(R.id.check);
        Button btn_cancel=(Button) dialog.findViewById(R.id.cancel);
        btn_check.setTextColor(Color.WHITE);
        btn_cancel.setTextColor(Color.WHITE);
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mCouponCode = editText_code.getText().toString();

                if (session.haveNetworkConnection()) {
                    String params = "";
                    params += "deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei() + "&code=" + editText_code.getText().toString() +
                            "&venueId=" + session.getStrVal("order_venue_id") + "&userId=" + session.getStrVal("userid") + "&email=" + session.getStrVal("email") + "&cityId=" +
                            "22960" + "&locationName=" + session.getStrVal("locations") + "&totalAmount=" + String.valueOf(grandTotal) + "&orderType=1";
                    // Only spaces are percent-encoded; every other character of the values goes
                    // into the URL unchanged.
                    params = params.replaceAll(" ", "%20");

                    new CouponCodeApi().execute(params);


                } else {

                    Utility.showCustomDialogNetworkCheck(Cart.this, session);

                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * AsyncTask for the coupon check: it shows the loader before the request, runs postData off
     * the main thread, and parses the reply and hides the loader on the main thread.
     */
    private class CouponCodeApi extends AsyncTask<String, Integer, String> {

        private CouponCodeApi() {

        }

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(Cart.this);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String response) {

            Log.d("webService", "HTTP Request Result: " + response);
            try {
                // The reply is expected to look like {"response":{"error", "discountamount",
                // "finalsubtotal", "couponId", "message"}}. The fallback body from postData has no
                // "response" key, so parsing throws, the exception is caught, and only the loader
                // is hidden.
                JSONObject jsonObject_res = new JSONObject(response).getJSONObject("response");
                // On error 0 the coupon id is stored in the session and the discount is applied.
                // The message is shown for both success and failure replies.
                if (jsonObject_res.getInt("error") == 0) {
                     discountAmt = jsonObject_res.getString("discountamount");
                     finalSubTotal = jsonObject_res.getString("finalsubtotal");
                    session.storeVal("CART_COUPONID", String.valueOf(jsonObject_res.getInt("couponId")));
                    caliculateCouponDiscounts(discountAmt);
                }
                message = jsonObject_res.getString("message");
                Toast.makeText(Cart.this, message, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utility.hideEatzCustomLoader(Cart.this);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Sends a GET request to the base URL chosen from url_authentication at index
         * config_build_type, followed by the coupon path and the query. It waits up to 120000 ms
         * (two minutes) to connect. On any exception it returns the preset failure JSON.
         */
        public String postData(String data) {

            String response = "{\"result\":\"failed\"}";
            try {
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String url_data = getString(R.string.apply_coupon_code)+"?";
                url_data += data;

                Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + url_data);

                final HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);

                response = request.body();

            }  catch(final Exception e) {
                e.printStackTrace();
                Cart.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // HttpRequest wraps the IOException, so the message carries the cause's
                        // class name. Only a socket timeout gets a dialog, posted to the UI thread
                        // because this runs in the background.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(Cart.this,Constants.ConnectionTimeOut,"Information");
                        }

                    }
                });
            }
            return response;
        }

    }

    /**
     * Parses the discount as a whole number and shows grandTotal minus it as both the final
     * subtotal and the payable amount. For example, 366.0 with "50" shows 316.0. A non-integer
     * such as "50.5" subtracts 0, but the raw text still appears in the discount row.
     */
    private void caliculateCouponDiscounts(String discountAmt) {
        int discountAmtInt = 0;
        try{
            discountAmtInt = Integer.parseInt(discountAmt);
        }catch(NumberFormatException nfe){
            nfe.printStackTrace();
        }
        Utility.printLog("GT AND DIC", "" + (grandTotal - discountAmtInt));
        coupon_discount_ll.setVisibility(View.VISIBLE);
        coupon_final_sub_total_ll.setVisibility(View.VISIBLE);
        coupon_discount.setText(discountAmt);
        coupon_final_sub_total.setText(""+(grandTotal - discountAmtInt));
        txt_couponCode_applied.setVisibility(View.VISIBLE);
        txt_couponCode.setVisibility(View.GONE);
        cart_amount.setText(""+(grandTotal - discountAmtInt));

    }

    @Override
    protected void onResume() {

        super.onResume();
    }



}
