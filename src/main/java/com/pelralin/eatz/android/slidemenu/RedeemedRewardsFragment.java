/*
 * Lists redeemed rewards from the shared static Constants.mRedeemedRewardsArrayList, which this
 * fragment only reads. setUI sets up a vertical RecyclerView and attaches a RewardsAdapter in
 * "Redeemed" mode when that list has items; otherwise it hides the list. The check runs only when
 * the view is created.
 */
package com.pelralin.eatz.android.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.RewardsAdapter;
import com.pelralin.eatz.android.utility.Constants;

/**
 * A simple {@link Fragment} subclass.
 */
public class RedeemedRewardsFragment extends Fragment {
    public static final String TAG = RedeemedRewardsFragment.class.getSimpleName();

    private RecyclerView recList;
    private SessionManager mSession;
    private android.support.v7.widget.LinearLayoutManager llm;
    private MaterialDialog mErrdialog;
    private ImageView mEmptyNotificationImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_redeemed_rewards, container, false);
        mSession = new SessionManager(getActivity());
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {
        mEmptyNotificationImg = (ImageView) rootView.findViewById(R.id.empty_notification_img);

        recList = (RecyclerView) rootView.findViewById(R.id.recycler);
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        // Vertical is LinearLayoutManager's default orientation; the call states it explicitly.
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // A null list and an empty list both take the else branch, so the adapter is never built
        // over a missing list.
        if (Constants.mRedeemedRewardsArrayList != null && Constants.mRedeemedRewardsArrayList.size() > 0) {
            // The "Redeemed" string is passed to RewardsAdapter alongside the shared list and the
            // activity.
            RewardsAdapter rewardsAdapter = new RewardsAdapter(Constants.mRedeemedRewardsArrayList, getActivity(), "Redeemed");
            recList.setAdapter(rewardsAdapter);
        } else {
            // Only the RecyclerView is hidden here; this method does not touch
            // mEmptyNotificationImg, so its visibility comes from the layout.
            recList.setVisibility(View.GONE);
        }
    }

}
