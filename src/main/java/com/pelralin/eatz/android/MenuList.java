/*
 * Fragment that lists one menu category. Its first argument names a session key whose JSON object
 * holds that category's items. createList turns each item into a MenuItem with sizes, name,
 * description, image and spicy and veg values, and listFood hands the list to a MenuAdapter on a
 * vertical RecyclerView. All of this runs from onViewCreated, after onCreate has read the
 * arguments and created the SessionManager.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.MenuAdapter;
import com.pelralin.eatz.android.classes.MenuItem;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuList extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ToggleButton veg;
    public static boolean is_data_filtered = false;
    private ImageView mImgClose;
    private Editable mSearchEditedVal;
    public int LIST_SIZE = 0;
    private Restaurant.PagerAdapter mSwipingViewAdapter;
    private int mViewPagerItemPosition;
    private String mParam1;
    private String mParam2;
    private Context context;
    private SessionManager session;
    private EditText edt_search;
    /**
     * Static, so any code reading recList or mEmptyView sees the views of the most recently
     * created fragment.
     */
    public static RecyclerView recList;
    private LinearLayoutManager llm;
    public static TextView mEmptyView;

    /**
     * Stores both strings in the fragment's arguments; onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static MenuList newInstance(String param1, String param2) {
        Log.e("MenuList", "Params:" + param1 + ", " + param2);
        MenuList fragment = new MenuList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public MenuList() {
        // Required empty public constructor
        context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Utility.printLog("menulist oncreate", mParam1 + "," + mParam2);
        session = new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_list, container, false);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recList = (RecyclerView) view.findViewById(R.id.listing);
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        edt_search = (EditText) view.findViewById(R.id.search);
        Typeface.createFromAsset(view.getContext().getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        // Runs after recList and mEmptyView are assigned, because listFood passes both to the
        // adapter.
        listFood();

    }

    private void listFood() {
        if (session.haveNetworkConnection()) {
            // The "recommended_layout" flag is set only for the "Recommended" category and removed
            // for every other one, before the adapter is built.
            if (mParam1.equals("Recommended")) {
                session.storeVal("recommended_layout", "true");
            } else session.removeVal("recommended_layout");

            Utility.printLog("calling menu list craete list", "again");
            // createList can return null when the category key is absent, and that null is passed
            // to the adapter as it is.
            MenuAdapter food_adapter = new MenuAdapter(createList(), getActivity(), recList, mEmptyView);
            recList.setAdapter(food_adapter);
            food_adapter.notifyDataSetChanged();
        } else {
            Utility.showCustomDialogNetworkCheck(getActivity(), session);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private OnFragmentInteractionListener mListener;

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private List<MenuItem> createList() {
        List<MenuItem> result = new ArrayList<>();
        // mParam1 is used directly as the session key, for example "Recommended".
        if (session.hasVal(mParam1)) {
            try {
                JSONObject items = new JSONObject(session.getStrVal(mParam1));
                Iterator<String> iter = items.keys();
                int i = 0;
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject item = items.getJSONObject(key);
                    // Each item must have both "variations" and "details" objects; if either is
                    // missing, a JSONException ends the whole loop.
                    JSONObject variation = item.getJSONObject("variations");
                    JSONObject details = item.getJSONObject("details");
                    MenuItem MenuItem1 = new MenuItem();
                    MenuItem1.item_size = new HashMap<>();
                    Iterator<String> var_list = variation.keys();
                    while (var_list.hasNext()) {
                        String var_key = var_list.next();
                        String var_val;
                        // A size value that cannot be read as a string is stored as "Full".
                        try {
                            var_val = variation.getString(var_key);
                        } catch (Exception e) {
                            var_val = "Full";
                        }
                        if (var_val == null) {
                            var_val = "Full";
                        }

                        MenuItem1.item_size.put(var_key, var_val);
                    }
                    MenuItem1.item_name = details.getString("name");
                    MenuItem1.description = details.getString("description");
                    MenuItem1.image = details.getString("image");
                    // optInt gives 0 when "spicy" or "veg_type" is absent or not numeric.
                    MenuItem1.spicy = details.optInt("spicy");
                    MenuItem1.veg_type = details.optInt("veg_type");
                    // "is_recommended" is required only for the Recommended category; if it is
                    // missing there, the loop ends.
                    if (mParam1 != null && mParam1.equalsIgnoreCase("Recommended"))
                        MenuItem1.recommended = details.getBoolean("is_recommended");
                    if (details.optInt("veg_type") == 1) {
                        // items of veg_type 1 are left out whenever the show_only_veg value is set
                        if (!session.hasVal("show_only_veg")) {
                            i++;
                            result.add(MenuItem1);
                        }

                    } else {
                        i++;
                        result.add(MenuItem1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A missing category key shows a toast and makes the method return null instead of an
            // empty list.
            Toast.makeText(getActivity(), "No Item Found", Toast.LENGTH_SHORT).show();
            result = null;
        }
        return result;
    }
}
