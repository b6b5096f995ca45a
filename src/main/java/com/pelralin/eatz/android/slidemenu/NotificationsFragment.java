/*
 * Fetches the signed-in user's notifications with a background GET when a network connection
 * exists and shows them in a vertical RecyclerView. setUI wires the views and starts the request.
 * postData runs off the UI thread and returns a JSON string, falling back to a fixed failure
 * object. onPostExecute then parses that string into NotificationModel entries on the UI thread.
 * An absent or empty arrNotifications array swaps the list for the empty-state views.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.NotificationAdapter;
import com.pelralin.eatz.android.classes.NotificationModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "NotificationsFragment";
    private SessionManager mSession;
    private RecyclerView recList;
    private LinearLayoutManager llm;
    private ImageView mImgBack, mEmptyNotificationImg;
    private RelativeLayout mRlEmptyNotification;
    private TextView mTxtTitle;
    private MaterialDialog mErrdialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_notifications,
                container, false);
        // Created first because setUI uses it for the connectivity check and for the user id and
        // IMEI in the query.
        mSession = new SessionManager(getActivity());
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {

        mEmptyNotificationImg = (ImageView) rootView.findViewById(R.id.empty_notification_img);
        mRlEmptyNotification = (RelativeLayout) rootView.findViewById(R.id.rl_empty_img);

        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mTxtTitle.setText("Notifications");
        mImgBack = (ImageView) rootView.findViewById(R.id.img_back);
        Utility.setTypefaceToTextView(getActivity(), mTxtTitle, Constants.FONT_PATRICKHAND_REGULAR);
        mImgBack.setOnClickListener(this);
        recList = (RecyclerView) rootView.findViewById(R.id.recycler);
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // Kept as a field so postData's failure path can reuse it for the timeout notice; OK only
        // dismisses it.
        mErrdialog=new MaterialDialog.Builder(getActivity())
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
        // Without a connection no request is sent and the list gets no adapter; only the network
        // dialog is shown.
        if (mSession.haveNetworkConnection()) {
            String data = "";
            // Query: userId from the session and deviceId as build id, hardware serial and IMEI
            // joined by commas.
            data += "userId=" + mSession.getStrVal("userid") + "&deviceId="
                    + Build.ID + "," + Build.SERIAL + "," + mSession.getImei();
            GetNotificationsApi getNotificationsApi = new GetNotificationsApi();
            getNotificationsApi.execute(data);
        } else {
            Utility.showCustomDialogNetworkCheck(getActivity(), mSession);
        }
    }

    /* Loads the user's notifications and shows them in the list, or the empty view when there are none */
    private class GetNotificationsApi extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts; onPostExecute hides it whatever the reply.
            Utility.showEatzCustomLoader(getActivity());
        }

        @Override
        protected void onPostExecute(String strResponse) {
            Utility.hideEatzCustomLoader(getActivity());
            if (getActivity() == null) return; // the screen was left meanwhile
            Log.d("webService", "HTTP Request Result: " + strResponse);
            JSONObject jresponse;
            try {
                // The failure fallback {"result":"failed"} parses but has no arrNotifications, so
                // it leads to the empty-state branch, as does an empty array.
                jresponse = new JSONObject(strResponse);
                JSONArray jArray = null;
                if (jresponse.has("arrNotifications")) {
                    jArray = jresponse.getJSONArray("arrNotifications");
                }
                if (jArray != null && jArray.length() > 0) {
                    ArrayList<NotificationModel> forumModelArrList = new ArrayList<>();
                    for (int idx = 0; idx < jArray.length(); idx++) {
                        NotificationModel notificationModel = new NotificationModel();
                        JSONObject jsonObject = jArray.getJSONObject(idx);
                        // Each key is optional; a missing key leaves that model field unset by
                        // this code, so an entry with none of the keys still adds a row.
                        if (jsonObject.has("sms_message")) {
                            notificationModel.notificationMsg = jsonObject
                                    .getString("sms_message");
                        }
                        if (jsonObject.has("created")) {
                            notificationModel.notificationTime = jsonObject.getString("created");
                        }
                        if (jsonObject.has("id")) {
                            notificationModel.notificationId = jsonObject.getString("id");
                        }
                        if (jsonObject.has("image_path")) {
                            notificationModel.notificationImg = jsonObject.getString("image_path");
                        }
                        forumModelArrList.add(notificationModel);
                    }
                    NotificationAdapter notificationAdapter = new NotificationAdapter(forumModelArrList, getActivity());
                    recList.setAdapter(notificationAdapter);
                } else {
                    // Hiding the RecyclerView lets the empty-state image show in its place; a
                    // malformed reply instead lands in the catch and changes no views.
                    mEmptyNotificationImg.setVisibility(View.VISIBLE);
                    mRlEmptyNotification.setVisibility(View.VISIBLE);
                    recList.setVisibility(View.GONE);
                }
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
                String[] url = getResources().getStringArray(R.array.url_authentication);
                // The URL is the base chosen from the string array by the build-type integer, then
                // the notifications endpoint, a '?' and the query.
                String ENDPOINT = getString(R.string.show_notifications) + "?";
                ENDPOINT += data;
                Log.e("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + ENDPOINT);
                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + ENDPOINT)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // 120000 ms gives two minutes to connect; it is set before body(), which is what
                // opens the connection.
                request.connectTimeout(120000);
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
                // Back opens SlidemenuActivity with a fresh intent instead of popping this
                // fragment.
                Intent intent = new Intent(getActivity(), SlidemenuActivity.class);
                startActivity(intent);
                break;
        }
    }
}
