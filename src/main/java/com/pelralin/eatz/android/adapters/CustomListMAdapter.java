/*
 * Backs a list of check boxes for one filter group, chosen by layout_type, and keeps the group's
 * chosen codes as one comma-joined string in the session under the layout_type key. The
 * constructor loads a JSON array of pre-selected codes from a separate session key for that group.
 * As each row binds, getView labels it, previouslySelectedViewList merges any matching
 * pre-selected code into the stored string and sets the check mark from it, and a click listener
 * appends or removes the row's code. Each change also moves a per-group counter, which is written
 * into count views held statically by Filter and FilterForBookAtable when those exist.
 */
package com.pelralin.eatz.android.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomListMAdapter extends BaseAdapter {
    /**
     * Rows to show. In each map the "display" key holds the label, and the key equal to that label
     * holds the row's code, so {"display":"A","A":"7"} gives label A and code 7.
     */
    private ArrayList<Map<String, String>> list_items;
    private Activity activity;
    /**
     * Group name, compared ignoring case against features, locations_filter, cuisines and
     * costfortwo; it picks the pre-selection key and the counter, and it is also the session key
     * under which the live selection is stored.
     */
    private String layout_type;

    SessionManager session;
    /**
     * Codes chosen before this adapter was built; it stays null when layout_type matches none of
     * the four groups, which turns off the merge in previouslySelectedViewList.
     */
    JSONArray jsonArray_filter_selected;

    private String filter_entry = "";
    private ArrayList<String> values;
    /**
     * Remembers each pre-selected code already merged, for the adapter's whole life, while values
     * is only a scratch list that is emptied after every merge.
     */
    private HashSet<String> hashSet;

    int selectedIndex = -1;

    /**
     * Per-group selected counts held by this instance; only the one matching layout_type is ever
     * changed.
     */
    private int mItemSelectedCountFeatures;
    private int mItemSelectedCountLocations;
    private int mItemSelectedCountCuisines;
    private int mItemSelectedCountCostForTwo;

    /**
     * True until the first row binds with a non-empty pre-selection; that bind empties the stored
     * selection once, so the merge rebuilds it from the pre-selected codes.
     */
    private boolean isCallingAdapterOnce;

    public CustomListMAdapter(Activity activity, ArrayList<Map<String, String>> list_items, String layout_type) {
        this.list_items = list_items;
        this.activity = activity;
        this.layout_type = layout_type;

        Utility.printLog("cost list list_items", list_items.toString());

        session = new SessionManager(activity);
        try {

            // The statements after this if chain run only when parsing succeeds, because a parse
            // failure jumps straight to the catch.
            if (layout_type.equalsIgnoreCase("features")) {
                jsonArray_filter_selected = new JSONArray(session.getStrVal("filterFeaturesSelected"));
                mItemSelectedCountFeatures = 0;

            } else if (layout_type.equalsIgnoreCase("locations_filter")) {
                jsonArray_filter_selected = new JSONArray(session.getStrVal("filterLocationsSelected"));
                mItemSelectedCountLocations = 0;
            } else if (layout_type.equalsIgnoreCase("cuisines")) {
                jsonArray_filter_selected = new JSONArray(session.getStrVal("filterCuisinesSelected"));
                mItemSelectedCountCuisines = 0;
            } else if (layout_type.equalsIgnoreCase("costfortwo")) {
                jsonArray_filter_selected = new JSONArray(session.getStrVal("filterCostForTwoSelected"));
                mItemSelectedCountCostForTwo = 0;
            }

            filter_entry = "";
            isCallingAdapterOnce = true;
            values = new ArrayList<>();
            hashSet = new HashSet<>();

        } catch (Exception e) {
            e.printStackTrace();
        }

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
    public long getItemId(final int position) {
        return position;
    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;


        // Inflates only when no recycled row is passed in; a recycled row keeps its old click
        // listener until it is replaced below.
        if (vi == null)
            vi = activity.getLayoutInflater().inflate(R.layout.checkbox_list_item, null);

        // The font is loaded from assets again on every bind.
        Typeface head = Typeface.createFromAsset(activity.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");


        CheckBox title = (CheckBox) vi.findViewById(R.id.checked_text_single_choice);


        if (selectedIndex == position) {
            title.setSelected(title.isSelected());
        } else {
            title.setSelected(false);
        }

        // This text is replaced by the row's label a few lines down and stays only when an
        // exception is thrown before that.
        title.setText(Html.fromHtml("&#8377;"));
        title.setTypeface(head);
        title.setTextColor(activity.getResources().getColor(R.color.white));

        Map<String, String> entry = new HashMap<String, String>();
        try {

            entry = (Map<String, String>) list_items.get(position);

            title.setText(entry.get("display"));


            final Map<String, String> finalEntry = getItem(position);


            // The check state is restored before the listener is attached; setChecked does not
            // fire an OnClickListener, so restoring it never moves the counters.
            previouslySelectedViewList(finalEntry,title,position);

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Reads the stored string at click time, so codes picked through other rows
                    // are kept; this local shadows the field of the same name.
                    String filter_entry="";
                    if(session.hasVal(layout_type))
                    {
                        filter_entry  = session.getStrVal(layout_type);


                        Log.e("Has Layout Type","Layout Type:"+layout_type+", filter:"+filter_entry);
                    }


                    CheckBox title = (CheckBox) v;

                    // A CheckBox toggles before its click listener runs, so isChecked already
                    // gives the new state.
                    if (title.isChecked()) {

                        if (filter_entry != null && filter_entry.length()>0)
                        {
                            // Appends with no duplicate check: stored "3,7" plus code 9 gives
                            // "3,7,9".
                            filter_entry = filter_entry + "," + finalEntry.get(finalEntry.get("display"));
                            Log.e("Layout Type Selected","Layout Type:"+layout_type+", filter:"+filter_entry);
                        }else
                        {
                            filter_entry = finalEntry.get(finalEntry.get("display"));
                            Log.e("Layout Type Selected","Layout Type:"+layout_type+", filter:"+filter_entry);
                        }

                        // increase item selected count...

                        increaseItemSelectedCount(layout_type);

                    }else
                    {
                        // currentSelection drops duplicates, so remove takes out the single copy:
                        // unchecking 7 in "3,7,9" stores "3,9", and removing the last code stores
                        // an empty string.
                        ArrayList<String> parts = currentSelection();
                        parts.remove(finalEntry.get(finalEntry.get("display")));
                        filter_entry = TextUtils.join(",", parts);

                        Log.e("Remove Layout Type","Layout Type:"+layout_type+", filter:"+filter_entry);

                        //  decrease item selected count..
                        decreaseItemSelectedCount(layout_type);

                    }

                    // Written under the layout_type key, not under the pre-selection key that the
                    // constructor reads.
                    session.storeVal(layout_type,filter_entry);

                    Log.e("Sort Param, selected", finalEntry.get("display")+" - "+ finalEntry.get(finalEntry.get("display")) + " .... " + filter_entry);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Merges this row's pre-selected code into the stored selection, updates the group count, then
     * sets the box from the stored string.
     */
    private void previouslySelectedViewList(Map<String, String> finalEntry,CheckBox title, int position)
    {

        if (jsonArray_filter_selected != null && jsonArray_filter_selected.length() > 0) {

            // Runs once per adapter, so a selection left from an earlier screen does not mix with
            // the pre-selected codes.
            if (isCallingAdapterOnce) {
                isCallingAdapterOnce = false;
                session.storeVal(layout_type, "");
            }



            for (int i = 0; i < jsonArray_filter_selected.length(); i++) {
                String val_code = null;
                try {
                    val_code = jsonArray_filter_selected.getString(i);

                } catch (JSONException e) {

                    e.printStackTrace();
                }


                // Matches ignoring case; hashSet.add is false for a code merged on an earlier
                // bind, so a pre-selected row the user has since unchecked is not re-checked when
                // it scrolls back into view.
                if (val_code.equalsIgnoreCase(finalEntry.get(finalEntry.get("display"))) && hashSet.add(val_code)) {
                    values.add(val_code);
                }
            }


            // Keeps the stored order and appends new codes: stored "3,7" with pre-selected 9
            // becomes "3,7,9", and values now holds all three.
            if (!values.isEmpty()) {
                ArrayList<String> selection = currentSelection();
                for (String value : values) {
                    if (!selection.contains(value))
                        selection.add(value);
                }
                values.clear();
                values.addAll(selection);


                Utility.printLog("Already Selected List ", TextUtils.join(",", values));

                session.storeVal(layout_type,TextUtils.join(",", values));

                // Sets the counter to the merged size, 3 in that example, before values is cleared
                // below.
                getItemSelectedCount();
                values.clear();
            }
        }

        // Runs for every row, including groups with no pre-selection, so a recycled box never
        // shows another row's state.
        title.setChecked(currentSelection().contains(finalEntry.get(finalEntry.get("display"))));
    }

    /**
     * Parses the stored string into distinct codes in their first-seen order; a missing key is
     * read as empty, and empty parts are skipped, so "3,,7,3" gives [3, 7] and "" gives an empty
     * list.
     */
    private ArrayList<String> currentSelection()
    {
        ArrayList<String> selection = new ArrayList<>();
        String current = session.hasVal(layout_type) ? session.getStrVal(layout_type) : "";
        if (current != null) {
            for (String part : current.split(",")) {
                if (part.length() > 0 && !selection.contains(part))
                    selection.add(part);
            }
        }
        return selection;
    }


    /**
     * Sets the group's counter to the size of the merged list only when that list has entries,
     * then writes it into whichever of the two static count views is not null.
     */
    private void getItemSelectedCount()
    {

        if(layout_type.equalsIgnoreCase("features"))
        {
            if(values!=null && values.size()>0) {
                mItemSelectedCountFeatures = values.size();
            }


            if(Filter.mFeaturesCount!=null)
                Filter.mFeaturesCount.setText(String.valueOf(mItemSelectedCountFeatures));

            if(FilterForBookAtable.mFeaturesCount!=null)
                FilterForBookAtable.mFeaturesCount.setText(String.valueOf(mItemSelectedCountFeatures));



        }else if(layout_type.equalsIgnoreCase("locations_filter"))
        {
            if(values!=null && values.size()>0) {
                mItemSelectedCountLocations = values.size();
            }


            if(Filter.mLocationCount!=null)
                Filter.mLocationCount.setText(String.valueOf(mItemSelectedCountLocations));

            if(FilterForBookAtable.mLocationCount!=null)
                FilterForBookAtable.mLocationCount.setText(String.valueOf(mItemSelectedCountLocations));

        }else  if(layout_type.equalsIgnoreCase("cuisines"))
        {
            if(values!=null && values.size()>0) {
                mItemSelectedCountCuisines = values.size();
            }


            if(Filter.mCuisinCount!=null)
                Filter.mCuisinCount.setText(String.valueOf(mItemSelectedCountCuisines));

            if(FilterForBookAtable.mCuisinCount!=null)
                FilterForBookAtable.mCuisinCount.setText(String.valueOf(mItemSelectedCountCuisines));


        }else if(layout_type.equalsIgnoreCase("costfortwo"))
        {
            if(values!=null && values.size()>0) {
                mItemSelectedCountCostForTwo = values.size();
            }

            if(Filter.mCostCount!=null)
                Filter.mCostCount.setText(String.valueOf(mItemSelectedCountCostForTwo));

            if(FilterForBookAtable.mCostCount!=null)
                FilterForBookAtable.mCostCount.setText(String.valueOf(mItemSelectedCountCostForTwo));

        }
    }

    /**
     * Adds one to the counter for the given group and writes it into the static count views that
     * exist; the caller passes the adapter's own layout_type.
     */
    private void increaseItemSelectedCount(String layout_type)
    {
        if(layout_type.equalsIgnoreCase("features"))
        {
            mItemSelectedCountFeatures++;

            if(Filter.mFeaturesCount!=null)
                Filter.mFeaturesCount.setText(String.valueOf(mItemSelectedCountFeatures));

            if(FilterForBookAtable.mFeaturesCount!=null)
                FilterForBookAtable.mFeaturesCount.setText(String.valueOf(mItemSelectedCountFeatures));



        }else if(layout_type.equalsIgnoreCase("locations_filter"))
        {
            mItemSelectedCountLocations++;

            if(Filter.mLocationCount!=null)
                Filter.mLocationCount.setText(String.valueOf(mItemSelectedCountLocations));

            if(FilterForBookAtable.mLocationCount!=null)
                FilterForBookAtable.mLocationCount.setText(String.valueOf(mItemSelectedCountLocations));

        }else  if(layout_type.equalsIgnoreCase("cuisines"))
        {
            mItemSelectedCountCuisines++;

            if(Filter.mCuisinCount!=null)
                Filter.mCuisinCount.setText(String.valueOf(mItemSelectedCountCuisines));

            if(FilterForBookAtable.mCuisinCount!=null)
                FilterForBookAtable.mCuisinCount.setText(String.valueOf(mItemSelectedCountCuisines));


        }else if(layout_type.equalsIgnoreCase("costfortwo"))
        {
            mItemSelectedCountCostForTwo++;

            if(Filter.mCostCount!=null)
                Filter.mCostCount.setText(String.valueOf(mItemSelectedCountCostForTwo));

            if(FilterForBookAtable.mCostCount!=null)
                FilterForBookAtable.mCostCount.setText(String.valueOf(mItemSelectedCountCostForTwo));

        }
    }

    /**
     * Takes one off the counter for the given group and writes it into the static count views that
     * exist, the mirror of increaseItemSelectedCount for an unchecked row.
     */
    private void decreaseItemSelectedCount(String layout_type)
    {
        if(layout_type.equalsIgnoreCase("features"))
        {
            mItemSelectedCountFeatures--;

            if(Filter.mFeaturesCount!=null)
                Filter.mFeaturesCount.setText(String.valueOf(mItemSelectedCountFeatures));

            if(FilterForBookAtable.mFeaturesCount!=null)
                FilterForBookAtable.mFeaturesCount.setText(String.valueOf(mItemSelectedCountFeatures));



        }else if(layout_type.equalsIgnoreCase("locations_filter"))
        {
            mItemSelectedCountLocations--;

            if(Filter.mLocationCount!=null)
                Filter.mLocationCount.setText(String.valueOf(mItemSelectedCountLocations));

            if(FilterForBookAtable.mLocationCount!=null)
                FilterForBookAtable.mLocationCount.setText(String.valueOf(mItemSelectedCountLocations));

        }else  if(layout_type.equalsIgnoreCase("cuisines"))
        {
            mItemSelectedCountCuisines--;

            if(Filter.mCuisinCount!=null)
                Filter.mCuisinCount.setText(String.valueOf(mItemSelectedCountCuisines));

            if(FilterForBookAtable.mCuisinCount!=null)
                FilterForBookAtable.mCuisinCount.setText(String.valueOf(mItemSelectedCountCuisines));


        }else if(layout_type.equalsIgnoreCase("costfortwo"))
        {
            mItemSelectedCountCostForTwo--;

            if(Filter.mCostCount!=null)
                Filter.mCostCount.setText(String.valueOf(mItemSelectedCountCostForTwo));

            if(FilterForBookAtable.mCostCount!=null)
                FilterForBookAtable.mCostCount.setText(String.valueOf(mItemSelectedCountCostForTwo));

        }
    }

}
