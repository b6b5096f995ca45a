/*
 * Lists ViewOrderSuccessItem entries using the same card layout as the cart-based order list. Each
 * row shows the name, an optional variation, the quantity, the unit cost and the line total. The
 * holder is a non-static inner class so that, when each row is created, it can use the adapter's
 * context to apply regular and bold fonts to all five text views. onBindViewHolder then fills
 * those views from the item at the position. It colors the name by veg_type and replaces the
 * name's font with one loaded from assets.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.classes.ViewOrderSuccessItem;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

public class ViewOrdersSuccessAdapter extends RecyclerView.Adapter<ViewOrdersSuccessAdapter.FeedViewHolder> implements View.OnClickListener {

    private List<ViewOrderSuccessItem> viewOrderSuccessItems;
    private SessionManager session;
    private Context context;
    private int mPosition;

    /**
     * The constructor accepts an ArrayList and keeps it as a List without copying it, so later
     * changes appear only after a refresh. The context is assigned here, before any holder is
     * created, because the holders read it.
     */
    public ViewOrdersSuccessAdapter(ArrayList<ViewOrderSuccessItem> CartItemList, Context context) {
        this.viewOrderSuccessItems = CartItemList;
        session = new SessionManager(context);
        try {
            this.context = context;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return viewOrderSuccessItems.size();
    }

    @Override
    public void onBindViewHolder(FeedViewHolder feedViewHolder, int position) {
        mPosition = position;
        ViewOrderSuccessItem viewOrderItem = viewOrderSuccessItems.get(position);
        feedViewHolder.item_name.setText(String.valueOf(viewOrderItem.item_name));
        feedViewHolder.item_qty.setText(String.valueOf(viewOrderItem.item_qty));
        // veg_type 0 uses green and any other value uses red.
        if (viewOrderItem.veg_type == 0) {
            feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.green_rating));
        } else {
            feedViewHolder.item_name.setTextColor(context.getResources().getColor(R.color.title_red));
        }
        // A null or empty variation hides the size view. Otherwise the name is shown in brackets,
        // so "Half" becomes "(Half)".
        if (viewOrderItem.variation_name != null && viewOrderItem.variation_name.length() > 0) {
            feedViewHolder.item_size.setVisibility(View.VISIBLE);
            String itemsize = "(" + viewOrderItem.variation_name + ")";
            feedViewHolder.item_size.setText((itemsize));
        } else {
            feedViewHolder.item_size.setVisibility(View.GONE);
        }
        feedViewHolder.item_cost.setText(String.valueOf(viewOrderItem.item_cost));
        feedViewHolder.item_qty.setText(String.valueOf(viewOrderItem.item_qty));
        // This replaces the regular font the holder set at creation, so the name ends up in the
        // asset font.
        Typeface head = Typeface.createFromAsset(context.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        feedViewHolder.item_name.setTypeface(head);
        // There is no currency prefix here. For example, quantity 2 and cost 150 give a product of
        // 300.
        feedViewHolder.item_price.setText(String.valueOf(viewOrderItem.item_qty * viewOrderItem.item_cost));
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Fresco.initialize(viewGroup.getContext());
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.view_order_success_item_card, viewGroup, false);

        return new FeedViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The holder is not static because it reads the adapter's context. It therefore works only
     * once the constructor has stored that context.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {
        protected TextView item_name, item_cost, item_price, item_qty, item_size;

        public FeedViewHolder(View v) {
            super(v);
            item_name = (TextView) v.findViewById(R.id.item_name);
            item_cost = (TextView) v.findViewById(R.id.item_cost);
            item_price = (TextView) v.findViewById(R.id.item_sub_total);
            item_qty = (TextView) v.findViewById(R.id.item_qty);
            item_size = (TextView) v.findViewById(R.id.item_size);
            // The size view stays hidden until a bind finds a variation to show.
            item_size.setVisibility(View.GONE);
            Utility.setTypefaceToTextView(context, item_name, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(context, item_cost, Constants.FONT_PROXIMANOVA_BOLD);
            Utility.setTypefaceToTextView(context, item_qty, Constants.FONT_PROXIMANOVA_BOLD);
            Utility.setTypefaceToTextView(context, item_size, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(context, item_price, Constants.FONT_PROXIMANOVA_REGULAR);

        }

    }

}
