/*
 * Backs the radio list of sort options on the book-a-table filter screen and stores the picked
 * option's code in the session under layout_type. A row's code is found by using its "display"
 * text as a key into the same map. The first bind of the row matching the saved
 * "filterSortingSelected" text checks that row in FilterForBookAtable's sort list and stores its
 * code. After that, selections arrive through setSelectedIndex.
 */
package com.pelralin.eatz.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.common.SessionManager;
import com.pelralin.eatz.android.FilterForBookAtable;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomListAdapterForBookAtable extends BaseAdapter {
	private ArrayList<Map<String, String>> list_items;
	private Activity activity;
	int selectedIndex = -1;
	ViewHolder holder;
	private String layout_type;
	SessionManager session;
	private final LayoutInflater inflater;
	/**
	 * True until the saved sort has been restored. That restore happens at most once per adapter
	 * instance.
	 */
	private boolean isSelectedFirstTime;
	private String mPreviousSelectedSort;

	public CustomListAdapterForBookAtable(Activity activity,
						  ArrayList<Map<String, String>> list_items, String layout_type) {
		this.list_items = list_items;
		this.activity = activity;
		this.layout_type = layout_type;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		session = new SessionManager(activity);
		mPreviousSelectedSort = session.getStrVal("filterSortingSelected");
		isSelectedFirstTime = true;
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

	/**
	 * Records ind, writes that row's code to the session, then asks the list to redraw. A row
	 * {display: "Price", Price: "p"} would store "p". Positions outside the list make getItem
	 * throw.
	 */
	public void setSelectedIndex(int ind) {
		selectedIndex = ind;
		Map<String, String> finalEntry = getItem(ind);
		Utility.printLog("Sort Param, selected", finalEntry.get("display")
				+ " - " + finalEntry.get(finalEntry.get("display")));
		session.storeVal(layout_type,
				finalEntry.get(finalEntry.get("display")));
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a fresh view is inflated and given a holder. A recycled one already carries its
		// holder as a tag.
		if (vi == null) {
			vi = inflater.inflate(R.layout.radio_list_item, null);
			holder = new ViewHolder();

			holder.title = (RadioButton) vi
					.findViewById(R.id.checked_radio_text_single_choice);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		Typeface head = Typeface.createFromAsset(activity.getAssets(),
				"fonts/PATRICKHAND_REGULAR.TTF");

		holder.title.setTypeface(head);
		holder.title.setTextColor(activity.getResources().getColor(R.color.white));
		HashMap<String, String> data_map = new HashMap<String, String>();
		try {
			Map<String, String> entry = list_items.get(position);
			holder.title.setText(entry.get("display"));
			Utility.printLog("Search value",entry.get("display"));

			// When no saved text matches any row, nothing is pre-checked and the flag stays true.
			// The comparison ignores case, but the code lookup uses the saved text exactly as the
			// key.
			if (isSelectedFirstTime
					&& entry.get("display").equalsIgnoreCase(
					mPreviousSelectedSort)) {
				isSelectedFirstTime = false;

				holder.title.setChecked(true);
				FilterForBookAtable.sort_list.setItemChecked(position, true);

				session.storeVal(layout_type, entry.get(mPreviousSelectedSort));
				Utility.printLog("mPreviousSelectedSort", mPreviousSelectedSort
						+ "");

				// Forces a rebind so the restored check is reflected across the list.
				notifyDataSetChanged();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	public static class ViewHolder {
		public RadioButton title;
	}
}
