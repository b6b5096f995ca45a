/*
 * Shows the account screen. A ViewPager holds two child fragments, profile editing and password
 * change, and a TabLayout is bound to it. setUI installs the pager adapter before binding the
 * tabs, because setupWithViewPager builds its tabs from the adapter's pages and titles. Tab
 * selection moves the pager to the matching page. The back button reopens SlidemenuActivity.
 * "Manage addresses" asks the hosting SlidemenuActivity to swap in ManageSavedAddressesFragment,
 * so this fragment must be hosted by that activity.
 */
package com.pelralin.eatz.android.slidemenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.ViewPagerAdapter;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

/**
 *  MyAccount Screen
 */
public class MyAccountFragment extends Fragment implements View.OnClickListener,TabLayout.OnTabSelectedListener {

    public static final String TAG = "MyAccountFragment";

    private ImageView mImgBack;
    private TextView mTxtTitle;
    private TextView mTxtManageAddresses;
    private String mDeviceId;
    private TabLayout mMyAccoutTabLayout;
    private ViewPager mMyAccoutViewPager;

    public MyAccountFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_account, container,
                false);

        setUI(rootView);
        return rootView;
    }

    /**
     * Initialize UI elements and set onClick listeners
     * @param rootView
     */
    private void setUI(View rootView) {
        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtManageAddresses=(TextView) rootView.findViewById(R.id.txt_manage_addresses);
        mTxtTitle.setText("My Account");
        mImgBack=(ImageView)rootView.findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        mTxtManageAddresses.setOnClickListener(this);
        mMyAccoutViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Must run before setupWithViewPager below so the tabs have pages and titles to copy.
        setupViewPager(mMyAccoutViewPager);
        mMyAccoutTabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        mMyAccoutTabLayout.setupWithViewPager(mMyAccoutViewPager);
        mMyAccoutTabLayout.setOnTabSelectedListener(this);

        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtManageAddresses, Constants.FONT_PATRICKHAND_REGULAR);
        // Applied after setupWithViewPager, once the tabs exist.
        Utility.changeTabLayoutTextFont(getActivity(), mMyAccoutTabLayout);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager keeps the page fragments nested under this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Insertion order fixes the tab positions: 0 is "My Profile" and 1 is "Change Password".
        adapter.addFragment(new EditProfileFragment(), "My Profile");
        adapter.addFragment(new ChangePasswordFragment(), "Change Password");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions equal page indexes, so the position is used directly.
        mMyAccoutViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Click events for UI elements.
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){


            case R.id.img_back:
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_manage_addresses:
               ((SlidemenuActivity) getActivity()).navigateFragment(new ManageSavedAddressesFragment(), ManageSavedAddressesFragment.TAG, null);
               break;
        }
    }

}
