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

/**
 * Adapter is extended to RecyclerView.Adapter and defines the view holder keeping in mind contents of card view
 * Responsible for binding the data from the List to the view holder.
 */
public class OrderConfirmationAdapter
        extends RecyclerView.Adapter<OrderConfirmationAdapter.FeedViewHolder>
    implements View.OnClickListener {

    private List<CartItem> CartItemList;
    private Context context;
    private SessionManager session;


    private int mPosition;
    private int vegType;


    /**
     * Constructor responsible for storing the data set.
     * @param CartItemList contains the data set.
     */
    public OrderConfirmationAdapter(List<CartItem> CartItemList, Context context) {
        this.CartItemList = CartItemList;
        session = new SessionManager(context);
        try {
            this.context = context;
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     *
     * Responsible to return the size of dataset or defines the numbers of items in the  data set.
     *
     */
    @Override
    public int getItemCount() {
        return CartItemList.size();
    }

    /**
     *
     * Method is responsible for presenting data in the views.
     *
     * @param feedViewHolder instance of ViewHolder.
     * @param position instance of current displayed position.
     */
    @Override
    public void onBindViewHolder(FeedViewHolder feedViewHolder, int position) {
        // Holds the position bound last, which need not be the row the user is looking at.
        mPosition = position;
        final CartItem cartItem = CartItemList.get(position);

        feedViewHolder.item_name.setText(String.valueOf(cartItem.item_name));

        Log.d("Item variations", cartItem.item_size);
        // A size is shown only when it is non-empty, in parentheses, e.g. "Half" becomes "(Half)".
        if(cartItem.item_size.length()>0) {
            feedViewHolder.item_size.setVisibility(View.VISIBLE);
            String itemsize = "("+cartItem.item_size+")";
            feedViewHolder.item_size.setText(itemsize);
        } else {
            feedViewHolder.item_size.setVisibility(View.GONE);
        }
        // This unit price is replaced a few lines below by the line total.
        feedViewHolder.item_cost.setText(Utility.getResourcesString(context,R.string.oneRupee)+" "+String.valueOf(cartItem.item_cost));
        // Example: quantity 2 at cost 150 shows "2 x 150".
        feedViewHolder.item_qty.setText(String.valueOf(cartItem.item_qty)+ " x "+cartItem.item_cost);
        Typeface head = Typeface.createFromAsset(context.getAssets(),
                "fonts/PATRICKHAND_REGULAR.TTF");
        feedViewHolder.item_name.setTypeface(head);
        feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.dark_gray));

        // The line total is quantity times cost. For 2 x 150 this shows the oneRupee string
        // followed by " 300".
        feedViewHolder.item_cost.setText(Utility.getResourcesString(context,R.string.oneRupee)+" "+
                String.valueOf(cartItem.item_qty * cartItem.item_cost));
        // veg_type 0 gets the green icon. Every other value gets the red one.
        if(cartItem.item_veg_type == 0){
            feedViewHolder.item_name.setCompoundDrawablesWithIntrinsicBounds( R.drawable.img_veg_round_green, 0, 0, 0);
        }else{
            feedViewHolder.item_name.setCompoundDrawablesWithIntrinsicBounds( R.drawable.img_non_veg_round_red, 0, 0, 0);
        }

    }

    /**
     * Responsible for inflating the card view(item layout).
     * @param viewGroup
     * @param viewType
     * @return
     */
    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        Fresco.initialize(viewGroup.getContext());
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order_confirmation, viewGroup, false);
        return new FeedViewHolder(itemView);
    }

    /**
     * Click events on the item views are not handled.
     * @param view instance for view on which the click event was occurred.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Class defines the view holder instance.
     * View holder contains the UI elements in item layout(card view).
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        protected TextView item_name;
        protected TextView item_cost;
        protected TextView item_qty;
        protected TextView item_size;

        public FeedViewHolder(View v) {
            super(v);
            item_name = (TextView) v.findViewById(R.id.txt_product_name);
            item_cost = (TextView) v.findViewById(R.id.txt_product_cost);
            item_qty = (TextView) v.findViewById(R.id.txt_product_quantity);
            item_size = (TextView) v.findViewById(R.id.item_size);

            item_size.setVisibility(View.GONE);
        }
    }

}
