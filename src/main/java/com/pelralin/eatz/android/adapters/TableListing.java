/*
 * Binds VenueItem records to restaurant cards that show name, location, rating, cuisines, deal
 * text and cost for two. Tapping either the card or its book button opens the BookaTable screen.
 * onCreateViewHolder initializes Fresco and inflates the card. onBindViewHolder fills the holder's
 * views from the item at the position, sets colors and a font loaded from assets, and wires both
 * click targets. Before it starts BookaTable, each tap stores the venue id under the key venue_id
 * through SessionManager, so any later reader of that key gets the chosen venue.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.BookaTable;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.classes.VenueItem;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

public class TableListing extends RecyclerView.Adapter<TableListing.FeedViewHolder>{

    private List<VenueItem> venueItemList;
    private SessionManager session;
    private Context context;
    
    /**
     * dealDescr is looked up under the phone id. mLlParent is the layout that receives taps on the
     * whole card.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        protected TextView
                venue_name,
                location,
                rating,
                cuisines,
                booknow,
                reward_points,
                dealDescr,
                costPerTwo;

        private LinearLayout mLlParent;

        public FeedViewHolder(View v) {
            super(v);
            venue_name = (TextView) v.findViewById(R.id.venue_name);
            location = (TextView) v.findViewById(R.id.location);
            rating = (TextView) v.findViewById(R.id.rating);
            cuisines = (TextView) v.findViewById(R.id.cuisines);
            booknow = (TextView) v.findViewById(R.id.booktable);
            reward_points= (TextView)v.findViewById(R.id.reward_points);
            dealDescr = (TextView) v.findViewById(R.id.phone);
            costPerTwo = (TextView) v.findViewById(R.id.cost_per_two);
            mLlParent = (LinearLayout) v.findViewById(R.id.ll_parent);
        }
    }

    /**
     * The context is used for resources, assets and startActivity in every bind and tap, so it
     * must stay usable for as long as rows are shown.
     */
    public TableListing(List<VenueItem> venueItemList,Context context) {
        this.venueItemList = venueItemList;
        session = new SessionManager(context);
        try{
            this.context=context;
        } catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return venueItemList.size();
    }
    
    @Override
    public void onBindViewHolder(FeedViewHolder feedViewHolder, int i) {
        // The item is final so both click listeners below capture this row's item, even after the
        // holder is recycled.
        final VenueItem menuitem = venueItemList.get(i);
        String phn="";
        String restaurant_name = String.valueOf(menuitem.venue_name);
        feedViewHolder.venue_name.setText(restaurant_name);
        feedViewHolder.rating.setText(String.valueOf(menuitem.rating));
        feedViewHolder.location.setText(String.valueOf(menuitem.location));
        // Cuisines are shown only when the value is present and is not the literal text null,
        // compared ignoring case. Otherwise the view keeps its previous text.
        if (menuitem.cuisines!=null && !menuitem.cuisines.equalsIgnoreCase("null")){
            feedViewHolder.cuisines.setText(String.valueOf(menuitem.cuisines));
        }
        feedViewHolder.booknow.setTextColor(context.getResources().getColor(R.color.white));
        feedViewHolder.reward_points.setTextColor(context.getResources().getColor(R.color.white));
        feedViewHolder.rating.setTextColor(context.getResources().getColor(R.color.rating_green));

        // mobile is preferred over phone. Both must be non-null because length() is called on
        // them. For example, an empty mobile and a phone of "123" give phn = "123".
        if(menuitem.mobile.length() > 0) {
            phn = menuitem.mobile;
        }else if(menuitem.phone.length() > 0){
            phn+= menuitem.phone;
        }

        if(phn.length() > 0){
            String m_phn=phn+"- "+menuitem.exotic_ext;
        }

        // The font is loaded from the assets again on every bind.
        Typeface head = Typeface.createFromAsset(context.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        feedViewHolder.venue_name.setTypeface(head);
        feedViewHolder.booknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The venue id is saved as text before the activity starts, so the value is
                // already stored when the new screen opens.
                session.storeVal("venue_id",String.valueOf(menuitem.venue_id));
                Intent i = new Intent(context, BookaTable.class);
                context.startActivity(i);
            }
        });

        // Both optional fields use INVISIBLE rather than GONE, so their space stays in the layout.
        // Each branch sets visibility explicitly because a recycled holder may still carry the
        // previous row's state.
        if(menuitem.dealDescr != null && menuitem.dealDescr.length() > 0){
            feedViewHolder.dealDescr.setVisibility(View.VISIBLE);
            feedViewHolder.dealDescr.setText(menuitem.dealDescr);
        }else{
            feedViewHolder.dealDescr.setVisibility(View.INVISIBLE);
        }

        if(menuitem.cost_for_two != null && menuitem.cost_for_two.length() > 0){
            feedViewHolder.costPerTwo.setVisibility(View.VISIBLE);
            // For example, a value of "500" shows as "500 Cost for Two".
            feedViewHolder.costPerTwo.setText(menuitem.cost_for_two + " Cost for Two");
        }else{
            feedViewHolder.costPerTwo.setVisibility(View.INVISIBLE);
        }

        // This does the same as the book button, so a tap anywhere on the card starts booking this
        // venue.
        feedViewHolder.mLlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.storeVal("venue_id",String.valueOf(menuitem.venue_id));
                Intent i = new Intent(context, BookaTable.class);
                context.startActivity(i);
            }
        });
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Fresco must be initialized before any drawee view is inflated. This runs on each holder
        // creation.
        Fresco.initialize(viewGroup.getContext());
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.custom_restaurant_table, viewGroup, false);

        return new FeedViewHolder(itemView);
    }
}
