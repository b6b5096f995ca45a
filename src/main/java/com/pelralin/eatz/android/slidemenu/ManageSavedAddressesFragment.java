/*
 * Lists the user's saved addresses without any network call. The list is read from a JSON array
 * string stored in the session under "savedAddressesFromEditProf". setUI turns each array element
 * into an AddAddressModel, copying only the keys present, and hands the list to AddAddressAdapter.
 * An empty array shows an alert instead. The back button sets the shared Constants.FROM_TAG to
 * "MyAccount", reopens SlidemenuActivity and finishes the current activity. The add button opens
 * AddNewAddressActivity.
 */
package com.pelralin.eatz.android.slidemenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.AddNewAddressActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.AddAddressAdapter;
import com.pelralin.eatz.android.model.AddAddressModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageSavedAddressesFragment extends Fragment implements View.OnClickListener {

    /**
     * The fully qualified class name; MyAccountFragment passes it as the tag when navigating here.
     */
    public static final String TAG = ManageSavedAddressesFragment.class.getName();
    private TextView mTxtAddNewAddress;
    private ImageView mBackArrowImg;
    private RecyclerView mMyAddressesRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private  AddAddressAdapter mRecylerAdapter;
    /**
     * Rebuilt from the session string each time setUI runs.
     */
    private ArrayList<AddAddressModel> mAddAddressArrayList;
    private SessionManager mSessionManager;



    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ManageSavedAddressesFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_manage_saved_addresses,
                container, false);

        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {

        mTxtAddNewAddress = (TextView) rootView.findViewById(R.id.add_new);
        mTxtAddNewAddress.setOnClickListener(this);
        mBackArrowImg = (ImageView) rootView.findViewById(R.id.img_back);
        mBackArrowImg.setOnClickListener(this);

        // Initializing Address Items RecyclerView
        mMyAddressesRecyclerView = (RecyclerView) rootView.findViewById(R.id.address_recycler_view);
        // Tells the RecyclerView that changes to its items do not change its own size.
        mMyAddressesRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMyAddressesRecyclerView.setLayoutManager(mLayoutManager);

        mSessionManager = new SessionManager(getActivity());
        // The address list comes only from this stored string, so it reflects whatever was last
        // saved there.
        String mSavedAddressesString = mSessionManager.getStrVal("savedAddressesFromEditProf");

        try {
            // If the stored text is not a JSON array, this throws JSONException. The catch then
            // leaves the list without an adapter and shows no alert.
            JSONArray userAddressJsonArray = new JSONArray(mSavedAddressesString);
            mAddAddressArrayList = new ArrayList<AddAddressModel>();

            if (userAddressJsonArray != null && userAddressJsonArray.length() > 0) {
                for (int i = 0; i < userAddressJsonArray.length(); i++) {
                    JSONObject addressJsonObject = userAddressJsonArray.optJSONObject(i);

                    AddAddressModel model = new AddAddressModel();
                    // Each field is set only when its key exists; an absent key leaves that model
                    // field at its default.
                    if (addressJsonObject.has("id")) {
                        model.setAddressId(addressJsonObject.optString("id"));
                    }

                    if (addressJsonObject.has("name")) {
                        // Key names differ from model names: "name" becomes the address type,
                        // "type" the type id, "house_number" line one and "address" the apartment
                        // number.
                        model.setAddressType(addressJsonObject.optString("name"));
                    }

                    if (addressJsonObject.has("house_number")) {
                        model.setAddressLineOne(addressJsonObject.optString("house_number"));
                    }
                    if (addressJsonObject.has("landmark")) {
                        model.setLandmark(addressJsonObject.optString("landmark"));
                    }
                    if (addressJsonObject.has("latitude")) {
                        model.setAddressLatitude(addressJsonObject.optString("latitude"));
                    }
                    if (addressJsonObject.has("longitude")) {
                        model.setAddressLongitude(addressJsonObject.optString("longitude"));
                    }
                    if (addressJsonObject.has("type")) {
                        model.setAddressTypeId(addressJsonObject.optString("type"));
                    }
                    if (addressJsonObject.has("address")) {
                        model.setApartmentNumber(addressJsonObject.optString("address"));
                    }
                    mAddAddressArrayList.add(model);
                }
                // An adapter is attached only when the array has at least one element.
                mRecylerAdapter = new AddAddressAdapter(getActivity(), mAddAddressArrayList);
                mMyAddressesRecyclerView.setAdapter(mRecylerAdapter);
            }else {
                // For an empty array the RecyclerView gets no adapter, so only the alert appears.
                Utility.showOKOnlyDialog(getActivity(), "There are no saved addresses in your login", "Alert");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // This shared static value is set before SlidemenuActivity starts. Unlike the back
                // buttons on the other screens here, this one also finishes the current activity.
                Constants.FROM_TAG ="MyAccount";
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;

            case R.id.add_new:
                Intent addNewAddressIntent = new Intent(getActivity(), AddNewAddressActivity.class);
                // The "from" extra is set to "AddAddress" for AddNewAddressActivity.
                addNewAddressIntent.putExtra("from", "AddAddress");
                getActivity().startActivity(addNewAddressIntent);
                break;
        }
    }
}
