/*
 * Renders reward history rows, choosing what to show from a mode string given at construction. In
 * "All" mode both earned entries (types 1, 2, 3) and redemptions (type 9) get a message; in
 * "Earned" mode only types 1-3 do; any other mode handles only type 9. Each message bolds the
 * point count and is colored black for earned entries and green for redemptions. Every row also
 * gets its created time and a delete button that records the clicked row's position.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.classes.RewardsModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.FeedViewHolder> {

    private Context context;
    private List<RewardsModel> rewardsList;
    private SessionManager session;
    /**
     * Set by the delete button's click to that row's adapter position at the moment of the click.
     */
    private int mDeletePosition;
    /**
     * Compared case-insensitively against "All" and "Earned"; it must be non-null, since
     * equalsIgnoreCase is called on it in every bind.
     */
    private String mFromRewardType;

    /**
     * The list is stored as given, so the row count follows the caller's list.
     */
    public RewardsAdapter(ArrayList<RewardsModel> deals, Context context, String from) {
        this.rewardsList = deals;
        session = new SessionManager(context);
        this.mFromRewardType = from;
        try {
            this.context = context;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return rewardsList.size();
    }

    @Override
    public void onBindViewHolder(FeedViewHolder feedViewHolder, int i) {
        RewardsModel rewardsModel = rewardsList.get(i);

        // Types 1-3 are earned points (order, booking, review); type 9 is a redemption
        if (mFromRewardType.equalsIgnoreCase("All")) {

            if (rewardsModel.type == 1 || rewardsModel.type == 2 || rewardsModel.type == 3) {

                // Starts null, but the enclosing condition ensures one of the three branches below
                // assigns it before setSpan runs.
                SpannableString string = null;

                if (rewardsModel.type == 1) {
                    string = new SpannableString("Earned " + rewardsModel.rewardPoints + " eatz rewards points for order #" + rewardsModel.orderId);
                } else if (rewardsModel.type == 2) {
                    string = new SpannableString("Earned " + rewardsModel.rewardPoints + " eatz rewards points for booking #" + rewardsModel.orderId);
                } else if (rewardsModel.type == 3) {
                    string = new SpannableString("Earned " + rewardsModel.rewardPoints + " eatz rewards points for review of " + rewardsModel.orderId);
                }

                // The point count is turned into text only to measure its length for the bold
                // span. With 150 points, "Earned 150 ..." gets a span from 6 to 10 (end
                // exclusive), bolding the space at index 6 and the digits at 7-9.
                String startLength = rewardsModel.rewardPoints + "";
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                string.setSpan(boldSpan, 6, startLength.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedViewHolder.rewardPoints.setText(string);
                feedViewHolder.rewardPoints.setTextColor(context.getResources().getColor(R.color.black));
                feedViewHolder.rewardTime.setTextColor(context.getResources().getColor(R.color.black));

            } else if (rewardsModel.type == 9) {

                // This uses the same span scheme, shifted for the longer verb. With 200 points,
                // "Redeemed 200 ..." is bolded from 8 to 12, covering the space at index 8 and the
                // digits at 9-11.
                String startLength = rewardsModel.rewardPoints + "";
                SpannableString string = new SpannableString("Redeemed " + rewardsModel.rewardPoints + " eatz rewards points for Rs." + rewardsModel.orderId);
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                string.setSpan(boldSpan, 8, startLength.length() + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedViewHolder.rewardPoints.setText(string);
                feedViewHolder.rewardPoints.setTextColor(context.getResources().getColor(R.color.green_rating));
                feedViewHolder.rewardTime.setTextColor(context.getResources().getColor(R.color.green_rating));
            }

        } else if (mFromRewardType.equalsIgnoreCase("Earned")) {

            // Earned mode repeats the All-mode message for types 1-3. Every other type, including
            // 9, gets no message text or color change from this bind.
            if (rewardsModel.type == 1 || rewardsModel.type == 2 || rewardsModel.type == 3) {

                SpannableString string = null;

                if (rewardsModel.type == 1) {
                    string = new SpannableString("Earned " + rewardsModel.rewardPoints + " eatz rewards points for order #" + rewardsModel.orderId);
                } else if (rewardsModel.type == 2) {
                    string = new SpannableString("Earned " + rewardsModel.rewardPoints + " eatz rewards points for booking #" + rewardsModel.orderId);
                } else if (rewardsModel.type == 3) {
                    string = new SpannableString("Earned " + rewardsModel.rewardPoints + " eatz rewards points for review of " + rewardsModel.orderId);
                }

                String startLength = rewardsModel.rewardPoints + "";
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                string.setSpan(boldSpan, 6, startLength.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedViewHolder.rewardPoints.setText(string);
                feedViewHolder.rewardPoints.setTextColor(context.getResources().getColor(R.color.black));
                feedViewHolder.rewardTime.setTextColor(context.getResources().getColor(R.color.black));
            }

        } else {

            // Any mode other than All or Earned shows only redemptions; types 1-3 get no message
            // text here.
            if (rewardsModel.type == 9) {

                String startLength = rewardsModel.rewardPoints + "";
                SpannableString string = new SpannableString("Redeemed " + rewardsModel.rewardPoints + " eatz rewards points for Rs." + rewardsModel.orderId);
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                string.setSpan(boldSpan, 8, startLength.length() + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedViewHolder.rewardPoints.setText(string);
                feedViewHolder.rewardPoints.setTextColor(context.getResources().getColor(R.color.green_rating));
                feedViewHolder.rewardTime.setTextColor(context.getResources().getColor(R.color.green_rating));
            }
        }

        // The time text is set for every type, including the ones the branches above skip.
        feedViewHolder.rewardTime.setText(rewardsModel.createdTime);
        // A new listener replaces the previous one on each bind, so a recycled holder never
        // reports for its old item.
        feedViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time instead of capturing i, so the stored
                // index reflects any moves since the bind. It is NO_POSITION if the row is being
                // removed.
                mDeletePosition = feedViewHolder.getAdapterPosition();
            }
        });
    }

    @Override

    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Fresco is initialized with the parent's context each time a holder is created, before
        // the row layout is inflated.
        Fresco.initialize(viewGroup.getContext());
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.row_rewards, viewGroup, false);

        return new FeedViewHolder(itemView);
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {

        protected TextView rewardPoints;
        private final TextView rewardTime;
        protected TextView delete;

        public FeedViewHolder(View v) {
            super(v);
            rewardPoints = (TextView) v.findViewById(R.id.notification_msg);
            rewardTime = (TextView) v.findViewById(R.id.notification_time);
            delete = (TextView) v.findViewById(R.id.delete_notification);

            // Fonts are applied once per holder; the delete label keeps the layout's own font.
            Utility.setTypefaceToTextView(context, rewardTime, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(context, rewardPoints, Constants.FONT_PROXIMANOVA_REGULAR);

        }
    }
}
