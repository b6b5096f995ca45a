package com.pelralin.eatz.android.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

public class MainFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "MainFragment";
    private TextView mTxtMyRewards;
    private TextView mTxtInviteFriends;
    private TextView mTxtHelpAndSupport;

    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {
        mTxtMyRewards = (TextView) rootView.findViewById(R.id.txt_main_my_rewards);
        mTxtInviteFriends = (TextView) rootView.findViewById(R.id.txt_main_invite_friends);
        mTxtHelpAndSupport = (TextView) rootView.findViewById(R.id.txt_main_help_and_support);

        mTxtMyRewards.setOnClickListener(this);
        mTxtInviteFriends.setOnClickListener(this);
        mTxtHelpAndSupport.setOnClickListener(this);

        Utility.setTypefaceToTextView(getActivity(), mTxtMyRewards, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtInviteFriends, Constants.FONT_PATRICKHAND_REGULAR);
        Utility.setTypefaceToTextView(getActivity(), mTxtHelpAndSupport, Constants.FONT_PATRICKHAND_REGULAR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_main_my_rewards:
                ((SlidemenuActivity) getActivity()).navigateFragment(new MyRewardsFragment(), MyRewardsFragment.TAG, null);
                break;
            case R.id.txt_main_invite_friends:
                ((SlidemenuActivity) getActivity()).navigateFragment(new InviteFriendsFragment(), InviteFriendsFragment.TAG, null);
                break;
            case R.id.txt_main_help_and_support:
                ((SlidemenuActivity) getActivity()).navigateFragment(new HelpAndSupportFragment(), HelpAndSupportFragment.TAG, null);
                break;
        }
    }
}
