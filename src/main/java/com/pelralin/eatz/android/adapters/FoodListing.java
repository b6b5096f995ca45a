/*
 * Binds a list of VenueItem restaurants into custom_restaurant cards in a RecyclerView, formatting
 * rating, cuisines, minimum order, deal and delivery time, with fallbacks for missing values. A
 * tap on either the card area or the order button saves the venue's alias, id and delivery time in
 * the session and opens Restaurant with the minimum order and name as extras. FeedViewHolder looks
 * up each card's views once, so later binds reuse them.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.Restaurant;
import com.pelralin.eatz.android.classes.VenueItem;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

public class FoodListing extends RecyclerView.Adapter<FoodListing.FeedViewHolder> {

    private List<VenueItem> venueItemList;
    private SessionManager session;
    private Context context;


    /**
     * The context is kept for colours, fonts and starting Restaurant, and the session store is
     * built from the same context.
     */
    public FoodListing(List<VenueItem> venueItemList, Context fm) {
        this.venueItemList = venueItemList;
        session = new SessionManager(fm);
        try {
            context = fm;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return venueItemList.size();
    }

    @Override
    public void onBindViewHolder(FeedViewHolder feedViewHolder, int i) {

        final VenueItem menuitem = venueItemList.get(i);

        String restaurant_name = String.valueOf(menuitem.venue_name);

        feedViewHolder.venue_name.setText(restaurant_name);
        feedViewHolder.fullladdress.setText(menuitem.fulladdress);

        // A null rating or the literal text "null" shows as 0.
        if(menuitem.rating!=null && !menuitem.rating.equalsIgnoreCase("null"))
        {
            feedViewHolder.rating.setText(String.valueOf(menuitem.rating));
        }else
        {
            feedViewHolder.rating.setText("0");
        }
        feedViewHolder.location.setText(String.valueOf(menuitem.location));

        // A missing cuisine list is cleared to empty text, so a recycled card does not keep the
        // previous venue's cuisines.
        if(menuitem.cuisines !=null && !menuitem.cuisines.equalsIgnoreCase("null"))
        {
            feedViewHolder.cuisines.setText(String.valueOf(menuitem.cuisines));
        }else
        {
            feedViewHolder.cuisines.setText("");
        }

        // Only a positive minimum shows as an amount, so 150 gives "150/- Min Order"; zero or a
        // negative value gives "No Min".
        if( menuitem.min_order > 0)
        {
            feedViewHolder.minorder.setText(String.valueOf( menuitem.min_order) + "/- Min Order");
        }else
        {
            feedViewHolder.minorder.setText("No Min");
        }

        if ( menuitem.dealDescr != null && menuitem.dealDescr.length() > 0)
        {
            feedViewHolder.dealDescr.setVisibility(View.VISIBLE);
            feedViewHolder.dealDescr.setText(  menuitem.dealDescr );
        }else
        {
            // INVISIBLE keeps the view's space, so cards keep one height, and it hides a deal left
            // over from a recycled card.
            feedViewHolder.dealDescr.setVisibility(View.INVISIBLE);
        }
        feedViewHolder.delivery_time.setText("Delivery in " + String.valueOf( menuitem.delivery_time) + " Min");


        feedViewHolder.ordernow.setTextColor(context.getResources().getColor(R.color.white));
        feedViewHolder.delivery_time.setTextColor(context.getResources().getColor(R.color.white));
        feedViewHolder.rating.setTextColor(context.getResources().getColor(R.color.rating_green));


        // The font is loaded from assets again on every bind.
        Typeface head = Typeface.createFromAsset(context.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        feedViewHolder.venue_name.setTypeface(head);


        feedViewHolder.order_now_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three session values are written before the activity starts, and the minimum
                // order goes as text in the intent.
                session.storeVal("view_restaurant_alias",  menuitem.alias);
                session.storeVal("venue_id",  String.valueOf( menuitem.venue_id));
                session.storeVal("delivery_time",  String.valueOf( menuitem.delivery_time));
                Intent i = new Intent(context, Restaurant.class);
                i.putExtra("minOrderVal",  String.valueOf( menuitem.min_order)); // minimum order of restaurant...
                i.putExtra("RestName",  menuitem.venue_name);
                context.startActivity(i);

            }
        });

        // Does the same as the order button, so a tap anywhere on the card opens the venue.
        feedViewHolder.rl_rest_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                session.storeVal("view_restaurant_alias",  menuitem.alias);
                session.storeVal("venue_id",  String.valueOf( menuitem.venue_id));
                session.storeVal("delivery_time",  String.valueOf( menuitem.delivery_time));
                Intent i = new Intent(context, Restaurant.class);
                i.putExtra("minOrderVal",  String.valueOf( menuitem.min_order)); // minimum order of restaurant...
                i.putExtra("RestName",  menuitem.venue_name);
                context.startActivity(i);
            }
        });


    }


    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Runs each time a holder is created, before the card layout is inflated.
        Fresco.initialize(viewGroup.getContext());
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_restaurant, viewGroup, false);
        return new FeedViewHolder(itemView);
    }

    /**
     * Holds the card's views, found once when the holder is created.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        protected TextView venue_name, location, rating, delivery_time, cuisines, minorder, dealDescr, paytype, ordernow, fullladdress;
        protected RelativeLayout rl_rest_area;
        protected LinearLayout order_now_ll;

        public FeedViewHolder(View v) {
            super(v);
            venue_name = (TextView) v.findViewById(R.id.venue_name);
            location = (TextView) v.findViewById(R.id.location);
            rating = (TextView) v.findViewById(R.id.rating);
            cuisines = (TextView) v.findViewById(R.id.cuisines);
            minorder = (TextView) v.findViewById(R.id.minorder);
            dealDescr = (TextView) v.findViewById(R.id.dealDesc);
            paytype = (TextView) v.findViewById(R.id.paytype);
            ordernow = (TextView) v.findViewById(R.id.orderedfood);
            delivery_time = (TextView) v.findViewById(R.id.delivery_time);
            fullladdress = (TextView) v.findViewById(R.id.fullladdress);
            order_now_ll = (LinearLayout) v.findViewById(R.id.ll_order_now);
            rl_rest_area = (RelativeLayout) v.findViewById(R.id.rl_rest_area);
        }
    }

}
