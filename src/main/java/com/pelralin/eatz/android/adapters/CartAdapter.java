/*
 * Shows cart items in a RecyclerView and lets the user change quantities in place. Each row's plus
 * and minus controls read the quantity back from the row's text and change it by one. They then
 * push the new quantity, with the item's id, unit cost, size text and name, to the hosting Cart
 * activity and ask it to recompute the total, so the context passed in must be a Cart. A quantity
 * reaching zero removes the row from the shared list. When the last row goes, the saved
 * "cart_items" session value is cleared and the screen closes, and a Restaurant screen opens when
 * the cart came from past orders.
 */
package com.pelralin.eatz.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.Cart;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.Restaurant;
import com.pelralin.eatz.android.classes.CartItem;
import com.pelralin.eatz.android.utility.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.FeedViewHolder> implements View.OnClickListener {

    /**
     * Held by reference, so removing a row here also removes it from the caller's list.
     */
    private List<CartItem> CartItemList;
    private Context context ;
    private SessionManager session;

    private int mPosition;

    /**
     * Holds "pastOrders" (in any case) when the cart should reopen the restaurant screen after it
     * empties.
     */
    private String mFromActToNavigateRestFromPastOrder;

    /**
     * Passed on as extras to the Restaurant screen, and only in the past-orders case.
     */
    private String mMinOrderValue,mRestaName;

    public CartAdapter(List<CartItem> CartItemList,Context fm,String mFromActivityToNavigateRest,String mMinOrderVal,String mRestname) {
        this.CartItemList = CartItemList;
        this.session = new SessionManager(fm);
        this.mFromActToNavigateRestFromPastOrder = mFromActivityToNavigateRest;
        this.mMinOrderValue = mMinOrderVal;
        this.mRestaName = mRestname;
        try{
            this.context = fm;
        }catch(NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return CartItemList.size();
    }

    @Override
    public void onBindViewHolder(final FeedViewHolder feedViewHolder, final int i) {
        mPosition = i;
        final CartItem CartItem = CartItemList.get(i);
        feedViewHolder.item_name.setText(String.valueOf(CartItem.item_name));
        feedViewHolder.item_id.setText(String.valueOf(CartItem.item_id));

        // item_size must not be null, since its length is read on the next line. An empty size
        // hides the size label.
        Log.d("Item variations", CartItem.item_size);
        if(CartItem.item_size.length() > 0){
            feedViewHolder.item_size.setVisibility(View.VISIBLE);
            // A size such as "Large" shows as "(Large)", and this bracketed text is what the plus
            // and minus handlers later pass to the cart.
            String itemsize = "(" + CartItem.item_size + ")";
            feedViewHolder.item_size.setText(itemsize);
        }else{
            feedViewHolder.item_size.setVisibility(View.GONE);
            feedViewHolder.item_size.setText("");
        }

        feedViewHolder.item_cost.setText(String.valueOf(CartItem.item_cost));
        feedViewHolder.item_qty.setText(String.valueOf(CartItem.item_qty));

        Typeface head = Typeface.createFromAsset(context.getAssets(),"fonts/PATRICKHAND_REGULAR.TTF");

        feedViewHolder.item_name.setTypeface(head);
        // A veg type of 1 colours the name red; any other value colours it green.
        if(CartItem.item_veg_type == 1) {
            feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.title_red));
        }else{
            feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.green_rating));
        }

        // Overwrites the unit cost set above with the line total. For example, a cost of 120 and a
        // quantity of 2 shows 240.
        feedViewHolder.item_cost.setText(String.valueOf(CartItem.item_qty * CartItem.item_cost));
        feedViewHolder.add_qty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty;
                View addrow = (View)v.getParent();
                View cont_row = (View)addrow.getParent();
                // The current quantity is read from the row's text, not from the CartItem, so the
                // text is the running count between taps and must hold a plain integer.
                qty = Integer.parseInt(String.valueOf(feedViewHolder.item_qty.getText()));
                Utility.printLog("qty inside adapter adding",""+qty);
                qty = qty + 1;
                // For example, a unit cost of 120 with the quantity going from 2 to 3 shows 360.
                feedViewHolder.item_cost.setText(String.valueOf(CartItem.item_cost * qty));
                Utility.printLog("CART Varia id","Varia id "+feedViewHolder.item_id.getText().toString());
                ((Cart)context).caddCartItem(Integer.parseInt(feedViewHolder.item_id.getText().toString()), qty,CartItem.item_cost,feedViewHolder.item_size.getText().toString(), feedViewHolder.item_name.getText().toString()); //added item
                ((Cart)context).ccalculateTotal();
                feedViewHolder.item_qty.setText(String.valueOf(qty));
            }
        });

        feedViewHolder.del_qty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int qty;
                    View addrow = (View) v.getParent();
                    View cont_row = (View) addrow.getParent();
                    qty = Integer.parseInt(String.valueOf(feedViewHolder.item_qty.getText()));
                    Utility.printLog("qty inside adapter", "" + qty);

                    // The floor at zero keeps repeated taps from driving the quantity below 0.
                    if (qty <= 0) {
                        qty = 0;
                    } else {
                        qty = qty - 1;

                    }

                    // The row is dropped only at zero. The Cart is still told further down about
                    // quantity 0 for this item id.
                    if( qty == 0 ) {
                        if( CartItemList!= null && CartItemList.size() > 0 ) {
                            // Removes the item from the list shared with the caller, then tells
                            // the RecyclerView which position went and that the rows after it
                            // shifted.
                            CartItemList.remove(feedViewHolder.getAdapterPosition());
                            notifyItemRemoved(feedViewHolder.getAdapterPosition());
                            notifyItemRangeChanged(feedViewHolder.getAdapterPosition(), CartItemList.size());

                            // The last item has been removed, so the cart screen is closed and the
                            // stored cart cleared.
                            if(CartItemList.size() == 0){

                                    // When the cart came from past orders, the cart is cleared,
                                    // this screen finished, and a Restaurant screen started with
                                    // the minimum order value and restaurant name.
                                    if(mFromActToNavigateRestFromPastOrder != null && mFromActToNavigateRestFromPastOrder.equalsIgnoreCase("pastOrders")){

                                        session.removeVal("cart_items");

                                        ((Activity)context).finish();

                                        Intent i = new Intent(context,Restaurant.class);

                                        i.putExtra("minOrderVal",mMinOrderValue);

                                        i.putExtra("RestName", mRestaName);

                                        context.startActivity(i);

                                    }else {

                                        ((Activity) context).finish();

                                        session.removeVal("cart_items");

                                    }

                            }

                       }

                    }
                    feedViewHolder.item_cost.setText(String.valueOf(CartItem.item_cost * qty));
                    ((Cart) context).caddCartItem(Integer.parseInt(feedViewHolder.item_id.getText().toString()), qty, CartItem.item_cost,feedViewHolder.item_size.getText().toString(), feedViewHolder.item_name.getText().toString()); //added item
                    ((Cart) context).ccalculateTotal();
                   feedViewHolder.item_qty.setText(String.valueOf(qty));
                } catch (Exception e) {
                    // Any exception in the handler, such as a quantity text that is not a number,
                    // is printed and the remaining steps are skipped. Steps already done stay
                    // done.
                    e.printStackTrace();
                }
            }
        });


    }


    @Override
    public CartAdapter.FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Fresco.initialize(viewGroup.getContext());
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cartitem_card, viewGroup, false);

        return new FeedViewHolder(itemView);
    }

    @Override
    public void onClick (View v){

    }

    /**
     * A static holder that only looks up the row's views; all data and listeners are set in
     * onBindViewHolder.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        protected TextView item_name;
        protected TextView item_cost;
        protected TextView item_qty;
        protected TextView add_qty;
        protected TextView del_qty;
        protected TextView item_size;
        protected TextView item_id;
        protected TextView qty_multiple;

        public FeedViewHolder(View v) {
            super(v);
            item_name =  (TextView) v.findViewById(R.id.item_name);
            item_cost = (TextView)  v.findViewById(R.id.item_price);
            item_qty = (TextView)  v.findViewById(R.id.item_qty);
            add_qty = (TextView)  v.findViewById(R.id.add_qty_cart);
            del_qty = (TextView)  v.findViewById(R.id.del_qty_cart);
            item_size = (TextView)  v.findViewById(R.id.item_size);
            // The item id is kept in a text view and parsed back to an int whenever the quantity
            // changes, so it must hold a plain integer.
            item_id = (TextView)  v.findViewById(R.id.uid);
            qty_multiple = (TextView)  v.findViewById(R.id.item_qty_txt);

                // Hidden by default; onBindViewHolder shows it when the item has a size.
                item_size.setVisibility(View.GONE);

        }
    }
}
