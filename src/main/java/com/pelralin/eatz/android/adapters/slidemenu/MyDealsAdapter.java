/*
 * Lists the user's bought deals in a RecyclerView, one row per MyDealsModel from the list passed
 * to the constructor. Each bind fills the voucher id, restaurant name, area and booking details
 * from the model. The view holder looks up nine text views and applies their fonts once when the
 * row is created, so a recycled row keeps its fonts and only those four texts change.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.MyDealsModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

public class MyDealsAdapter extends RecyclerView.Adapter<MyDealsAdapter.MyDealsViewHolder> {
    private String TAG = MyDealsAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<MyDealsModel> mMyDealsModelArrayList;

    public MyDealsAdapter(Context context, ArrayList<MyDealsModel> myDealsModelArrayList) {
        mContext = context;
        mMyDealsModelArrayList = myDealsModelArrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemCount() {
        return mMyDealsModelArrayList.size();
    }

    @Override
    public MyDealsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myDealsView = mLayoutInflater.inflate(R.layout.item_my_deals_recycler_view, parent,
                false);
        MyDealsViewHolder holder = new MyDealsViewHolder(myDealsView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyDealsViewHolder holder, int position) {

        // Only four of the holder's nine text views get per-row text; booking details go into the
        // deal-description view.
        MyDealsModel myDealsModel = mMyDealsModelArrayList.get(position);
        holder.txtVoucherId.setText(myDealsModel.getVoucherId());
        holder.txtRestaurantName.setText(myDealsModel.getRestaurantName());
        holder.txtRestaurantArea.setText(myDealsModel.getRestaurantArea());
        holder.txtDealDetails.setText(myDealsModel.getBookingDetails());
    }


    /**
     * The other five views (free voucher, cost, qty, quantity, view voucher) are never bound here,
     * so they keep whatever text the layout gives them on every row.
     */
    public class MyDealsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtVoucherId, txtRestaurantName, txtRestaurantArea, txtDealDetails, txtFreeVoucher,
        txtCost, txtQty, txtQuantityNumber, txtViewVoucher;

        public MyDealsViewHolder(View itemView) {
            super(itemView);
            txtVoucherId = (TextView) itemView.findViewById(R.id.txt_voucher_id);
            txtRestaurantName = (TextView) itemView.findViewById(R.id.txt_restaurant_name);
            txtRestaurantArea = (TextView) itemView.findViewById(R.id.txt_area);
            txtDealDetails = (TextView) itemView.findViewById(R.id.txt_deal_description);
            txtFreeVoucher = (TextView) itemView.findViewById(R.id.txt_free_voucher);
            txtCost = (TextView) itemView.findViewById(R.id.txt_item_cost);
            txtQty = (TextView) itemView.findViewById(R.id.txt_qty);
            txtQuantityNumber = (TextView) itemView.findViewById(R.id.txt_quantity);
            txtViewVoucher = (TextView) itemView.findViewById(R.id.txt_view_voucher);


            // PatrickHand is used for every view except the restaurant name and deal details,
            // which use ProximaNova.
            Utility.setTypefaceToTextView(mContext, txtVoucherId, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantName, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantArea, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtDealDetails, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtFreeVoucher, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtCost, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtQty, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtQuantityNumber, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtViewVoucher, Constants.FONT_PATRICKHAND_REGULAR);
        }
    }
}
