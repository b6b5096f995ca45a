/*
 * Lists a user's orders in a RecyclerView, one row per entry of the caller's list. Creating a
 * holder inflates the order row, looks up its eight text views and applies fonts once. Each bind
 * then copies the order id, restaurant name and area, delivery details and cost from the model at
 * that position. The holder is an inner class so it can reach the adapter's context for font
 * loading.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.MyOrdersModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.PastOrdersViewHolder> {

    private String TAG = OrdersAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Read directly rather than copied, so the row count and contents follow the caller's list as
     * it currently stands.
     */
    private ArrayList<MyOrdersModel> mMyOrdersArrayList;

    public OrdersAdapter(Context context, ArrayList<MyOrdersModel> myOrders) {
        mContext = context;
        mMyOrdersArrayList = myOrders;
        // Needs a non-null context; the inflater is fetched once here and shared by every row
        // created later.
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return mMyOrdersArrayList.size();
    }

    @Override
    public PastOrdersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myOrdersView = mLayoutInflater.inflate(R.layout.item_my_orders_recycler_view, parent, false);
        PastOrdersViewHolder holder = new PastOrdersViewHolder(myOrdersView);
        return holder;
    }

    @Override
    public void onBindViewHolder(PastOrdersViewHolder holder, int position) {

        MyOrdersModel myOrdersModel = mMyOrdersArrayList.get(position);
        // Only five of the eight views get text here; the repeat, orders and redeem labels keep
        // whatever text the layout defines.
        holder.txtOrderId.setText(myOrdersModel.getOrderId());

        holder.txtRestaurantName.setText(myOrdersModel.getRestaurantName());
        holder.txtRestaurantArea.setText(myOrdersModel.getRestaurantArea());

        // The field named for deal details shows the model's delivery details and is bound to the
        // txt_order_delivery view.
        holder.txtDealDetails.setText(myOrdersModel.getDeliveryDetails());
        holder.txtCost.setText(myOrdersModel.getOrderCost());

    }

    public class PastOrdersViewHolder extends RecyclerView.ViewHolder {

        private TextView txtOrderId, txtRestaurantName, txtRestaurantArea, txtDealDetails, txtCost, txtRepeat, txtOrders, txtRedeem;

        public PastOrdersViewHolder(View itemView) {
            super(itemView);

            txtOrderId = (TextView) itemView.findViewById(R.id.txt_order_id);
            txtRestaurantName = (TextView) itemView.findViewById(R.id.txt_restaurant_name);
            txtRestaurantArea = (TextView) itemView.findViewById(R.id.txt_area);
            txtDealDetails = (TextView) itemView.findViewById(R.id.txt_order_delivery);
            txtCost = (TextView) itemView.findViewById(R.id.txt_cost);
            txtRepeat = (TextView) itemView.findViewById(R.id.txt_repeat);
            txtOrders = (TextView) itemView.findViewById(R.id.txt_orders);
            txtRedeem = (TextView) itemView.findViewById(R.id.txt_redeem);

            // Fonts are set here rather than in onBindViewHolder, so each holder is styled once
            // however often it is rebound. The id, area, cost and the three action labels share
            // one font constant, while the name and delivery lines use another.
            Utility.setTypefaceToTextView(mContext, txtOrderId, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantName, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantArea, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtDealDetails, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtCost, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRepeat, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtOrders, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRedeem, Constants.FONT_PATRICKHAND_REGULAR);
        }
    }
}
