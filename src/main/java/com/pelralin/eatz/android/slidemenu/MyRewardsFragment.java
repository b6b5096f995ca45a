/*
 * Shows the signed-in user's reward points and history. On creation it wires the views and, when a
 * network connection exists, starts a background GET whose JSON reply is parsed on the UI thread.
 * The parsed history is split into three lists held in Constants: every entry, earned entries and
 * redeemed entries. The full list feeds the RecyclerView, and the point total drives a disabled
 * SeekBar and two labels. The three-tab ViewPager is attached only after that parse, so the tab
 * fragments are built after the lists are refilled, and the tab listener later checks the redeemed
 * list to warn when it is empty.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.RewardsAdapter;
import com.pelralin.eatz.android.adapters.slidemenu.ViewPagerAdapter;
import com.pelralin.eatz.android.classes.RewardsModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRewardsFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    public static final String TAG = "MyRewardsFragment";
    private SessionManager mSession;
    private RecyclerView recList;
    private LinearLayoutManager llm;
    private ImageView mImgBack, mEmptyNotificationImg, mParent_layout_no_image;
    private RelativeLayout mRlEmptyNotification, mRl_empty_img_loader;
    private TextView mTxtTitle, mTxtEarned, mTxtEarnedPoints, mTxtNextReward, mTxtNextRewardPoints;
    private MaterialDialog mErrdialog;
    public static ArrayList<RewardsModel> mAllRewardsArrayList;
    public static ArrayList<RewardsModel> mRedeemedRewardsArrayList;
    public static ArrayList<RewardsModel> mEarnedRewardsArrayList;

    private TabLayout mMyAccoutTabLayout;
    private ViewPager mMyAccoutViewPager;
    private SeekBar mSeekBarPoints;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_rewards,
                container, false);
        // Created before setUI, which reads the user id and device identifiers from it and asks it
        // about connectivity.
        mSession = new SessionManager(getActivity());
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {

        mEmptyNotificationImg = (ImageView) rootView.findViewById(R.id.empty_notification_img);
        mRlEmptyNotification = (RelativeLayout) rootView.findViewById(R.id.rl_empty_img);

        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("My Rewards");
        mParent_layout_no_image = (ImageView) rootView.findViewById(R.id.parent_layout_no_image);
        mRl_empty_img_loader = (RelativeLayout) rootView.findViewById(R.id.rl_empty_img_loader);
        mImgBack = (ImageView) rootView.findViewById(R.id.img_back);
        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);

        mImgBack.setOnClickListener(this);

        mTxtEarnedPoints = (TextView) rootView.findViewById(R.id.txt_earned_points);
        mTxtNextRewardPoints = (TextView) rootView.findViewById(R.id.txt_nexr_reward_points);
        mTxtEarned = (TextView) rootView.findViewById(R.id.txt_earned);
        mTxtNextReward = (TextView) rootView.findViewById(R.id.txt_next_reward);

        mSeekBarPoints = (SeekBar) rootView.findViewById(R.id.seekbar_points);
        // Progress is set before any reply arrives and is replaced once the point total is parsed;
        // disabling the bar keeps the user from dragging it, so it only displays.
        mSeekBarPoints.setProgress(25);
        mSeekBarPoints.setEnabled(false);

        recList = (RecyclerView) rootView.findViewById(R.id.recycler);
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // Built once and kept so the background failure path can retitle, reword and show it from
        // the UI thread; the OK button only dismisses it.
        mErrdialog = new MaterialDialog.Builder(getActivity())
                .title("alert")
                .content("...")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .contentColor(getResources().getColor(R.color.black))
                .build();

        mMyAccoutViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mMyAccoutTabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The tabs are bound to the pager now, but the pager gets its adapter only in
        // setupViewPager after the rewards reply is parsed.
        mMyAccoutTabLayout.setupWithViewPager(mMyAccoutViewPager);
        mMyAccoutTabLayout.setOnTabSelectedListener(this);
        Utility.changeTabLayoutTextFont(getActivity(), mMyAccoutTabLayout);
        // Without a connection no request is sent and setupViewPager never runs, so the pager has
        // no pages.
        if (mSession.haveNetworkConnection()) {
            String data = "";
            // Query string sent with the GET: the user id from the session, then a deviceId made
            // of the build id, the hardware serial and the IMEI joined by commas, e.g.
            // userId=42&deviceId=A,B,C.
            data += "userId=" + mSession.getStrVal("userid") + "&deviceId="
                    + Build.ID + "," + Build.SERIAL + "," + mSession.getImei();
            GetRewardsApi getRewards = new GetRewardsApi();
            getRewards.execute(data);

        } else {
            Utility.showCustomDialogNetworkCheck(getActivity(), mSession);
        }
    }

    /* Loads the rewards history and point total, fills the shared reward lists and the list view */
    @SuppressWarnings("deprecation")
    private class GetRewardsApi extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding before showing clears any loader an earlier call left on screen, so only one
            // is shown while the request runs.
            Utility.hideEatzCustomLoader(getActivity());
            Utility.showEatzCustomLoader(getActivity());
        }

        @Override
        protected void onPostExecute(String strResponse) {
            Utility.hideEatzCustomLoader(getActivity());
            if (getActivity() == null) return; // the screen was left meanwhile
            // Hides the in-layout loader area once any reply has come back, including the failure
            // fallback.
            mRl_empty_img_loader.setVisibility(View.GONE);
            Log.d("webService", "HTTP Request Result: " + strResponse);
            JSONObject jresponse;
            try {
                // On a failed request postData returns {"result":"failed"}, which parses but has
                // no arrResponse, so the lists and labels are left as they were and only the pager
                // is set up.
                jresponse = new JSONObject(strResponse);

                if (jresponse.has("arrResponse")) {
                    JSONObject jArrResponse = jresponse.getJSONObject("arrResponse");
                    // getInt and getJSONArray throw when their keys are missing; the catch below
                    // then skips setupViewPager as well.
                    int totalPoints = jArrResponse.getInt("totalPoints");
                    JSONArray jArray = jArrResponse
                            .getJSONArray("rewardsHistory");
                    // The shared lists are replaced rather than cleared on each reply, so entries
                    // from an earlier load are never appended to.
                    Constants.mAllRewardsArrayList = new ArrayList<>();
                    Constants.mEarnedRewardsArrayList = new ArrayList<>();
                    Constants.mRedeemedRewardsArrayList = new ArrayList<>();
                    if (jArray != null && jArray.length() > 0) {
                        ArrayList<RewardsModel> forumModelArrList = new ArrayList<RewardsModel>();
                        for (int idx = 0; idx < jArray.length(); idx++) {
                            // Three separate models get the same fields so each list holds its own
                            // object; entries without earned_type, or with a type other than 1, 2,
                            // 3 or 9, land only in the full list.
                            RewardsModel rewardsModel = new RewardsModel();
                            RewardsModel earnedRewardsModel = new RewardsModel();
                            RewardsModel redeemedRewardsModel = new RewardsModel();
                            JSONObject jsonObject = jArray.getJSONObject(idx);
                            if (jsonObject.has("earned_points")) {
                                rewardsModel.rewardPoints = jsonObject
                                        .getInt("earned_points");
                                earnedRewardsModel.rewardPoints = jsonObject
                                        .getInt("earned_points");
                                redeemedRewardsModel.rewardPoints = jsonObject
                                        .getInt("earned_points");
                            }
                            if (jsonObject.has("created")) {
                                rewardsModel.createdTime = jsonObject.getString("created");
                                earnedRewardsModel.createdTime = jsonObject.getString("created");
                                redeemedRewardsModel.createdTime = jsonObject.getString("created");
                            }
                            if (jsonObject.has("earned_type_id")) {
                                rewardsModel.orderId = jsonObject.getString("earned_type_id");
                                earnedRewardsModel.orderId = jsonObject.getString("earned_type_id");
                                redeemedRewardsModel.orderId = jsonObject.getString("earned_type_id");
                            }
                            if (jsonObject.has("earned_type")) {
                                rewardsModel.type = jsonObject
                                        .getInt("earned_type");
                                earnedRewardsModel.type = jsonObject
                                        .getInt("earned_type");
                                redeemedRewardsModel.type = jsonObject
                                        .getInt("earned_type");
                                // types 1-3 are earned points, type 9 is a redemption
                                if (rewardsModel.type == 1 || rewardsModel.type == 2 || rewardsModel.type == 3) {
                                    Constants.mEarnedRewardsArrayList.add(earnedRewardsModel);
                                } else if (rewardsModel.type == 9) {
                                    Constants.mRedeemedRewardsArrayList.add(redeemedRewardsModel);
                                }
                            }
                            // The adapter list and the shared full list hold the same objects in
                            // the same order.
                            forumModelArrList.add(rewardsModel);
                            Constants.mAllRewardsArrayList.add(rewardsModel);

                            // Sizes are logged on every pass of the loop, so the last three lines
                            // show the final counts.
                            Utility.showLogMessage(getActivity(), "mAllRewardsArrayList", Constants.mAllRewardsArrayList.size() + "");
                            Utility.showLogMessage(getActivity(), "mEarnedRewardsArrayList", Constants.mEarnedRewardsArrayList.size() + "");
                            Utility.showLogMessage(getActivity(), "mRedeemedRewardsArrayList", Constants.mRedeemedRewardsArrayList.size() + "");
                        }
                        // The only adapter this code gives the RecyclerView shows every entry,
                        // tagged "All", whichever tab is selected.
                        RewardsAdapter rewardsAdapter = new RewardsAdapter(forumModelArrList, getActivity(), "All");
                        recList.setAdapter(rewardsAdapter);
                    } else {
                        // An empty history shows the empty-state image and sets no adapter; the
                        // points below are still updated.
                        mEmptyNotificationImg.setVisibility(View.VISIBLE);
                        mRlEmptyNotification.setVisibility(View.VISIBLE);
                    }
                    // Progress is the total as a percentage of 2000 using integer division: 500
                    // points gives 50000 / 2000 = 25, and 1999 gives 99.
                    int progressPoints = 0;
                    if (totalPoints != 0) {
                        progressPoints = (totalPoints * 100) / 2000;
                    }
                    mSeekBarPoints.setProgress(progressPoints);
                    mTxtEarnedPoints.setText(String.valueOf(totalPoints) + " Pts");
                    mTxtNextRewardPoints.setText("2000" + " Pts");
                }
                // Runs whenever the reply parses as JSON, with or without arrResponse, and always
                // after the lists are rebuilt.
                setupViewPager(mMyAccoutViewPager);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        public String postData(String data) {
            String json = "{\"result\":\"failed\"}";
            try {
                // The base URL is picked from a string array by the build-type integer resource,
                // then the endpoint resource, a '?' and the query string are appended.
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String ENDPOINT = getString(R.string.show_rewards) + "?";
                ENDPOINT += data;
                Log.e("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + ENDPOINT);
                // Headers carry the access key, app type and app version; body() performs the
                // request and reads the reply as a string.
                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + ENDPOINT)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                json = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            mErrdialog.setTitle("Information");
                            mErrdialog.setContent("Connection TimeOut Please Try Again!");
                            mErrdialog.setCancelable(true);
                            mErrdialog.show();
                        }
                    }
                });
            }
            return json;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back starts SlidemenuActivity with a new intent rather than popping this
                // fragment.
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages live inside this fragment; the order
        // All, Earned, Redeemed fixes the tab positions 0, 1 and 2.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new AllRewardsFragment(), "All");
        adapter.addFragment(new EarnedRewardsFragment(), "Earned");
        adapter.addFragment(new RedeemedRewardsFragment(), "Redeemed");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mMyAccoutViewPager.setCurrentItem(tab.getPosition());
        // Position 2 is the Redeemed page. The null check skips the notice while no reply has
        // filled the list, so it appears only after a load that found no redemptions.
        if (tab.getPosition() == 2) {
            if (Constants.mRedeemedRewardsArrayList != null && Constants.mRedeemedRewardsArrayList.size() == 0) {
                Utility.showOKOnlyDialog(getActivity(), "There is no redeemed history", "Information");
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
