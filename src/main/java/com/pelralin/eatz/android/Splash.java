/*
 * Runs the launch screen. It clears per-visit session values, makes sure the network and location
 * permission are available, reports the device to the backend, and then opens HomeActivity.
 * Control flows from onCreate (or from onResume after an offline start) to checkDeviceDetails,
 * then the CheckDeviceDetails task, then either an update dialog or callMapsLocationApi, then the
 * webService task, and finally HomeActivity. On API 23 and above, a permission request and its
 * callback come before checkDeviceDetails. State moves between the steps through SessionManager
 * keys such as latitude, longitude and locations, and through the mAppUpdate and isNetWorkEnable
 * fields that onResume reads.
 */
package com.pelralin.eatz.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.GPSTracker;
import com.common.SessionManager;
import com.crashlytics.android.Crashlytics;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * Delay in milliseconds before HomeActivity opens when checkDeviceDetails finds no network.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private static final String PREF_NAME = "com.pelralin.eatz.android.SessionFile";
    private SessionManager session;
    private GPSTracker gps;
    /**
     * Set when onCreate starts offline, so that onResume re-runs the network and permission checks
     * each time the activity comes back to the front.
     */
    private boolean isNetWorkEnable = false;
    AlertDialog mAlertDialog;
    /*Permissions*/
    public  final static int LOCATION_PERMISSION_GROUP=100;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        // Both helpers are created before any branch below, because checkDeviceDetails reads gps
        // and every path uses session.
        session = new SessionManager(this);
        gps = new GPSTracker(this);

        // Registers for push only while the stored id is blank. checkDeviceDetails reads the same
        // preference, so it sends whatever token is stored at that moment.
        if(Utility.getSharedPrefStringData(this, "gcm_id").trim().length() == 0){
            getGCMID();
        }

        // The saved cart and its venue id are dropped together, so a new launch never starts with
        // a cart tied to a stale venue.
        if (session.hasVal("cart_items")) {
            session.removeVal("cart_items");
            session.removeVal("order_venue_id");
        }
        // Guest flags and the cached location are cleared on every launch, so that later steps or
        // the permission-denied defaults can fill them in again.
        session.removeVal("IsLoggedInAsGuest");
        session.removeVal("inGuestSession");
        session.removeVal("locations");
        session.removeVal("latitude");
        session.removeVal("longitude");

        if (session.haveNetworkConnection()) {
            // Runtime permissions apply only from API 23 (SDK_INT > 22). Older devices hold
            // location permission from install and go straight to the device check.
            if (Build.VERSION.SDK_INT > 22) {
                if(checkLocationPermissionRuntime())
                {
                    checkDeviceDetails();

                }
                else
                {
                    setLocationPermission();


                }



            } else {
                checkDeviceDetails();
            }
        }
        else{
            // With no connection, a dialog is shown and the flag below makes onResume retry the
            // whole start sequence later.
            Utility.showCustomDialogNetworkCheck(Splash.this,session);
            isNetWorkEnable = true;
        }
        Utility.getGoogleAnalyticsTracker(this);
    }
    /**
     * Stores the current coordinates in the session, then either sends the device report or, when
     * offline, marks noloc and opens HomeActivity after SPLASH_TIME_OUT.
     */
    private void checkDeviceDetails(){
        session.storeVal("latitude",String.valueOf(gps.getLatitude()));
        session.storeVal("longitude",String.valueOf(gps.getLongitude()));

        if (session.haveNetworkConnection()) {
            String PhoneModel = android.os.Build.MODEL;
            String AndroidVersion = android.os.Build.VERSION.RELEASE;

            String params = "";
            // deviceId joins three identifiers with commas, for example "ID,SERIAL,IMEI", as a
            // single query value.
            params += "deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
            params += "&deviceInfo=" + PhoneModel;
            params += "&osVersion=" + AndroidVersion;
            params += "&deviceToken=" + Utility.getSharedPrefStringData(Splash.this, "gcm_id");

            // When GPS is off, 0 is sent for both coordinates instead of whatever the tracker last
            // held.
            if (gps.isGPSEnabled) {
                params += "&latitude=" + gps.getLatitude();
                params += "&longitude=" + gps.getLongitude();
            } else {
                params += "&latitude=0";
                params += "&longitude=0";
            }

            // Only spaces are escaped, so a model such as "Pixel 3" is sent as "Pixel%203". Other
            // characters go into the URL as they are.
            params = params.replaceAll(" ", "%20");

            CheckDeviceDetails webservice = new CheckDeviceDetails();

            webservice.execute(params);
        }
        else{
            // This branch runs when the connection drops between onCreate and this call.
            session.storeVal("noloc","yes");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Splash.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    private void getGCMID(){
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            // Exceptions from the device and manifest checks are caught here, so a device without
            // push support still gets through the splash.
            GCMRegistrar.register(this,"YOUR_GCM_SENDER_ID");
        }catch (Exception e) { e.printStackTrace(); Log.e("Exception", "In Catch Block");}
    }
    /**
     * Sends the device report on a background thread, then on the main thread decides from the
     * reply whether to show an update dialog or continue to the location lookup.
     */
    private class CheckDeviceDetails extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader shown here is hidden at the end of onPostExecute, after every branch of
            // the parse.
            Utility.showEatzCustomLoader(Splash.this);
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d("webService", "HTTP Request Result: " + response);
            try {
                // A failed request returns the default {"result":"failed"}. It parses, but it has
                // no "response" key, so it falls through to callMapsLocationApi.
                JSONObject result = new JSONObject(response);
                JSONObject res = null;
                if(result.has("response")){
                    res = result.getJSONObject("response");
                }

                if (res != null && res.length() > 0) {
                    if (res.has("appUpdate")) {
                        int appUpdate = res.getInt("appUpdate");

                        // appUpdate 1 is an optional upgrade and 2 is a forced upgrade. Any other
                        // value, or a missing one, continues to the location lookup.
                        if(appUpdate == 1 || appUpdate == 2){
                            if(appUpdate == 1){
                                showCheckDeviceDialog(appUpdate,"We recommend that you upgrade to the latest version for a better experience");
                            }else{
                                showCheckDeviceDialog(appUpdate,"This version is no longer supported. Please upgrade to latest version immediately");
                            }

                        }else {
                            callMapsLocationApi();
                        }

                    } else {
                        callMapsLocationApi();
                    }
                }
                else{
                    callMapsLocationApi();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                callMapsLocationApi();
            }
            Utility.hideEatzCustomLoader(Splash.this);
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Builds the GET URL from an environment base chosen by the config_build_type index plus
         * the save_device_data path and the query string, then returns the body. On any exception
         * it returns the failure JSON.
         */
        public String postData(String data) {
            String response = "{\"result\":\"failed\"}";
            try {
                String[] url = getResources().getStringArray(R.array.url_authentication);

                String url_data = getString(R.string.save_device_data) + "?";

                url_data += data;

                Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + url_data);

                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");

                // The connect timeout is 120000 ms, which is two minutes.
                request.connectTimeout(120000);
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                // The exception is caught on the worker thread, so the dialog must be posted to
                // the UI thread. Only messages containing SocketTimeoutException show it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(e.getMessage().contains("SocketTimeoutException")){
                            Utility.showOKOnlyDialog(Splash.this,Constants.ConnectionTimeOut,"Information");
                        }
                    }
                });
            }

            return response;
        }
    }
    /*returns true when either location permission is not granted*/
    public boolean checkPermission()
    {

        // Both permissions are checked against the application context. The result is true if
        // either one is missing.
        int result= ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result1=ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return  result1!=PackageManager.PERMISSION_GRANTED||result!=PackageManager.PERMISSION_GRANTED;

    }
     /**
      * Request code used only by requestPermission. onRequestPermissionsResult handles only
      * LOCATION_PERMISSION_GROUP.
      */
     private final static int PERMISSION_REQUEST_CODE = 1;


    public void requestPermission()
    {

        // If the user has already refused once, a toast asks them to grant permission in settings
        // instead of raising the system prompt again.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION))
        {
            Toast.makeText(this,"GPS permission allows us to access location data. Please allow in App Settings for additional functionality.",Toast.LENGTH_LONG).show();


        }else{

         ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_CODE);
        }

    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case LOCATION_PERMISSION_GROUP:{
                // Only the first result is checked. setLocationPermission lists coarse location
                // first, so this is the coarse grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.printLog("Location Permission","onRequestPermissionsResult:Location permission granted");
                    // The tracker is rebuilt because the one made in onCreate was created before
                    // permission existed.
                    gps = new GPSTracker(this);
                    checkDeviceDetails();


                } else {
                    // permission denied: fall back to a default location
                    Utility.printLog("Location Permission","onRequestPermissionsResult:Location permission rejected");



                    // On denial, fixed coordinates and a place name stand in for the device
                    // location, and the backend report and geocoding are skipped.
                    session.storeVal("latitude", String.valueOf("17.445403"));
                    session.storeVal("longitude", String.valueOf("78.3681377"));
                    session.storeVal("locations", "Phase 2, HITEC City, Hyderabad");
                    Intent i = new Intent(Splash.this, HomeActivity.class);
                    startActivity(i);
                    finish();





                }
                break;
            }
        }
    }

    /**
     * The dialog is kept in a field so the delayed runnable and the click listeners can dismiss
     * it.
     */
    Dialog check_device_dialog;
    /**
     * The last update level shown (0 if none), read by onResume to finish or continue after the
     * user returns from the store.
     */
    private int mAppUpdate;
    /**
     * Sends the tracker's current coordinates as "lat,lng" with the mapid key. LinkedHashMap keeps
     * latlng before key in the query string.
     */
    private void callMapsLocationApi(){
        Map<String, String> params = new LinkedHashMap<>();
        params.put("latlng", String.valueOf(gps.getLatitude())+","+String.valueOf(gps.getLongitude()));
        params.put("key",getResources().getString(R.string.mapid));
        webService webservice = new webService();
        webservice.execute(params);
    }

    /**
     * Shows the upgrade dialog. For level 1 it also schedules an automatic continue after 10
     * seconds, and every dismiss path cancels that timer.
     */
    public void showCheckDeviceDialog(final int appUpdate,String updateMsg) {
        mAppUpdate = appUpdate;
        check_device_dialog = new Dialog(this);
        check_device_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        check_device_dialog.setContentView(R.layout.dialog_app_version_update);
        check_device_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
        Window window1 = check_device_dialog.getWindow();
        lp1.copyFrom(window1.getAttributes());

        lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window1.setAttributes(lp1);
        // Cancelling is allowed even for a forced update, because onCancel below finishes the
        // activity in that case.
        check_device_dialog.setCancelable(true);
        check_device_dialog.setCanceledOnTouchOutside(true);
        TextView update_msg = (TextView) check_device_dialog.findViewById(R.id.txt_update_message);
        ImageView img_close = (ImageView) check_device_dialog.findViewById(R.id.img_close);
        ImageView img_update = (ImageView) check_device_dialog.findViewById(R.id.img_update);
        update_msg.setText(updateMsg);
        Button btn_update_now = (Button) check_device_dialog.findViewById(R.id.btn_update_now);
        Button btn_cancel =(Button) check_device_dialog.findViewById(R.id.btn_cancel);
        Handler handler = null;
        // A forced update gets no timer, so finalHandler stays null and the removeCallbacks calls
        // below are skipped.
        if(appUpdate == 2){
            img_update.setBackgroundResource(R.drawable.upgrade_required_image);
        }else{
            img_update.setBackgroundResource(R.drawable.upgrade_available_image);
            handler = new Handler();
            // If the user does nothing, after 10000 ms the lookup starts and the dialog closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callMapsLocationApi();
                    check_device_dialog.dismiss();
                }
            },10000L);
        }
        // The captured copy lets the listeners cancel the pending auto-continue, so
        // callMapsLocationApi does not run a second time.
        final Handler finalHandler = handler;
        check_device_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Utility.printLog("TOuch outside the dialog ********************","TOuch outside the dialog ********************");
                if(appUpdate == 2){
                    finish();
                }else {
                    callMapsLocationApi();
                }
                if(finalHandler != null) {
                    finalHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        btn_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // Tries the store app's market: URI first. If no activity handles it, the web
                    // store page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                check_device_dialog.dismiss();
                if(finalHandler != null) {
                    finalHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appUpdate == 2){
                    finish();
                }else{
                    callMapsLocationApi();
                }
                check_device_dialog.dismiss();
                if(finalHandler != null) {
                    finalHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        check_device_dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from the store, a forced update (2) closes the app and an optional one
        // (1) continues to the location lookup.
        if(mAppUpdate == 2){
            finish();
        }else if(mAppUpdate == 1){
            callMapsLocationApi();
        }
        // Repeats the onCreate start sequence only after an offline launch, so a connection made
        // in the meantime resumes the flow.
        if(isNetWorkEnable) {
            if (session.haveNetworkConnection()) {
                if (Build.VERSION.SDK_INT > 22) {
                    if(checkLocationPermissionRuntime()) {
                        checkDeviceDetails();
                    }
                    else{
                        setLocationPermission();
                    }

                } else {
                    checkDeviceDetails();
                }
            } else {
                Utility.showCustomDialogNetworkCheck(Splash.this, session);
            }
        }
    }

    /**
     * Reverse-geocodes the stored coordinates, saves a short place name under "locations", and
     * always ends by opening HomeActivity.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d("webService", "HTTP Request Result: " + response);
            try {
                // A failed request returns an empty string. That throws JSONException, and the
                // catch below still opens HomeActivity.
                JSONObject result = new JSONObject(response);
                String res = null;
                if(result.has("status")){
                    res = result.getString("status");
                }

                // On status OK, only the first result's formatted_address is used. ZERO_RESULTS
                // and every other status skip the save.
                if (res != null && res.equals("OK")) {
                    JSONArray results = result.getJSONArray("results");
                    JSONObject resultObject = (JSONObject) results.get(0);
                    String formatted_address = resultObject.getString("formatted_address");
                    // The address is split on commas only, so the parts keep their leading spaces.
                    String[] loc = formatted_address.split(",");
                    Log.d("Location", "Loc:" + loc[0]);

                    // Five or more parts take the fourth from the end, for example "A, B, C, D, E"
                    // gives " B". Three or four parts join [1] and [2], and two parts join [0] and
                    // [1].
                    if (loc.length > 4) {
                        session.storeVal("locations", loc[loc.length - 4]);
                    } else if (loc.length > 2) {
                        session.storeVal("locations", loc[1] + ","+loc[2]);
                    } else if (loc.length > 1) {
                        session.storeVal("locations", loc[0] + ","+loc[1]);
                    } else if (loc.length > 0) {
                        session.storeVal("locations", loc[0]);
                    }
                    Intent i = new Intent(Splash.this, HomeActivity.class);
                    startActivity(i);
                    finish();

                } else if (res != null && res.equals("ZERO_RESULTS")) {
                    Intent i = new Intent(Splash.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(Splash.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Intent i = new Intent(Splash.this, HomeActivity.class);
                startActivity(i);
                finish();
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * The map is appended as query parameters with encoding turned off (the false argument).
         * The base URL is chosen by the config_build_type_google_map_api index.
         */
        public String postData(Map data) {
            String response = "";
            try {
                String[] url = getResources().getStringArray(R.array.url_authentication);

                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type_google_map_api)] + getString(R.string.google_map_api), data, false);

                request.connectTimeout(120000);
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(e.getMessage().contains("SocketTimeoutException")){
                            Utility.showOKOnlyDialog(Splash.this,Constants.ConnectionTimeOut,"Information");
                        }
                    }
                });
            }

            return response;
        }
    }
    /*Permissions*/
    @TargetApi(23)
    public void setLocationPermission() {
        // Asks for coarse and fine location together under code 100. The answer arrives in
        // onRequestPermissionsResult.
        if (!checkLocationPermissionRuntime()) {
            Utility.printLog("Location Permission","setLocationPermission:Location permission is going to set");
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100); }
    }
    /**
     * Uses the API 23 Activity.checkSelfPermission, so callers only reach it after the SDK_INT >
     * 22 check. It returns true only when both permissions are granted.
     */
    @TargetApi(23)
    public boolean checkLocationPermissionRuntime()
    {
        boolean flag=false;
        if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            flag=true;
        } else {
            Utility.printLog("Location Permission","checkLocationPermissionRuntime:Location permission not set yet");
            flag=false;
        }
        return flag;
    }
    /**
     * Builds a two-button dialog: "ok" just closes it, and "go to settings" closes it and opens
     * the app's system settings page.
     */
    public void alertDialogueForPermissions()
    {
        mAlertDialog=new AlertDialog.Builder(this).setTitle("Location Permission").setMessage("User have to enable the permissions for location to go ahead ").setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();


            }
        }).setNegativeButton("go to settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
                showInfoScreenOfNeyya();



            }
        }).create();
        mAlertDialog.show();


    }
    /**
     * Opens the system details page for this package, built from getPackageName. Coming back from
     * it runs onResume.
     */
    public  void showInfoScreenOfNeyya()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent,101);

    }
}
