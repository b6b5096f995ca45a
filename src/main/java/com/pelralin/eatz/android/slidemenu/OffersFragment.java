/*
 * Shows a "Coupons" screen that lists offer images fetched from the server. onCreateView inflates
 * the layout and calls setUI, which binds the views and starts OffersAsyncTask when SessionManager
 * reports a network connection; otherwise it only shows a network dialog. The task shows a loader
 * on the main thread, runs a GET request with deviceId and userId in the background, and then,
 * back on the main thread, turns the "arrOffers" array into OffersModel image URLs. It then shows
 * either the list or a no-offers image. The loader is hidden at the end of onPostExecute, whether
 * or not the response could be parsed.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.OffersAdapter;
import com.pelralin.eatz.android.model.OffersModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = OffersFragment.class.getSimpleName();

    private TextView mTxtTitle;
    private ImageView mImgBack;
    private ImageView mImgNoOffers;

    private SessionManager mSessionManager;
    /**
     * A new list is created for each non-empty response, before parsing starts, so offers from an
     * earlier load never mix with new ones.
     */
    private ArrayList<OffersModel> mOffersArrayList;

    private RecyclerView mOffersRecyclerView;
    private RecyclerView.Adapter mRecylerAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_offers, container, false);
        // setUI runs before the view is returned, so every field the task reads in onPostExecute
        // is already bound when the request starts.
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {

        mSessionManager = new SessionManager(getActivity());
        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("Coupons");
        mImgBack = (ImageView) rootView.findViewById(R.id.img_back);
        mImgNoOffers = (ImageView) rootView.findViewById(R.id.img_no_offers);
        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);

        mOffersRecyclerView = (RecyclerView) rootView.findViewById(R.id.offers_recycler_view);
        // The list's size does not depend on its adapter's contents, so the RecyclerView can skip
        // re-measuring itself when items change.
        mOffersRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mOffersRecyclerView.setLayoutManager(mLayoutManager);

        mImgBack.setOnClickListener(this);
        // The check runs once, at view creation; without a connection the request is never started
        // and nothing retries it later.
        if (mSessionManager.haveNetworkConnection()) {
            new OffersAsyncTask().execute();
        } else {
            Utility.showCustomDialogNetworkCheck(getActivity(), mSessionManager);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back starts SlidemenuActivity as a new activity rather than popping this
                // fragment off a back stack.
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * An inner, non-static class, so it reads and writes the fragment's fields directly; the
     * String params passed to execute are not used.
     */
    class OffersAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            Uri.Builder builder = new Uri.Builder();
            // The builder has no scheme or host, so build().toString() yields only an encoded
            // query string; for example, device "123" and user "45" give
            // "?deviceId=123&userId=45", which is appended to the base offers URL.
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));

            final String url = APIConstants.setOffersUrl() + builder.build().toString();

            try {
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "ACCESS_KEY_PLACEHOLDER").header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // 2 * 60 * 1000 = 120000 ms, a two-minute limit on connecting; only the connect
                // timeout is set here.
                request.connectTimeout(2 * 60 * 1000);
                // body() sends the request and reads the whole reply as a String; if it throws,
                // response stays "", and onPostExecute then skips parsing.
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                // Dialogs must be shown on the UI thread, and getActivity() is null once the
                // fragment is detached, so the dialog is skipped in that case.
                if (activity != null) activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a failure whose message mentions SocketTimeoutException produces a
                        // dialog; other failures are just logged.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(activity, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }

            Utility.showLogMessage(getActivity(), TAG, "Request url" + url);
            Utility.showLogMessage(getActivity(), TAG, "RESPONSE" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty response, as left by a failed request, skips parsing but still reaches the
            // loader hide below.
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {

                    try {
                        mOffersArrayList = new ArrayList<>();

                        JSONObject mainObject = new JSONObject(result);
                        // optJSONArray returns null when "arrOffers" is missing or is not an
                        // array, and the code then takes the no-offers branch.
                        JSONArray offersJsonArray = mainObject.optJSONArray("arrOffers");
                        if (offersJsonArray != null && offersJsonArray.length() > 0) {
                            for (int i = 0; i < offersJsonArray.length(); i++) {
                                OffersModel model = new OffersModel();
                                JSONObject childObject = offersJsonArray.optJSONObject(i);
                                model.setOfferImageUrl(childObject.optString("image_path"));
                                mOffersArrayList.add(model);
                            }
                            // A new adapter is built on each load instead of updating the old one.
                            mRecylerAdapter = new OffersAdapter(getActivity(), mOffersArrayList);
                            mOffersRecyclerView.setAdapter(mRecylerAdapter);
                            mOffersRecyclerView.setVisibility(View.VISIBLE);
                            mImgNoOffers.setVisibility(View.GONE);
                        } else {
                            // A missing or empty array hides the list and shows the nooffer
                            // drawable in its place.
                            mOffersRecyclerView.setVisibility(View.GONE);
                            mImgNoOffers.setVisibility(View.VISIBLE);
                            mImgNoOffers.setImageResource(R.drawable.nooffer);
                        }

                    } catch (Exception e) {
                        // A parse error leaves the views as they were; only the list field has
                        // been replaced.
                        e.printStackTrace();
                    }


                }
            }
            // Runs on every path through onPostExecute, so the loader shown in onPreExecute is
            // always taken down.
            Utility.hideEatzCustomLoader(getActivity());
        }
    }
}
