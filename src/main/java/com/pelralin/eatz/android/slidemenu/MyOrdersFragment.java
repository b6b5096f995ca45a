/*
 * Shows the user's orders as two swipeable tabs, Active Orders and Past Orders, in a ViewPager
 * linked to a TabLayout. setUI fills the pager through a ViewPagerAdapter, links the tabs to the
 * pager, then registers this fragment as the tab listener. The back arrow and tab selections
 * branch on the login state held by SessionManager: a logged-in user moves freely between tabs,
 * while a guest may be sent to UserLogin. The tab layout and pager are public static fields, so
 * other code can reach the views of the latest instance.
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

import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.ViewPagerAdapter;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

public class MyOrdersFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    public static final String TAG = "MyOrdersFragment";

    private TextView mTxtTitle;
    private ImageView mImgBack;

    /**
     * Static fields are overwritten by each new instance's setUI, so they always point at the most
     * recently created views.
     */
    public static TabLayout mOrdersTabLayout;
    private SessionManager mSessionManager;
    public static ViewPager mOrdersViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_my_orders, container, false);
        mSessionManager = new SessionManager(getActivity());
        setUI(rootView);

        return rootView;
    }

    private void setUI(View rootView) {

        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("My Orders");

        mImgBack = (ImageView) rootView.findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);

        mOrdersViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_my_orders);
        mOrdersTabLayout = (TabLayout) rootView.findViewById(R.id.tabs_my_orders);
        // The indicator starts at height 0 and is raised in onTabSelected, so it shows only after
        // a selection reaches this listener.
        mOrdersTabLayout.setSelectedTabIndicatorHeight(0);

        setupViewPager(mOrdersViewPager);
        mOrdersTabLayout.setupWithViewPager(mOrdersViewPager);

        mOrdersTabLayout.setOnTabSelectedListener(this);

        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.changeTabLayoutTextFont(getActivity(), mOrdersTabLayout);

    }

    private void setupViewPager(ViewPager mOrdersViewPager) {

        // Uses the child fragment manager because the pages are fragments nested inside this
        // fragment.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // The order of these calls fixes the positions: 0 is Active Orders and 1 is Past Orders.
        // onTabSelected depends on position 1 being Past Orders.
        viewPagerAdapter.addFragment(new ActiveOrdersFragment(), "Active Orders");
        viewPagerAdapter.addFragment(new PastOrdersFragment(), "Past Orders");
        mOrdersViewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:
                // A logged-in user returns to SlidemenuActivity and a guest goes to UserLogin; for
                // anyone else the click does nothing.
                if (mSessionManager.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                    startActivity(intent);
                } else if (mSessionManager.isLoggedInAsGuest()) {
                    Intent loginIntent = new Intent(getActivity(), UserLogin.class);
                    startActivity(loginIntent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        Utility.showLogMessage(getActivity(), "Tab Selected positions", "" + tab.getPosition());
        // The indicator height is in pixels.
        mOrdersTabLayout.setSelectedTabIndicatorHeight(2);
        if (mSessionManager.isLoggedIn()) {
            mOrdersViewPager.setCurrentItem(tab.getPosition());
        } else if (mSessionManager.isLoggedInAsGuest()) {
            // A guest is sent to login only on selecting tab 1 while guest_userid is not "na"
            // (ignoring case). This branch never moves the pager itself.
            if (!mSessionManager.getStrVal("guest_userid").equalsIgnoreCase("na") && tab.getPosition() == 1) {
                Intent loginIntent = new Intent(getActivity(), UserLogin.class);
                startActivity(loginIntent);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
