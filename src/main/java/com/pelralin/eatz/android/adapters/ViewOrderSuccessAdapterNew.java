/*
 * Lists CartItem entries on an order confirmation card, one row per cart item. Each row shows the
 * name, an optional size, the quantity, the unit cost, and a line total after the oneRupee string
 * resource. onCreateViewHolder initializes Fresco and inflates the card, and the holder hides the
 * size view until a bind decides otherwise. onBindViewHolder reads the item at the position, shows
 * the size in brackets when it is not empty, and colors the name by item_veg_type.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.classes.CartItem;
import com.pelralin.eatz.android.utility.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

public class ViewOrderSuccessAdapterNew extends RecyclerView.Adapter<ViewOrderSuccessAdapterNew.FeedViewHolder> implements View.OnClickListener{

    private List<CartItem> CartItemList;
    private SessionManager session;
    private Context context;
    private int mPosition;
    private int vegType;
    @Override
    public void onClick(View v) {

    }

    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        protected TextView item_name, item_cost,item_qty,item_size;
        /**
         * item_price shows the line total and is bound to the view with id item_sub_total.
         */
        private final TextView item_price;

        public FeedViewHolder(View v) {
            super(v);
            item_name = (TextView) v.findViewById(R.id.item_name);
            item_cost = (TextView) v.findViewById(R.id.item_cost);
            item_qty = (TextView) v.findViewById(R.id.item_qty);
            item_size = (TextView) v.findViewById(R.id.item_size);
            item_price = (TextView) v.findViewById(R.id.item_sub_total);
            item_size.setVisibility(View.GONE);
        }
    }

    public ViewOrderSuccessAdapterNew(List<CartItem> CartItemList,Context context) {
        this.CartItemList = CartItemList;
        session = new SessionManager(context);
        try{
            this.context=context;
        } catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return CartItemList.size();
    }

    @Override
    public void onBindViewHolder(FeedViewHolder feedViewHolder, int i) {
        mPosition =i;
        CartItem cartItem = CartItemList.get(i);
        feedViewHolder.item_name.setText(String.valueOf(cartItem.item_name));
        // item_size must be non-null here, because length() is called on it just below.
        Log.d("Item variations", cartItem.item_size);
        // For example, a size of "Large" shows as "(Large)". An empty size hides the view so it
        // takes no space.
        if(cartItem.item_size.length() >0){
            feedViewHolder.item_size.setVisibility(View.VISIBLE);
            String itemsize="("+cartItem.item_size+")";
            feedViewHolder.item_size.setText((itemsize));
        } else {
            feedViewHolder.item_size.setVisibility(View.GONE);
        }
        feedViewHolder.item_qty.setText(String.valueOf(cartItem.item_qty));
        Typeface head = Typeface.createFromAsset(context.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        feedViewHolder.item_name.setTypeface(head);
        feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.dark_gray));
        feedViewHolder.item_cost.setText(String.valueOf(cartItem.item_cost));
        // The line total is quantity times unit cost, placed after the resource text and a space.
        // For example, quantity 3 and cost 40 give a product of 120.
        feedViewHolder.item_price.setText(Utility.getResourcesString(context,R.string.oneRupee)+" "+String.valueOf(cartItem.item_qty * cartItem.item_cost));

        // Type 0 gets the green color and any other value gets the red one. This decides the final
        // name color for the row.
        if (cartItem.item_veg_type == 0) {

            feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.green_rating));
        } else {

            feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.title_red));
        }
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Fresco is initialized on each holder creation, before the card is inflated.
        Fresco.initialize(viewGroup.getContext());
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.view_order_success_item_card, viewGroup, false);

        return new FeedViewHolder(itemView);
    }


}
