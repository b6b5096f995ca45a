/*
 * Backs a checkbox list for a cost filter and keeps the chosen codes as one comma-separated string
 * in the session, under the key passed as layout_type. Each row's map holds a "display" text, and
 * the row's code is the value stored under that text as a key. When rows are first bound, matching
 * codes from a saved JSON array are merged into that session string, each code only once. Clicks
 * then append or remove the row's code. Two counters, picked by layout_type "ordervalue" or
 * "costfortwo", track the selection and are pushed into static count views on the filter screens.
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
import com.pelralin.eatz.android.FilterForBookAtable;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CostCustomListMAdapterForBookTable extends BaseAdapter {
	private ArrayList<Map<String, String>> list_items;
	private Activity activity;
	int selectedIndex = -1;
	private String filter_entry = "";
	private String layout_type;
	SessionManager session;
	/**
	 * Previously chosen codes parsed from the session. This stays null when layout_type matches
	 * neither type or the saved text is not valid JSON, and restoring is then skipped.
	 */
	private JSONArray jsonArray_filter_selected;
	private ArrayList<String> values;
	/**
	 * Codes already merged into the session string, so each saved code is restored only once,
	 * however often its row is rebound.
	 */
	private HashSet<String> hashSet;
    private int mItemSelectedCountOrderValue;
	private int mItemSelectedCountCostForTwoValue;

    public CostCustomListMAdapterForBookTable(Activity activity,ArrayList<Map<String,String>> list_items,String layout_type){
		this.list_items = list_items;
		this.activity = activity;
		this.layout_type = layout_type;
		session  = new SessionManager(activity);
		Utility.printLog("cost list list_items",list_items.toString());
		try {
			if (layout_type.equalsIgnoreCase("ordervalue")) {
				jsonArray_filter_selected = new JSONArray(session.getStrVal("filterOrderValueSelected"));
			} else if (layout_type.equalsIgnoreCase("costfortwo")) {
				jsonArray_filter_selected = new JSONArray(session.getStrVal("filterCostForTwoSelected"));
			}
            mItemSelectedCountOrderValue  = 0;
			mItemSelectedCountCostForTwoValue  = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		values = new ArrayList<>();
		hashSet = new HashSet<>();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = activity.getLayoutInflater().inflate(
					R.layout.costcheckbox_list_item, null);

		Typeface head = Typeface.createFromAsset(activity.getAssets(),
				"fonts/PATRICKHAND_REGULAR.TTF");
		final CheckBox title = (CheckBox) vi.findViewById(R.id.checked_text_single_choice);

		// Only the row at selectedIndex keeps its selected state. Any other row, including a
		// recycled view, is cleared.
		if (selectedIndex == position)
			title.setSelected(title.isSelected());
		else
			title.setSelected(false);

		title.setTypeface(head);
		title.setTextColor(activity.getResources().getColor(R.color.white));
		HashMap<String, String> data_map = new HashMap<String, String>();
	try {
		Map<String, String> entry = list_items.get(position);
		title.setText(entry.get("display"));

		final Map<String, String> finalEntry = getItem(position);

		// Seeding must run before the stored string is read below, so that a restored code already
		// shows as checked on its row's first bind.
		previouslySelectedViewList(finalEntry, title);
		String storedFilter = session.hasVal(layout_type) ? session.getStrVal(layout_type) : null;
		// The box is checked only when the row's code is a whole item of the comma-separated
		// string. With nothing stored it is unchecked, which also resets recycled views.
		title.setChecked(storedFilter != null && Arrays.asList(storedFilter.split(",")).contains(finalEntry.get(finalEntry.get("display"))));

		// A new listener is attached on every bind, so a recycled view acts on the row it
		// currently shows.
		title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filter_entry = "";
                if (session.hasVal(layout_type)) {
                    filter_entry = session.getStrVal(layout_type);
                    Log.e("Has Layout Type", "Layout Type:" + layout_type + ", filter:" + filter_entry);
                }

                CheckBox title = (CheckBox) v;

                // The box has already toggled when onClick runs, so checked here means the row was
                // just selected.
                if (title.isChecked()) {
                    if (filter_entry != null && filter_entry.length() > 0) {
                        filter_entry += "," + finalEntry.get(finalEntry.get("display"));
                        Log.e("Layout Type Selected", "Layout Type:" + layout_type + ", filter:" + filter_entry);
                    } else {
                        filter_entry = finalEntry.get(finalEntry.get("display"));
                        Log.e("Layout Type Selected", "Layout Type:" + layout_type + ", filter:" + filter_entry);
                    }
                    increaseItemSelectedCount(layout_type);
                } else {
                    // Removes only the first matching item; for example, "1,3" minus "1" joins
                    // back to "3". With nothing stored, the split yields one empty item and the
                    // result stays empty.
                    ArrayList<String> parts = new ArrayList<String>(Arrays.asList(filter_entry.split(",")));
                    parts.remove(finalEntry.get(finalEntry.get("display")));
                    filter_entry = TextUtils.join(",", parts);
                    Log.e("Remove Layout Type", "Layout Type:" + layout_type + ", filter:" + filter_entry);
                    decreaseItemSelectedCount(layout_type);
                }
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
	 * Merges saved codes matching this row (ignoring case) into the session string. Example: saved
	 * array ["1","3"] and rows coded "1" then "3". On the first bind the set is empty, so "" is
	 * the base and the session becomes "1". The second bind prepends that, giving "1,3". Rebinding
	 * row "1" adds nothing new to the set, so values is empty and the method returns early.
	 */
	private void previouslySelectedViewList(Map<String, String> finalEntry, CheckBox title) {
		if(jsonArray_filter_selected != null && jsonArray_filter_selected.length() > 0) {
			boolean firstSeed = hashSet.isEmpty();
			values.clear();
			for(int i=0;i<jsonArray_filter_selected.length(); i++){
				String val_code = null;
				try {
					val_code = jsonArray_filter_selected.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(val_code.equalsIgnoreCase(finalEntry.get(finalEntry.get("display"))) && hashSet.add(val_code)){
					values.add(val_code);
				}
			}
			if(values.isEmpty()) {
				return;
			}
			getItemSelectedCount();
			String stored = (firstSeed || !session.hasVal(layout_type)) ? "" : session.getStrVal(layout_type);
			if(stored != null && stored.length() > 0) {
				values.add(0, stored);
			}
			Utility.printLog("Already Selected List ", TextUtils.join(",", values));
			session.storeVal(layout_type, TextUtils.join(",", values));
		}
	}

	/**
	 * Adds the number of newly restored codes to the counter chosen by layout_type and shows it in
	 * the book-a-table count view. Filter's count view is not updated on this path.
	 */
	private void getItemSelectedCount() {
		if(layout_type.equalsIgnoreCase("ordervalue")){
			if(values != null && values.size() > 0 ){
				mItemSelectedCountOrderValue += values.size();
			}
			if(FilterForBookAtable.mCostCount != null){
				FilterForBookAtable.mCostCount.setText(String.valueOf(mItemSelectedCountOrderValue));
			}
		}
		else if(layout_type.equalsIgnoreCase("costfortwo")){
			if(values != null && values.size() > 0 ){
				mItemSelectedCountCostForTwoValue += values.size();
			}
			if(FilterForBookAtable.mMoreCount != null){
				FilterForBookAtable.mMoreCount.setText(String.valueOf(mItemSelectedCountCostForTwoValue));
			}
		}
	}

    /**
     * Runs after a check. For ordervalue it updates both screens' cost count views, for costfortwo
     * only the book-a-table one. The null checks skip views that are not present.
     */
    private void increaseItemSelectedCount(String layout_type) {
        if(layout_type.equalsIgnoreCase("ordervalue")){
			mItemSelectedCountOrderValue ++;
			if(Filter.mCostCount != null){
				Filter.mCostCount.setText(String.valueOf(mItemSelectedCountOrderValue));
			}
			if(FilterForBookAtable.mCostCount != null){
				FilterForBookAtable.mCostCount.setText(String.valueOf(mItemSelectedCountOrderValue));
			}
		}
        else if(layout_type.equalsIgnoreCase("costfortwo")){
			mItemSelectedCountCostForTwoValue ++;
			if(FilterForBookAtable.mMoreCount != null){
				FilterForBookAtable.mMoreCount.setText(String.valueOf(mItemSelectedCountCostForTwoValue));
			}
		}
    }

    /**
     * Counterpart of increaseItemSelectedCount for an uncheck: it decrements the same counter and
     * refreshes the same views. No lower bound is applied.
     */
    private void decreaseItemSelectedCount(String layout_type) {
		if(layout_type.equalsIgnoreCase("ordervalue")){
			mItemSelectedCountOrderValue --;
			if(Filter.mCostCount != null){
				Filter.mCostCount.setText(String.valueOf(mItemSelectedCountOrderValue));
			}
			if(FilterForBookAtable.mCostCount != null){
				FilterForBookAtable.mCostCount.setText(String.valueOf(mItemSelectedCountOrderValue));
			}
		}
		else if(layout_type.equalsIgnoreCase("costfortwo")){
			mItemSelectedCountCostForTwoValue --;
			if(FilterForBookAtable.mMoreCount != null){
				FilterForBookAtable.mMoreCount.setText(String.valueOf(mItemSelectedCountCostForTwoValue));
			}
		}
    }
}
