/*
 * Binds a list of ShiftItem objects to card rows that show an id, a name, a restaurant count and
 * an image loaded from the item's link. onCreateViewHolder initializes Fresco on each call before
 * it inflates the row. onBindViewHolder copies fields from the item at the position into the
 * holder's views. Tapping the image casts the stored context to HomeActivity and calls
 * gotoorderfood, so the adapter must be built with that activity as its context. A SessionManager
 * is also created from the same context at construction.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.classes.ShiftItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ShiftAdapter extends RecyclerView.Adapter<ShiftAdapter.FeedViewHolder>  {

    private List<ShiftItem> shiftItemList;
    private SessionManager session;
    private Context context;
    
    /**
     * The holder looks up its four views once per inflated row. The name goes into the view with
     * id venue_name and the count into the view with id available.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        protected TextView uid, shift_name, total_restaurants;
        protected SimpleDraweeView shift_image;

        public FeedViewHolder(View v) {
            super(v);
            uid = (TextView) v.findViewById(R.id.uid);
            shift_name = (TextView) v.findViewById(R.id.venue_name);
            total_restaurants = (TextView) v.findViewById(R.id.available);
            shift_image=(SimpleDraweeView) v.findViewById(R.id.thumbnail);
        }
    }

    public ShiftAdapter(List<ShiftItem> shiftItemList,Context context) {
        this.shiftItemList = shiftItemList;
        session = new SessionManager(context);
        try{
            this.context=context;
        } catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return shiftItemList.size();
    }
    
    @Override
    public void onBindViewHolder(FeedViewHolder feedViewHolder, int i) {
        // String.valueOf is used on each field, so a null object field shows as the text null
        // instead of throwing.
        ShiftItem ci = shiftItemList.get(i);
        feedViewHolder.uid.setText(String.valueOf(ci.shift_id));
        feedViewHolder.shift_name.setText(String.valueOf(ci.shift_name));
        String t_res = String.valueOf(ci.total_restaurants);
        feedViewHolder.total_restaurants.setText(t_res);
        // With no link the image is not set here, so the view keeps whatever it last showed.
        if (ci.image_link != null) {
            Log.d("PicURL", ci.image_link);
            Uri uri = Uri.parse(ci.image_link);
            feedViewHolder.shift_image.setImageURI(uri);
        }
        // The cast throws ClassCastException if the adapter was built with any context other than
        // a HomeActivity.
        feedViewHolder.shift_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)context).gotoorderfood();
            }
        });
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Fresco must be initialized before a SimpleDraweeView is inflated. Here it runs on every
        // holder creation, using the parent's context.
        Fresco.initialize(viewGroup.getContext());
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.custom_menutype, viewGroup, false);

        return new FeedViewHolder(itemView);
    }
}
