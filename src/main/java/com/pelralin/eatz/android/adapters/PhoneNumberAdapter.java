/*
 * Shows a list of phone number strings in a RecyclerView, one row per string, and places a call to
 * the number when its row is tapped. The constructor keeps the caller's list and gets a layout
 * inflater from the context. onCreateViewHolder inflates a row, and the holder looks up its text
 * view and sets its font. onBindViewHolder fills that view from the list entry at the given
 * position. The row count is the list size, so the list must not be null.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.PhoneNumberModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

public class PhoneNumberAdapter extends RecyclerView.Adapter<PhoneNumberAdapter.PhoneNumberViewHolder> {

    private String TAG = "PhoneNumberAdapter";
    private ArrayList<PhoneNumberModel> mPhoneNumberArrayList;
    private ArrayList<String> mPhoneArrayList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * The list is assigned directly, not copied, so later changes to it appear only after the
     * adapter is told to refresh.
     */
    public PhoneNumberAdapter(Context context, ArrayList<String> phoneArrayList) {
        this.mContext = context;
        this.mPhoneArrayList = phoneArrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return mPhoneArrayList.size();
    }

    @Override
    public PhoneNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View phoneNumberView = mLayoutInflater.inflate(R.layout.item_call_phone_number, parent, false);
        PhoneNumberViewHolder viewHolder = new PhoneNumberViewHolder(phoneNumberView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PhoneNumberViewHolder holder, int position) {
        final String phoneNumber = mPhoneArrayList.get(position);
        holder.txtPhoneNumber.setText(phoneNumber);
        // A new listener is set on every bind because holders are recycled. The final local
        // captures this row's number, so a reused view dials the number it now shows, not the one
        // it showed before.
        holder.txtPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.makeACall(mContext, phoneNumber);
            }
        });
    }

    /**
     * This is a non-static inner class so its constructor can read the adapter's context when it
     * applies the font.
     */
    public class PhoneNumberViewHolder extends RecyclerView.ViewHolder {

        private TextView txtPhoneNumber;

        public PhoneNumberViewHolder(View itemView) {
            super(itemView);
            txtPhoneNumber = (TextView) itemView.findViewById(R.id.txt_phone_number);
            Utility.setTypefaceToTextView(mContext, txtPhoneNumber, Constants.FONT_PROXIMANOVA_REGULAR);
        }

    }
}
