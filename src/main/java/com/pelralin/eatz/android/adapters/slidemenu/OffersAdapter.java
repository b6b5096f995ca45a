/*
 * Shows a list of offers as image-only rows in a RecyclerView. The constructor keeps the caller's
 * list and an inflater taken from the given context. Each created holder inflates the offer row
 * layout and finds its image view, and each bind loads that offer's image into the view and logs
 * the path it used.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.OffersModel;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {

    private String TAG = OffersAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Read directly rather than copied, so the row count and contents follow the caller's list as
     * it currently stands.
     */
    private ArrayList<OffersModel> mOffersArrayList;

    public OffersAdapter(Context context, ArrayList<OffersModel> offersModelArrayList) {
        mContext = context;
        mOffersArrayList = offersModelArrayList;
        // The inflater is looked up once here and reused for every row, so the context must not be
        // null.
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return mOffersArrayList.size();
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // attachment to the RecyclerView.
        View offersView = mLayoutInflater.inflate(R.layout.item_offers_recycler_view, parent, false);
        OffersViewHolder holder = new OffersViewHolder(offersView);
        return holder;
    }

    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {

        // The model holds only a path; the full address is built by putting a fixed host prefix in
        // front of it before the image is loaded into the row.
        Utility.loadImagewithPicassoLibrary(mContext, "https://www.dining.example" + mOffersArrayList.get(position).getOfferImageUrl(), holder.mOffersImage);
        Utility.showLogMessage(mContext, "Image Path Adapter", mOffersArrayList.get(position).getOfferImageUrl());
    }

    public class OffersViewHolder extends RecyclerView.ViewHolder {
        private ImageView mOffersImage;

        public OffersViewHolder(View itemView) {
            super(itemView);
            mOffersImage = (ImageView) itemView.findViewById(R.id.img_offers);
        }
    }
}
