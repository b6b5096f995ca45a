/*
 * Shows the rewards already held in the static Constants.mAllRewardsArrayList as a vertical list,
 * without making any request of its own. onCreateView calls setUI, which binds a RewardsAdapter
 * with the "All" argument when the list has entries; otherwise it hides the list and shows the
 * empty image. Because the list is read only once, at view creation, it must be filled before this
 * fragment's view is built.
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

public class AllRewardsFragment extends Fragment {

	public static final String TAG = "AllRewardsFragment";

	private SessionManager mSession;

	private ImageView mEmptyNotificationImg;
	private MaterialDialog mErrdialog;
	private LinearLayoutManager llm;
	private RecyclerView recList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_all_rewards,
				container, false);

		mSession = new SessionManager(getActivity());

		setUI(rootView);

		return rootView;
	}

	/**
	 * 
	 * Initializing all the views
	 * 
	 * @param rootView
	 */
	private void setUI(View rootView) {

		mEmptyNotificationImg = (ImageView) rootView
				.findViewById(R.id.empty_notification_img);
		recList = (RecyclerView) rootView.findViewById(R.id.recycler);
		recList.setHasFixedSize(true);
		llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		// A null list and an empty list both take the empty-image branch.
		if (Constants.mAllRewardsArrayList != null
				&& Constants.mAllRewardsArrayList.size() > 0) {
			RewardsAdapter mRewardsAdapter = new RewardsAdapter(
					Constants.mAllRewardsArrayList, getActivity(), "All");
			recList.setAdapter(mRewardsAdapter);
		} else {
			mEmptyNotificationImg.setVisibility(View.VISIBLE);
			recList.setVisibility(View.GONE);
		}

	}
}
