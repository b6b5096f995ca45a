/*
 * Shows the deals screen as a list of deal images. If the session reports a network connection,
 * setUI starts DealsAsyncTask. The task sends a GET with deviceId and userId query parameters to
 * the deals URL. onPostExecute maps each element of the response's "arrMyDealsDetails" array to a
 * DealsModel carrying the image URL and shows the list through DealsAdapter. A missing or empty
 * array shows a no-deals image instead. The loader shown in onPreExecute is hidden on every path
 * through onPostExecute.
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
import com.pelralin.eatz.android.adapters.slidemenu.DealsAdapter;
import com.pelralin.eatz.android.model.DealsModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Deals screen
 */
public class MyDealsFragment extends Fragment implements View.OnClickListener {


    public static final String TAG = "MyDealsFragment";
    private RecyclerView mOffersRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced with a new DealsAdapter on each successful response.
     */
    private RecyclerView.Adapter mRecylerAdapter;
    private ArrayList<DealsModel> mDealsArrayList;
    private ImageView mImgBack;
    private TextView mTxtTitle;
    private SessionManager mSessionManager;
    /**
     * Shown in place of the RecyclerView when the response has no deals.
     */
    private ImageView mImgNoOffers;

    public MyDealsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deals, container,
                false);

        setUI(rootView);

        return rootView;
    }

    private void setUI(View rootView) {
        // Created first because the network check below and the task's query values both use it.
        mSessionManager = new SessionManager(getActivity());
        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("Deals");
        mImgBack = (ImageView) rootView.findViewById(R.id.img_back);
        mImgNoOffers = (ImageView) rootView.findViewById(R.id.img_no_offers);
        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);

        // Initialize offers RecyclerView
        mOffersRecyclerView = (RecyclerView) rootView.findViewById(R.id.offers_recycler_view);
        mOffersRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mOffersRecyclerView.setLayoutManager(mLayoutManager);
        mImgBack.setOnClickListener(this);
        // Without a connection no request is sent, so the list and the no-offers image keep their
        // layout defaults.
        if (mSessionManager.haveNetworkConnection()) {
            new DealsAsyncTask().execute();
        } else {
            Utility.showCustomDialogNetworkCheck(getActivity(), mSessionManager);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
        }

    }

    class DealsAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            // A builder with only query parameters yields just the encoded query. For example,
            // IMEI 123 and user id 7 give "?deviceId=123&userId=7", which is appended to the deals
            // base URL.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId",mSessionManager.getImei());
            builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
            String url = APIConstants.setDealsUrl() + builder.build().toString();

            try {

                HttpRequest request = HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // The 120000 ms limit applies to connecting only.
                request.connectTimeout(120000);
                // If the request throws, response stays empty, and onPostExecute treats that as no
                // result.
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                // The fragment may be detached by now, and the dialog must be shown on the UI
                // thread rather than this worker thread.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only messages containing "SocketTimeoutException" produce a dialog;
                        // other failures just print a stack trace.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(activity, "Connection TimeOut Please Try Again!", "Information");
                        }
                    }
                });

            }
            // Logs the URL and response on both success and failure.
            Utility.showLogMessage(getActivity(), TAG, "Request url" + url);
            Utility.showLogMessage(getActivity(), TAG, "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result only hides the loader, so any list already shown stays as it was.
            if (result == null || result.length() == 0) {
                Utility.hideEatzCustomLoader(getActivity());
                return;
            }

            if (result != null && result.length() > 0) {

                try {

                    // The list is rebuilt from scratch for each response.
                    mDealsArrayList = new ArrayList<DealsModel>();
                    JSONObject rootJsonObject = new JSONObject(result);
                    // optJSONArray returns null when the key is missing or is not an array, which
                    // leads to the no-deals branch.
                    JSONArray offersJsonArray = rootJsonObject.optJSONArray("arrMyDealsDetails");
                    if (offersJsonArray != null && offersJsonArray.length() > 0) {
                        for (int i = 0; i < offersJsonArray.length(); i++) {
                            JSONObject dealObject = offersJsonArray.optJSONObject(i);
                            DealsModel dealsModel = new DealsModel();
                            // Only deal_image is copied; optString gives an empty string when that
                            // key is absent.
                            dealsModel.setDealsImageUrl(dealObject.optString("deal_image"));
                            mDealsArrayList.add(dealsModel);
                        }
                        // specify an adapter
                        mRecylerAdapter = new DealsAdapter(getActivity(), mDealsArrayList);
                        mOffersRecyclerView.setAdapter(mRecylerAdapter);
                        mOffersRecyclerView.setVisibility(View.VISIBLE);
                        mImgNoOffers.setVisibility(View.GONE);
                    } else {
                        mOffersRecyclerView.setVisibility(View.GONE);
                        mImgNoOffers.setVisibility(View.VISIBLE);
                        mImgNoOffers.setImageResource(R.drawable.no_deals);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            Utility.hideEatzCustomLoader(getActivity());
        }
    }

}
