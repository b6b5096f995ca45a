/*
 * Builds a help screen with four text links and a bottom bar of four tabs, and routes every click
 * through one onClick switch. Each link opens a fixed web page with an ACTION_VIEW intent, which
 * Android hands to an app that handles https links. The tabs either start another activity or ask
 * the host activity to swap in a fragment. The fragment-swap tabs cast the host to
 * SlidemenuActivity, so this fragment must be hosted by it.
 */
package com.pelralin.eatz.android.slidemenu;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

public class HelpAndSupportFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "HelpAndSupportFragment";
    private ImageView mImgBack;
    private TextView mTxtTitle;
    /**
     * Help link labels; each is matched by id in onClick and opens its own web page.
     */
    private TextView mTxtAboutUs;
    private TextView mTxtTermsAndConditions;
    private TextView mTxtFaq;
    private TextView mTxtSuggestRestaurent;
    /**
     * Labels of the bottom tab bar; they are only styled here and get no listeners of their own.
     */
    private TextView txt_home;
    private TextView txt_liked;
    private TextView txt_pre_orders;
    private TextView txt_pre_tables;
    private LinearLayout mLlMyOrders;
    private LinearLayout mLlMyFavourites;
    private LinearLayout mLlMyBookings;
    private LinearLayout mLlHome;
    private SessionManager mSession;
    private MaterialDialog mErrdialog;
    private TextView mTxtValiddate;
    private TextView mTxtMessageLabel;
    private Button mBtnShare;
    private String mShareBody = "";
    private Button mImgFriendCouponCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_and_support, container, false);
        mSession = new SessionManager(getActivity());
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {

        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("Help And Support");
        mImgBack = (ImageView) rootView.findViewById(R.id.img_back);

        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        mImgBack.setOnClickListener(this);
        mTxtAboutUs = (TextView) rootView.findViewById(R.id.about_us);
        mTxtTermsAndConditions = (TextView) rootView.findViewById(R.id.terms_and_conditions);
        mTxtFaq = (TextView) rootView.findViewById(R.id.faq);
        mTxtSuggestRestaurent = (TextView) rootView.findViewById(R.id.suggest_rest);

        mTxtAboutUs.setOnClickListener(this);
        mTxtTermsAndConditions.setOnClickListener(this);
        mTxtFaq.setOnClickListener(this);
        mTxtSuggestRestaurent.setOnClickListener(this);

        txt_home = (TextView) rootView.findViewById(R.id.txt_home);
        // All four tab labels get the same dark gray, so none is shown as the current tab.
        txt_home.setTextColor(Color.DKGRAY);
        txt_liked = (TextView) rootView.findViewById(R.id.txt_liked);
        txt_liked.setTextColor(Color.DKGRAY);
        txt_pre_orders = (TextView) rootView.findViewById(R.id.txt_pre_orders);
        txt_pre_orders.setTextColor(Color.DKGRAY);
        txt_pre_tables = (TextView) rootView.findViewById(R.id.txt_pre_tables);
        txt_pre_tables.setTextColor(Color.DKGRAY);


        mLlMyOrders = (LinearLayout) rootView.findViewById(R.id.ll_pre_orders);
        mLlMyFavourites = (LinearLayout) rootView.findViewById(R.id.ll_liked);
        mLlMyBookings = (LinearLayout) rootView.findViewById(R.id.ll_pre_tables);
        mLlHome = (LinearLayout) rootView.findViewById(R.id.ll_home);


        // The LinearLayout rows, not the label TextViews, carry the tab listeners, and their ids
        // are what onClick matches.
        mLlHome.setOnClickListener(this);
        mLlMyFavourites.setOnClickListener(this);
        mLlMyOrders.setOnClickListener(this);
        mLlMyBookings.setOnClickListener(this);
        setTypefaces();

    }


    /**
     * Tab labels use the regular face; the four help links use the bold face.
     */
    private void setTypefaces() {
        Utility.setTypefaceToTextView(getActivity(), txt_home, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), txt_liked, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), txt_pre_orders, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), txt_pre_tables, Constants.FONT_PROXIMANOVA_REGULAR);

        Utility.setTypefaceToTextView(getActivity(), mTxtAboutUs, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(getActivity(), mTxtTermsAndConditions, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(getActivity(), mTxtFaq, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(getActivity(), mTxtSuggestRestaurent, Constants.FONT_PROXIMANOVA_BOLD);

    }


    @Override
    public void onClick(View v) {
        // There is no default branch, so a click on any view without a case here does nothing.
        switch (v.getId()) {
            // Starts a new SlidemenuActivity without finishing the current one, so pressing back
            // from it returns here.
            case R.id.img_back:
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
            // Swaps in a fragment through the host's navigateFragment, with a name tag and a null
            // third argument. A host that is not a SlidemenuActivity throws ClassCastException at
            // this cast.
            case R.id.ll_pre_tables:
                ((SlidemenuActivity) getActivity()).navigateFragment(new MyReservationsFragment(), "MyReservationsFragment", null);
                break;
            case R.id.ll_liked:
                ((SlidemenuActivity) getActivity()).navigateFragment(new MyFavouritesFragment(), "MyFavouritesFragment", null);
                break;
            case R.id.ll_pre_orders:
                // Writes the shared static Constants.FROM_TAG before starting SlidemenuActivity.
                // Unlike the back button, this case also finishes the current activity, removing
                // it from the back stack.
                Constants.FROM_TAG = "MyOrders";
                Intent homeIntent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(homeIntent);
                getActivity().finish();
                break;
            case R.id.ll_home:
                navigateToHomeScreen();
                break;

            case R.id.about_us:
                // Each of the four links follows the same pattern: an implicit ACTION_VIEW intent
                // with a fixed URL, started from the host activity so the page opens outside this
                // app.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.diner-site.example/pages/content/aboutus"));
                getActivity().startActivity(i);

                break;
            case R.id.terms_and_conditions:
                Intent intentTerms = new Intent(Intent.ACTION_VIEW);
                intentTerms.setData(Uri.parse("https://www.diner-site.example/pages/content/terms_conditions"));
                getActivity().startActivity(intentTerms);
                break;
            case R.id.faq:
                Intent i3 = new Intent(Intent.ACTION_VIEW);
                i3.setData(Uri.parse("https://www.diner-site.example/pages/content/faq"));
                getActivity().startActivity(i3);
                break;
            case R.id.suggest_rest:
                Intent i4 = new Intent(Intent.ACTION_VIEW);
                i4.setData(Uri.parse("https://www.diner-site.example/pages/content/suggest_restaurants"));
                getActivity().startActivity(i4);
                break;
        }
    }

    /**
     * Starts HomeActivity with no intent flags and no finish(), so this screen stays beneath it on
     * the back stack.
     */
    private void navigateToHomeScreen() {
        Intent availableShiftsIntent = new Intent(getActivity(), HomeActivity.class);
        startActivity(availableShiftsIntent);
    }


}
