/*
 * Binds restaurant menu items to card rows in a RecyclerView, letting the user pick a portion and
 * change quantities, with the cart held as JSON in the session. Each bind splits the item's size
 * map into portion names, costs and ids, then seeds the row from the first portion.
 * updateQtyBasedOnPortion then lets that id's entry in the session's "cart_items" override the
 * cost, portion and quantity. Add and remove clicks read values back from the row's own text views
 * and pass them to the hosting Restaurant activity, which updates the cart and total. Filtering by
 * name refills the list from a snapshot taken when the filter is first created, prunes the session
 * JSON under mParam1 and toggles the list's visibility. The fields default_cost, default_portion,
 * default_qty and current_itemid carry state from a bind or portion choice into the following
 * updateQtyBasedOnPortion call.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.MenuList;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.Restaurant;
import com.pelralin.eatz.android.classes.MenuItem;
import com.pelralin.eatz.android.utility.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.internal.zzir;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter is extended to RecyclerView.Adapter and defines the view
 * holder keeping in mind contents of card view Responsible for binding
 * the data from the List to the view holder.
 */
public class MenuAdapter extends
        RecyclerView.Adapter<MenuAdapter.FeedViewHolder> implements Filterable {

    private static List<MenuItem> menuItems;
    /**
     * Backing list shown by the adapter; it is the caller's own list, not a copy, so when
     * publishResults clears and refills it the caller sees the filtered contents too.
     */
    private List<MenuItem> MenuItemList;
    /**
     * Created lazily by getFilter and reused afterwards, so its snapshot is the list as it stood
     * on the first getFilter call.
     */
    MenuItemFilter menuItemFilter;
    private RecyclerView recList;
    private Context context;
    String default_portion = "FULL";
    /**
     * Scratch state written by onBindViewHolder, the portion dialog and updateQtyBasedOnPortion;
     * it reflects only the last row bound or the last portion picked, not any particular row.
     */
    int default_cost, current_itemid, default_qty;
    private SessionManager session;
    private MaterialDialog dialog;
    /**
     * Session key whose JSON object performFiltering reads and prunes; it is also passed to the
     * pager fragment added on a match.
     */
    private String mParam1;
    private String mLinkAlisa;
    /**
     * Set only by the second constructor; performFiltering uses it when a query has matches.
     */
    private Restaurant.PagerAdapter mSwipeAdapter;

    private TextView mEmptyTxtView;
    /**
     * Set to true once a filter run finds a match; nothing here sets it back to false.
     */
    public static boolean isItemsAvailable = false;

    /**
     * Constructor responsible for storing the data set and the views it is shown in.
     *
     * @param MenuItemList contains the data set.
     */
    public MenuAdapter(List<MenuItem> MenuItemList, Context context, RecyclerView recyclerView, TextView mEmptyView) {
        // The list is kept by reference, so later changes made by either side are shared.
        this.MenuItemList = MenuItemList;
        session = new SessionManager(context);
        try {
            this.context = context;
            this.recList = recyclerView;
            mEmptyTxtView = mEmptyView;
            this.dialog = dialog;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Constructor responsible for storing the data set, the views it is shown in
     * and the pager adapter updated when filtering.
     *
     * @param MenuItemList contains the data set.
     */
    public MenuAdapter(List<MenuItem> MenuItemList, Context context, RecyclerView recyclerView, String param1, String linkAlias, Restaurant.PagerAdapter mSwipingviewadapter, TextView mEmptyView) {
        this.MenuItemList = MenuItemList;
        session = new SessionManager(context);
        try {
            this.context = context;
            this.recList = recyclerView;
            mParam1 = param1;
            mLinkAlisa = linkAlias;
            mSwipeAdapter = mSwipingviewadapter;
            mEmptyTxtView = mEmptyView;
            this.dialog = dialog;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * Responsible to return the size of dataset or defines the numbers of items
     * in the data set.
     *
     */
    @Override
    public int getItemCount() {
        // Gives 0 for a null list as well as for an empty one.
        return (MenuItemList != null && MenuItemList.size() > 0) ? MenuItemList.size() : 0;
    }

    /**
     *
     * Method is responsible for presenting data in the views.
     *
     * @param feedViewHolder
     *            instance of ViewHolder.
     * @param position
     *            instance of current displayed position.
     */
    @Override
    public void onBindViewHolder(final FeedViewHolder feedViewHolder, int position) {
        // Reset the shared fields so values left by the previously bound row do not carry into
        // this one.
        default_qty = 0;
        default_cost = 0;
        current_itemid = 0;
        final MenuItem menuitem = MenuItemList.get(position);

        // An empty description shows the item name in its place.
        if (!menuitem.description.equals("")) {
            feedViewHolder.description.setText(String.valueOf(menuitem.description));
        } else {
            feedViewHolder.description.setText(String.valueOf(menuitem.item_name));
        }
        feedViewHolder.description.setTextColor(context.getResources().getColor(R.color.black));

        // veg_type 0 colours the name green and 1 light red; any other value leaves whatever
        // colour the recycled view last had.
        if (menuitem.veg_type == 0) {
            feedViewHolder.item_name.setTextColor(Utility.getResourceInteger(context, R.color.green_rating));
        } else if (menuitem.veg_type == 1) {
            feedViewHolder.item_name.setTextColor(Utility.getResourceInteger(context, R.color.light_red_redeem));
        }
        feedViewHolder.item_name.setText(String.valueOf(menuitem.item_name));

        Log.e("Item variations", menuitem.item_size.toString());
        // The portion picker is shown only when the item has more than one size.
        if (menuitem.item_size.size() > 1) {
            feedViewHolder.item_size.setVisibility(View.VISIBLE);
        } else {
            feedViewHolder.item_size.setVisibility(View.GONE);
        }

        // Keys of item_size have the form "id|cost"
        int index = 0;
        // item_variation lists portion names in the map's iteration order; variation_map maps each
        // name to its cost and name + "_id" to its id. For example, key "12|150" with value "HALF"
        // gives HALF → "150" and HALF_id → "12".
        final List<String> item_variation = new ArrayList<>();
        final Map<String, String> variation_map = new HashMap<>();
        for (Map.Entry<String, String> entry : menuitem.item_size.entrySet()) {

            // split takes a regular expression, so the bar is escaped; cost_str[0] is the id and
            // cost_str[1] the cost.
            String[] cost_str = String.valueOf(entry.getKey()).split("\\|");

            item_variation.add(index, entry.getValue());
            variation_map.put(entry.getValue(), cost_str[1]);
            variation_map.put(entry.getValue() + "_id", cost_str[0]);
            index++;
        }
        // The first listed portion is the default; item_size must hold at least one entry, or
        // get(0) throws.
        default_portion = item_variation.get(0);
        default_cost = Integer.parseInt(variation_map.get(item_variation.get(0)));
        current_itemid = Integer.parseInt(variation_map.get(item_variation.get(0) + "_id"));

        feedViewHolder.item_id.setText(String.valueOf(current_itemid));

        // Must run after current_itemid is set, because it looks the cart up by that id; a
        // matching cart entry replaces the default cost, portion and quantity.
        updateQtyBasedOnPortion();

        feedViewHolder.item_size.setText(default_portion);
        feedViewHolder.item_cost.setText(String.valueOf(default_cost));
        feedViewHolder.item_qty.setText(String.valueOf(default_qty));

        // Writes the shown cost and id back onto the model item.
        menuitem.setItem_cost(default_cost);
        menuitem.setItem_id(current_itemid);

        if (menuitem.recommended) {
            feedViewHolder.item_image.setVisibility(View.VISIBLE);
            String[] url = context.getResources().getStringArray(R.array.url_authentication);
            // The base URL is picked from the url_authentication array by the
            // config_build_type_profile_pic index, and the item's image path is appended to it.
            String imageUrl = url[context.getResources().getInteger(R.integer.config_build_type_profile_pic)] + menuitem.getImage();
            Utility.printLog("Recommonded image URL", "IMG: " + imageUrl);
            // Spaces are percent-encoded so the path forms a valid URL.
            imageUrl = imageUrl.replaceAll(" ", "%20");
            if (feedViewHolder.item_image != null) {
                Utility.loadImagewithPicassoLibrary(context, imageUrl, feedViewHolder.item_image);
            }
            Utility.printLog("Recommonded image", "IMG: " + menuitem.getImage());
        } else {
            feedViewHolder.item_image.setVisibility(View.GONE);
        }
        feedViewHolder.item_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final View viewholder = v;
                // The dialog lists this row's item_variation with nothing preselected (index -1).
                new MaterialDialog.Builder(context)
                        .title("Select Portion")
                        .items(item_variation)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // text is the chosen portion name and is the key for its cost and
                                // id in this row's variation_map.
                                String cost = variation_map.get(text);
                                Log.d("Selected Portion", text + " - " + cost);

                                // Price and size views are found through the clicked view's
                                // parent, so they must be siblings of item_size in the layout.
                                View parent = (View) viewholder.getParent();

                                TextView item_cost_txt = (TextView) parent.findViewById(R.id.item_price);
                                TextView item_size_txt = (TextView) parent.findViewById(R.id.item_size);

                                // Update the shared fields before updateQtyBasedOnPortion, which
                                // may replace them with the cart entry for the new id.
                                default_cost = Integer.parseInt(cost);
                                current_itemid = Integer.parseInt(variation_map.get(text + "_id"));
                                Utility.printLog("current_itemid", current_itemid + "");

                                feedViewHolder.item_id.setText(String.valueOf(current_itemid));

                                updateQtyBasedOnPortion();

                                // The holder's views are refreshed from the shared fields only
                                // when a cart exists; default_portion changes here only if the
                                // cart holds the new id.
                                if (session.hasVal("cart_items")) {
                                    feedViewHolder.item_cost.setText(String.valueOf(default_cost));
                                    feedViewHolder.item_size.setText(default_portion);
                                    feedViewHolder.item_qty.setText(String.valueOf(default_qty));
                                }

                                // These run last, so the price and size found through the parent
                                // end up showing the dialog's cost and name.
                                item_cost_txt.setText(cost);
                                item_size_txt.setText(text);
                                // Returning true accepts the selection.
                                return true;
                            }
                        })
                        .show();
            }
        });

        // The typeface is loaded from assets on each bind.
        Typeface head = Typeface.createFromAsset(context.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        feedViewHolder.item_name.setTypeface(head);

		/* Qty wrapper for add quantity */
        feedViewHolder.add_qty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View cparent = (View) v.getParent();
                // The button sits two levels below the row view, so the row's views are found
                // through the grandparent; the row's text views, not the model, supply id, cost,
                // portion and quantity.
                View parent = (View) cparent.getParent();

                TextView qty_txt = (TextView) parent.findViewById(R.id.item_qty);
                TextView id_txt = (TextView) parent.findViewById(R.id.uid);
                TextView cost_txt = (TextView) parent.findViewById(R.id.item_price);
                TextView portion_txt = (TextView) parent.findViewById(R.id.item_size);
                TextView name_txt = (TextView) parent.findViewById(R.id.item_name);

                // When the cart belongs to another venue (order_venue_id differs from venue_id),
                // the activity's showalrt is called with quantity 1 instead of adding to the cart.
                if (session.hasVal("order_venue_id") && !session.getStrVal("order_venue_id").equals(session.getStrVal("venue_id"))) {
                    int qty = 1;
                    ((Restaurant) context).showalrt(Integer.parseInt(id_txt.getText().toString()), qty, Integer.parseInt(cost_txt.getText().toString()), portion_txt.getText().toString(), name_txt.getText().toString(), qty_txt, menuitem.veg_type);

                } else {
                    // The new absolute quantity is the shown one plus one: with 2 shown,
                    // addCartItem gets 3, the total is recalculated, and 3 is displayed.
                    int qty = Integer.parseInt(String.valueOf(qty_txt.getText()));
                    qty = qty + 1;

                    Utility.printLog("Varia id", "Varia id "+id_txt.getText().toString());
                    ((Restaurant) context).addCartItem(Integer.parseInt(id_txt.getText().toString()), qty, Integer.parseInt(cost_txt.getText().toString()), portion_txt.getText().toString(), name_txt.getText().toString(), menuitem.veg_type);
                    ((Restaurant) context).calculateTotal();
                    /* Update the views text again */
                    qty_txt.setText(String.valueOf(qty));
                }
            }
        });

		/* Qty wrapper for delete quantity */
        feedViewHolder.del_qty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View cparent = (View) v.getParent();
                View parent = (View) cparent.getParent();

                TextView qty_txt = (TextView) parent.findViewById(R.id.item_qty);
                TextView id_txt = (TextView) parent.findViewById(R.id.uid);
                TextView cost_txt = (TextView) parent.findViewById(R.id.item_price);
                TextView portion_txt = (TextView) parent.findViewById(R.id.item_size);
                TextView name_txt = (TextView) parent.findViewById(R.id.item_name);

                // There is no venue check on removal; a shown 0 stays 0 and addCartItem is still
                // called with 0. With 1 shown, 0 is sent.
                int qty = Integer.parseInt(String.valueOf(qty_txt.getText()));

                /* Decrement the qty if not already 0 */
                if (qty <= 0) {
                    qty = 0;
                } else {
                    qty = qty - 1;
                }

                Log.d("Menu rem", id_txt.getText() + " - qty:" + qty_txt.getText() + " - new qty:" + qty);

                ((Restaurant) context).addCartItem(Integer.parseInt(id_txt.getText().toString()), qty, Integer.parseInt(cost_txt.getText().toString()), portion_txt.getText().toString(), name_txt.getText().toString(), menuitem.veg_type);
                ((Restaurant) context).calculateTotal();
                /* Update the views text again */
                qty_txt.setText(String.valueOf(qty));
            }
        });

        if (menuitem.recommended) {
            Log.d("Image", "Set Recommended item image");
        }

    }

    /**
     * Looks up current_itemid as a key in the session's cart_items JSON. A match sets
     * default_cost, default_portion and default_qty from its cost, portion and qty fields, and no
     * match sets the quantity to 0. With no cart stored or unparsable JSON, the fields keep their
     * values; a JSON error partway leaves those already read in place.
     */
    private void updateQtyBasedOnPortion() {
        if (session.hasVal("cart_items")) {
            /* Get the cart items in JSON object */
            try {
                JSONObject cart_items = new JSONObject(session.getStrVal("cart_items"));

                Utility.printLog("cart_items", cart_items.toString());
                Utility.printLog("current_itemid inside update", String.valueOf(current_itemid));
                if (cart_items.has(String.valueOf(current_itemid))) {
                    /* Get the cart item data */
                    JSONObject item = cart_items.getJSONObject(String.valueOf(current_itemid));
                    default_cost = item.getInt("cost");
                    default_portion = item.getString("portion");
                    default_qty = item.getInt("qty");
                    Utility.printLog("**** default qty*****", "qty: " + default_qty);
                } else {
                    default_qty = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives 1 when the session flag recommended_layout is "true", else 0; onCreateViewHolder
     * inflates the same card for both.
     */
    @Override
    public int getItemViewType(int position) {

        // Get the view type from the stored layout preference
        return (session.hasVal("recommended_layout") && session.getStrVal("recommended_layout").equals("true")) ? 1 : 0;
    }

    /**
     * Responsible for inflating the card view(item layout).
     *
     * @param viewGroup
     * @param viewType
     * @return
     */
    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        Fresco.initialize(viewGroup.getContext());
        int layout;
        switch (viewType) {
            // Every view type reaches the default branch, so one layout serves all of them.
            default:
                layout = R.layout.menuitem_card;
                break;
        }
        // inflate the item Layout
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);

        return new FeedViewHolder(itemView);
    }

    /**
     * Class defines the view holder instance. View holder contains the UI elements
     * in item layout(card view).
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        protected TextView item_name;
        protected TextView item_cost;
        protected TextView item_qty;
        protected TextView add_qty, del_qty;
        protected TextView item_size;
        protected TextView description;
        protected TextView item_id;

        public ImageView item_image;

        public FeedViewHolder(View v) {
            super(v);
            item_name = (TextView) v.findViewById(R.id.item_name);
            item_cost = (TextView) v.findViewById(R.id.item_price);
            item_qty = (TextView) v.findViewById(R.id.item_qty);
            add_qty = (TextView) v.findViewById(R.id.add_qty);
            del_qty = (TextView) v.findViewById(R.id.del_qty);
            item_size = (TextView) v.findViewById(R.id.item_size);
            description = (TextView) v.findViewById(R.id.short_description);
            item_id = (TextView) v.findViewById(R.id.uid);
            item_image = (ImageView) v.findViewById(R.id.item_image);

            // item_size starts hidden; onBindViewHolder shows it when an item has several
            // portions.
            item_size.setVisibility(View.GONE);

        }
    }


    @Override
    public Filter getFilter() {
        if (menuItemFilter == null) {
            // The filter snapshots the list at this point; items added to the adapter's list later
            // are not in its snapshot.
            menuItemFilter = new MenuItemFilter(this, MenuItemList);
        }
        return menuItemFilter;
    }

    private class MenuItemFilter extends Filter {
        private final MenuAdapter adapter;

        private final List<MenuItem> originalList;
        private final List<MenuItem> filteredList;

        private MenuItemFilter(MenuAdapter adapter, List<MenuItem> originalList) {
            super();
            this.adapter = adapter;
            // Copied so that publishResults clearing the shared list does not also empty the
            // snapshot.
            this.originalList = new LinkedList<>(originalList);
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            JSONObject items = null;
            filteredList.clear();
            final FilterResults results = new FilterResults();
            try {
                // items is the session JSON under mParam1; if parsing fails it stays null, and no
                // pruning or storing happens.
                items = new JSONObject(session.getStrVal(mParam1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty query restores the full snapshot and leaves the session JSON untouched.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // Case-insensitive substring match on the item name; for example, "pan" matches
                // "Paneer Tikka".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final MenuItem model : originalList) {
                    if (model.getItem_name().toLowerCase().contains(filterPattern.trim())) {
                        Log.e("item.getItem_name()", model.getItem_name());
                        filteredList.add(model);
                    } else if (items != null) {
                        // Each non-matching item's key is removed from the stored JSON and the
                        // result is written back, so the stored object shrinks with each non-empty
                        // query.
                        items.remove(model.item_key);
                    }
                }
                if (items != null) {
                    session.storeVal(mParam1, String.valueOf(items));
                }
            }

            try {
                // performFiltering runs on a worker thread, so view changes are handed to
                // zzir.runOnUiThread rather than made here.
                if (filteredList.size() == 0) {
                    Utility.printLog("inside adapter zero", "inside adapter zero");
                    zzir.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recList.setVisibility(View.GONE);
                            Utility.printLog("Visible empty view", "Visible empty view" + String.valueOf(mEmptyTxtView));


                        }
                    });

                } else {
                    Utility.printLog("inside adapter no zero", "inside adapter no zero");
                    isItemsAvailable = true;
                    zzir.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recList.setVisibility(View.VISIBLE);
                            // Each run with matches adds another MenuList fragment built from
                            // mParam1 and mLinkAlisa to the pager and refreshes it.
                            mSwipeAdapter.addFragment(MenuList.newInstance(mParam1, mLinkAlisa), mParam1);
                            mSwipeAdapter.notifyDataSetChanged();

                        }

                    });


                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // results.values is the filter's own filteredList, which the next run clears.
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                // This clears the adapter's list, and with it the caller's list, before refilling
                // it with the matches.
                adapter.MenuItemList.clear();
                recList.removeAllViews();

                // A null value leaves the list empty.
                if (results.values != null) {
                    adapter.MenuItemList.addAll((ArrayList<MenuItem>) results.values);
                }

                // The adapter is attached again after the views are removed, so the RecyclerView
                // builds its rows afresh from the refilled list.
                recList.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
