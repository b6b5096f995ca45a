/*
 * Shows deal images in a RecyclerView: each row holds one ImageView, filled by prefixing the
 * model's image path with a fixed host and loading it through Utility's Picasso helper. The
 * adapter reads the list passed to its constructor directly, so any change to that list only shows
 * after the adapter is notified.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.DealsModel;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.OffersViewHolder> {
    private String TAG = DealsAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<DealsModel> mDealsArrayList;

    public DealsAdapter(Context context, ArrayList<DealsModel> dealsArrayList) {
        mContext = context;
        mDealsArrayList = dealsArrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemCount() {
        return mDealsArrayList.size();
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View offersView = mLayoutInflater.inflate(R.layout.item_deals_recycler_view, parent,
                false);
        OffersViewHolder holder = new OffersViewHolder(offersView);
        return holder;
    }

    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {

       // The path is appended to the host as-is with no slash added, so a stored path such as
       // "/img/a.jpg" must start with its own slash.
       Utility.loadImagewithPicassoLibrary(mContext,"https://www.dining-app.example"+ mDealsArrayList.get(position).getDealsImageUrl(),holder.mDealsImage);

        // Logs the raw relative path, not the full URL that was loaded.
        Utility.showLogMessage(mContext,"Image Path Adapter",mDealsArrayList.get(position).getDealsImageUrl());
    }

    public class OffersViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDealsImage;


        public OffersViewHolder(View itemView) {
            super(itemView);
            mDealsImage = (ImageView) itemView.findViewById(R.id.img_offers);

        }
    }
}
