/*
 * Lists cost filter choices as check boxes for either the order value filter or the cost-for-two
 * filter, chosen by layout_type. Each entry map holds its label under "display" and its filter
 * code under the label itself, so the code is entry.get(entry.get("display")). Checking or
 * unchecking a box edits a comma-separated list of codes stored in the session under the
 * layout_type key. It also moves a shared selection total kept in static fields of Filter, which
 * is shown on Filter.mCostCount when that view is set. Codes saved earlier as a JSON array are
 * merged into the list as rows are drawn, and a box is checked whenever its code is in the list.
 */
package com.pelralin.eatz.android.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.common.SessionManager;
import com.pelralin.eatz.android.Filter;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CostCustomListMAdapter extends BaseAdapter {
    SessionManager session;
    int selectedIndex = -1;
    private ArrayList<Map<String, String>> list_items;
    private Activity activity;
    private String filter_entry = "";
    /**
     * Codes chosen before, read once from "filterOrderValueSelected" or
     * "filterCostForTwoSelected". It stays null for any other layout_type or when the stored text
     * is not valid JSON.
     */
    private JSONArray jsonArray_filter_selected;
    private String layout_type;
    /**
     * Holds the saved codes matching the current row, then is replaced by every code merged so
     * far.
     */
    private ArrayList<String> values;
    /**
     * Codes already merged into the session list, so each saved code is appended at most once
     * across all rows.
     */
    private HashSet<String> hashSet;
    private boolean getCountOnlyOnceOrderVal = true;
    private boolean getCountOnlyOnceCostForTwo = true;
    private int mItemSelectedCountOrderValue;

    private int mItemSelectedCountCostForTwoValue;

    private int orderValueAndCostForTwo;

    public CostCustomListMAdapter(Activity activity, ArrayList<Map<String, String>> list_items, String layout_type) {
        this.list_items = list_items;
        this.activity = activity;
        this.layout_type = layout_type;
        session = new SessionManager(activity);
        Utility.printLog("cost list list_items", list_items.toString());
        try {
            // layout_type picks the session key; for example, "ordervalue" reads
            // "filterOrderValueSelected".
            if (layout_type.equalsIgnoreCase("ordervalue")) {
                jsonArray_filter_selected = new JSONArray(session.getStrVal("filterOrderValueSelected"));
            } else if (layout_type.equalsIgnoreCase("costfortwo")) {
                jsonArray_filter_selected = new JSONArray(session.getStrVal("filterCostForTwoSelected"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        values = new ArrayList<String>();
        hashSet = new HashSet<String>();

    }

    @Override
    public int getCount() {
        return list_items.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return list_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A new row is inflated only when the list passes no convertView; otherwise the old row is
        // reused and its label, checked state and listener are all reset below.
        if (convertView == null)
            vi = activity.getLayoutInflater().inflate(R.layout.costcheckbox_list_item, null);

        Typeface head = Typeface.createFromAsset(activity.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        CheckBox title = (CheckBox) vi.findViewById(R.id.checked_text_single_choice);
        if (selectedIndex == position) {
            title.setSelected(title.isSelected());
        } else {
            title.setSelected(false);
        }

        title.setTypeface(head);
        title.setTextColor(activity.getResources().getColor(R.color.white));

        final Map<String, String> mapObject = new HashMap<String, String>();

        try {
            Map<String, String> entry = list_items.get(position);


            title.setText(entry.get("display"));
            final Map<String, String> finalEntry = getItem(position);
            // This must run before the listener is set: it merges saved codes and sets the checked
            // state, and setChecked does not fire an OnClickListener.
            previouslySelectedViewList(finalEntry, title);

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The session list is read fresh on every click, so edits made from other rows
                    // are kept.
                    String filter_entry = "";
                    if(session.hasVal(layout_type)){
                        filter_entry = session.getStrVal(layout_type);
                        Log.e("Has Layout Type",  "Layout Type:" + layout_type+", filter:"+filter_entry);
                    }
                    CheckBox title = (CheckBox) v;
                    if (title.isChecked()) {
                        if (filter_entry != null && filter_entry.length() > 0) {


                            // For example, a stored "100" with this row's code "200" gives
                            // "100,200".
                            filter_entry += "," + finalEntry.get(finalEntry.get("display"));
                            Log.e("Layout Type Selected",  "Layout Type:" + layout_type+", filter:"+filter_entry);

                        }
                        else {
                            filter_entry = finalEntry.get(finalEntry.get("display"));
                            Log.e("Layout Type Selected",  "Layout Type:" + layout_type+", filter:"+filter_entry);
                        }

                        // The shared total goes up once per check, separately from the per-type
                        // counts set in getItemSelectedCount.
                        increaseItemSelectedCount(layout_type);


                    } else {
                        // Only the first matching code is removed; for example, "100,200,300"
                        // without "200" becomes "100,300".
                        ArrayList<String> parts = new ArrayList<String>(Arrays.asList(filter_entry.split(",")));
                        parts.remove(finalEntry.get(finalEntry.get("display")));
                        filter_entry = TextUtils.join(",", parts);
                        Log.e("Remove Layout Type", "Layout Type:" + layout_type + ", filter:" + filter_entry);
                        decreaseItemSelectedCount(layout_type);

                    }

                    // Stored in both branches, so an empty string is saved when the last code is
                    // removed.
                    session.storeVal(layout_type, filter_entry);
                    Log.e("Sort Param, selected", finalEntry.get("display") + " - " + finalEntry.get(finalEntry.get("display")) + " .... " + filter_entry);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return vi;
    }

    /**
     * Merges the saved codes that match this row into the session list, then checks the box if the
     * row's code is in that list.
     */
    private void previouslySelectedViewList(Map<String, String> finalEntry, CheckBox title) {
        if (jsonArray_filter_selected != null && jsonArray_filter_selected.length() > 0) {
            for (int i = 0; i < jsonArray_filter_selected.length(); i++) {
                String val_code = null;
                try {
                    val_code = jsonArray_filter_selected.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (val_code.equalsIgnoreCase(finalEntry.get(finalEntry.get("display")))) {
                   values.add(val_code);
                }
            }

            // While nothing has been merged yet, the current session list is ignored, so the first
            // merge replaces it with the saved codes. Later merges append to it.
            String stored = (hashSet.isEmpty() || !session.hasVal(layout_type)) ? "" : session.getStrVal(layout_type);
            boolean added = false;
            for (String val : values) {
                if (hashSet.add(val)) {
                    stored = TextUtils.isEmpty(stored) ? val : stored + "," + val;
                    added = true;
                }
            }
            values.clear();
            // values now holds every merged code in HashSet order, not just this row's codes.
            values.addAll(hashSet);
            Utility.printLog("Already Selected List ", TextUtils.join(",", values));
            if (added) {
                session.storeVal(layout_type, stored);
            }

            // Counts are refreshed only when saved codes exist.
            getItemSelectedCount();
        }
        String storedFilter = session.hasVal(layout_type) ? session.getStrVal(layout_type) : null;
        // Matching is done on whole codes after splitting on commas, so "10" does not match inside
        // "100".
        title.setChecked(storedFilter != null && Arrays.asList(storedFilter.split(",")).contains(finalEntry.get(finalEntry.get("display"))));
    }

    /**
     * Copies the merged code count into the Filter static for this layout_type and sets the shared
     * total to the sum of both types. For example, 2 order value codes and 1 cost-for-two code
     * give 3. With no merged codes, this adapter's last count is used, which starts at 0.
     */
    private void getItemSelectedCount() {

        if(layout_type.equalsIgnoreCase("ordervalue")){
            if(values != null && values.size() > 0){
                mItemSelectedCountOrderValue = values.size();
            }
            Filter.mOrderValueCountVal = mItemSelectedCountOrderValue;

            Utility.printLog("Filter.mOrderValueAndCostForTwo", "size: " + mItemSelectedCountOrderValue);
        }else if(layout_type.equalsIgnoreCase("costfortwo")){

            if(values != null && values.size() > 0){
                mItemSelectedCountCostForTwoValue = values.size();
            }

            Filter.mCostForTwoCountVal = mItemSelectedCountCostForTwoValue;


            Utility.printLog("Filter.mOrderValueAndCostForTwo", "size: " + mItemSelectedCountCostForTwoValue);

        }

        if(Filter.mCostCount != null){
            Filter.mCostCount.setText(String.valueOf(Filter.mOrderValueCountVal+Filter.mCostForTwoCountVal));
        }

        Filter.mTotalOrdervalAndCostForTwo = (Filter.mOrderValueCountVal)+(Filter.mCostForTwoCountVal);

    }

    /**
     * Adds one to the shared total and refreshes the badge when the badge view exists.
     */
    private void increaseItemSelectedCount(String layout_type){


        Filter.mTotalOrdervalAndCostForTwo++;
        if(Filter.mCostCount != null){
            Filter.mCostCount.setText(String.valueOf(Filter.mTotalOrdervalAndCostForTwo));

        }
    }

    /**
     * Mirrors increaseItemSelectedCount for an unchecked box, taking one off the shared total and
     * refreshing the badge.
     */
    private void decreaseItemSelectedCount(String layout_type){

        Filter.mTotalOrdervalAndCostForTwo--;

        if(Filter.mCostCount != null) {
            Filter.mCostCount.setText(String.valueOf(Filter.mTotalOrdervalAndCostForTwo));
        }
    }

}
