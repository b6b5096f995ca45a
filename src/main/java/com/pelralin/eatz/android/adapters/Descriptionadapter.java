/*
 * Fills details_list_custom rows from Desc items: the name with a Guest fallback, the rating, the
 * time, the full text in one view and a 120-character preview in another that expands and
 * collapses on tap, and a round picture loaded with Picasso. toDuration turns a millisecond span
 * into a coarse "N units ago" label by walking the parallel lists times and timesString from
 * largest unit to smallest. shw fills in and shows the MaterialDialog passed to it.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.classes.Desc;
import com.pelralin.eatz.android.utility.Utility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Descriptionadapter extends ArrayAdapter<Desc> {


    /**
     * One flag for the whole adapter, shared by every row: true means the next tap on a long
     * preview expands it, and false means it collapses.
     */
    boolean isMoreOrLess = true;


  Context con;
    public Descriptionadapter(Context context, ArrayList<Desc> users , MaterialDialog dialog) {
        super(context, R.layout.details_list_custom, users);
        mDialog_content = dialog;
        Utility.printLog("users size",""+users.size());

   this.con = context;
    }                       

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Desc user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.details_list_custom, parent, false);
        }
        // Lookup view for data population

        try {

            CircleImageView profileimage= (CircleImageView) convertView.findViewById(R.id.profile_image);
            TextView name = (TextView) convertView.findViewById(R.id.rvtxt);
            TextView rating = (TextView) convertView.findViewById(R.id.rating);
            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            TextView dt = (TextView) convertView.findViewById(R.id.tim);
            TextView viw = (TextView) convertView.findViewById(R.id.viw);

            // An empty name or the literal text "null" counts as missing and shows Guest.
            if(user.name!=null && user.name.length()>0 && !user.name.equalsIgnoreCase("null"))
            {
                name.setText(user.name);
            }else
            {
                name.setText("Guest");
            }

            rating.setText(user.rating);
            dt.setText(user.tim.toString());
            user.desc.toString();
            viw.setText(user.desc.toString());


            // A tap changes only texts longer than 120 characters, switching between the full text
            // with a red "...Less" and the first 120 characters with a red "...More".
            desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(user.desc.length()>120) {
                        if (isMoreOrLess) {
                            isMoreOrLess = false;
                            String descStr ="<font color=#000>" + user.desc + "</font> <font color=#CC3333>...Less</font>";
                            desc.setText(Html.fromHtml(descStr));
                        } else {
                            isMoreOrLess = true;
                            String descStr ="<font color=#000>" + user.desc.substring(0, 120) + "</font> <font color=#CC3333>...More</font>";
                            desc.setText(Html.fromHtml(descStr));
                        }
                    }
                }
            });


            try {
                // Each bind starts collapsed: long texts show their first 120 characters plus
                // "...More", and shorter ones show with their HTML markup stripped.
                if (user.desc.length() >= 120) {
                    String descStr = "<font color=#000>" + user.desc.substring(0, 120) + "</font> <font color=#CC3333>...More</font>";
                    desc.setText(Html.fromHtml(descStr));
                } else {
                    desc.setText(Html.fromHtml(user.desc).toString());

                }

            } catch (Exception e) {

                // If building the preview throws, the whole text is shown with its markup
                // stripped.
                desc.setText(Html.fromHtml(user.desc).toString());

            }


            // The item's image path is appended to a fixed host, and the profile icon shows while
            // loading and when the load fails.
            Picasso.with(con)
                    .load("https://www.foodorders.example" + user.img)
                    .placeholder(R.drawable.profile_pic_icn)
                    .error(R.drawable.profile_pic_icn)
                    .into(profileimage);

        }catch(Exception e){

            // Any failure while filling is logged, and the row is returned with whatever was
            // already set.
            Log.d("error",e.toString());

        }
        // Populate the data into the template view using the data object
        return convertView;
    }


    private static class ViewHolder {
        ImageView imageView;
        URL imageURL;
        Bitmap bitmap;

    }


    /**
     * Uses the first unit with a whole count above zero: 90,000,000 ms is 0 years, 0 months and
     * then 1 day, giving "1 day ago", and a count above 1 adds an s.
     */
    public static String toDuration(long duration) {

        StringBuffer res = new StringBuffer();
        for (int i = 0; i < times.size(); i++) {
            Long current = times.get(i);
            long temp = duration / current;
            if (temp > 0) {
                res.append(temp).append(" ").append(timesString.get(i)).append(temp > 1 ? "s" : "").append(" ago");
                break;
            }
        }
        // A span under one second, zero or negative leaves the buffer empty, so it reads "0 second
        // ago".
        if (!"".equals(res.toString())) {
            return res.toString();
        } else return "0 second ago";
    }


    /**
     * Must run from largest to smallest so the first hit is the coarsest unit; a month counts as
     * 30 days and a year as 365, and each entry pairs by index with timesString.
     */
    public static final List<Long> times =
            Arrays.asList(
                    TimeUnit.DAYS.toMillis(365),
                    TimeUnit.DAYS.toMillis(30),
                    TimeUnit.DAYS.toMillis(1),
                    TimeUnit.HOURS.toMillis(1),
                    TimeUnit.MINUTES.toMillis(1),
                    TimeUnit.SECONDS.toMillis(1));
    public static final List<String> timesString =
            Arrays.asList("year", "month", "day", "hour", "minute", "second");


    /**
     * Set from the constructor's dialog argument.
     */
    private final MaterialDialog mDialog_content;

    /**
     * Uses the dialog passed in, which shadows the field of the same name, and makes it
     * dismissible before showing it.
     */
    public void shw(String desc,MaterialDialog mDialog_content){
        mDialog_content.setTitle("Description");
        mDialog_content.setContent(desc);
        mDialog_content.setCancelable(true);
        mDialog_content.show();
    }





}
