/*
 * Binds a list of BannersModel entries to RecyclerView rows. Each row shows a banner image loaded
 * from a fixed host plus the model's image path, and an order-food label. The label is visible
 * only for internal banners that have a non-empty link. Tapping the label stores the banner link
 * in the session under "view_restaurant_alias" and opens Moreinfo. The list is held by reference,
 * so changes made by the caller need a notify call before they show.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.BannersModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

public class BannersRecyclerAdapter extends RecyclerView.Adapter<BannersRecyclerAdapter.BannersViewHolder> {

    private String TAG = "BannersRecyclerAdapter";

    private Context mContext;
    private ArrayList<BannersModel> mBannersArrayList;
    private LayoutInflater mLayoutInflater;
    private SessionManager mSessionManager;

    public BannersRecyclerAdapter(Context context,ArrayList<BannersModel> bannersArrayList){

        mContext = context;
        mBannersArrayList = bannersArrayList;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One session helper per adapter, shared by every row's click listener.
        mSessionManager = new SessionManager(mContext);

    }

    @Override
    public int getItemCount() {
          return mBannersArrayList.size();
    }

    @Override
    public BannersViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

           final   View bannersView = mLayoutInflater.inflate(R.layout.item_home_screen_offers_view_flipper,parent,false);

           final BannersViewHolder holder = new BannersViewHolder(bannersView);

           return holder;

    }

    @Override
    public void onBindViewHolder(BannersViewHolder holder,int position) {

        final BannersModel model = mBannersArrayList.get(position);

        // The URL is built by plain concatenation, so a path such as "/img/a.png" is appended
        // straight after the host with no separator added.
        Utility.loadImagewithPicassoLibraryForPaymentType(mContext,"https://www.bannerhost.example"+model.getBannerImagePath(),holder.mOffersImage);

        String isExternal = model.getBannerIsExternal();

        final String linkAlias = model.getBannerLink();

        // isExternal is compared as text, so "False" also counts as internal. A null isExternal
        // would throw here, while a null or empty link only hides the label.
        if(isExternal.equalsIgnoreCase("false") && (linkAlias != null && linkAlias.length()>0)){

            holder.txtOrderFood.setVisibility(View.VISIBLE);

        }else{

            holder.txtOrderFood.setVisibility(View.GONE);

        }

        // The listener is set on every bind, even when the label is hidden, so a recycled row
        // drops the listener from its previous item and never opens the old banner's link.
        holder.txtOrderFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSessionManager.storeVal("view_restaurant_alias",model.getBannerLink());

                Intent restaurantDetailsIntent = new Intent(mContext,Moreinfo.class);

                mContext.startActivity(restaurantDetailsIntent);

            }
        });

    }

    public class BannersViewHolder extends RecyclerView.ViewHolder{

        private ImageView mOffersImage;

        private TextView txtOrderFood;

        public BannersViewHolder(View itemView) {
            super(itemView);

            mOffersImage = (ImageView)itemView.findViewById(R.id.img_offers);
            txtOrderFood = (TextView)itemView.findViewById(R.id.txt_order_food);
            // The holder is an inner class so it can use the adapter's context when setting the
            // label font.
            Utility.setTypefaceToTextView(mContext,txtOrderFood,Constants.FONT_PATRICKHAND_REGULAR);
        }
    }
}
