/*
 * Receives GCM push messages and turns them into system notifications, and records the device's
 * registration id. The base service calls onRegistered, which stores the id in shared preferences
 * under "gcm_id". It calls onMessage, which reads the "message" and "largeIcon" extras and hands
 * them to generateNotification. That method downloads the optional image, builds an expandable
 * notification whose tap sends a broadcast to OnIntent, and posts it under a fixed id.
 */
package com.pelralin.eatz.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelralin.eatz.android.utility.Utility;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {
    Context con;
    String data;
    int errorCode;



    String notificationMessage = "";
    String title = "";
    int notificationId = 0;
    public String registrationId = "";
    private String mCustomerName;
    private String mMobileNumber;
    private String mModelName;
    private String mOrganizationName;
    private String mFeatureType;
    private String mCity;
    String mBookingDate;
    private String mImageUrl;


    /**
     * Passes the sender id to the base GCM service, which uses it when registering the device.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }


    Bitmap bm = null;

    String userprofileid = "";


    Context context;
    String newLeadJsonObjData;
    AsyncTask<Void, Void, Void> newuser;

    @Override
    protected void onMessage(Context context, Intent intent) {

        Log.e("onMessage","onMessage");
        try {

            // Kept in a field so the context from the latest message stays available to the rest
            // of the service.
            this.context = context;
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String mMessageType = extras.getString("from");
                    // Skip instance-ID token refresh messages
                    if (!"google.com/iid".equals(mMessageType)) {
                        data = intent.getExtras().getString("message");
                        mImageUrl = intent.getExtras().getString("largeIcon");
                        Log.e("GCMIntentService", "Data: " + data);
                        generateNotification(context,data,mImageUrl);

                    }


                }
            }
        } catch (Exception ex) {

            // Any failure while reading extras or building the notification is only logged, so a
            // bad message produces no notification and no crash.
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean onRecoverableError(Context context, String arg0) {
        Log.d("onRecoverableError", arg0);
        // Returning false tells the base service not to retry after this recoverable error.
        return false;
    }

    @Override
    protected void onError(Context context, String arg0) {
    }

    @Override
    protected void onRegistered(Context context, String registrationid) {

        registrationId = registrationid;

        Log.e("onRegistered","registered");

        // Stored under "gcm_id" so other parts of the app can read the id later through Utility.
        Utility.setSharedPrefStringData(this, "gcm_id", registrationid);

        con = context;

    }

    @Override
    protected void onUnregistered(Context context, String unregistrationid) {
        Log.d("onUnregistered", unregistrationid);
    }

    private void generateNotification(Context context, String message, String mImageUrl) {
        Bitmap remote_picture = null;

        try {
            Log.e("in generate", "generateNotification");
            Log.e(" mImageUrl","mImageUrl: "+mImageUrl);
            Log.e("Message: ",message);
        // This local title shadows the field, so the notification always shows the app name.
        String title = context.getString(R.string.app_name);

            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setSummaryText(message);

            try
            {
                // Fetches the image synchronously. If the download or URL parsing fails with an
                // IOException, remote_picture stays null and the text notification is still
                // posted.
                remote_picture = BitmapFactory.decodeStream((InputStream)new URL(mImageUrl).getContent());
            }
            catch (IOException e)
            {
                 e.printStackTrace();
            }

            notiStyle.bigPicture(remote_picture);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // BigTextStyle is the default expanded view, so long messages can be read in full when
            // no image is given.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);

            Intent onclick = new Intent(this, OnIntent.class);
        onclick.putExtra("notificationId", notificationId);
        onclick.putExtra("notificationMessage", message);
            onclick.putExtra("title", title);
            onclick.putExtra("bookingDate",mBookingDate);
            onclick.putExtra("organizationName",mOrganizationName);
            onclick.putExtra("mobileNumber",mMobileNumber);
            onclick.putExtra("modelName",mModelName);
            onclick.putExtra("customerName",mCustomerName);
            onclick.putExtra("city", mCity);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast and replaces
            // its extras, so a tap always carries the latest message's data.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, onclick, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);

        // The picture style replaces the text style only when an image URL was sent. Both null and
        // "" keep the text style.
        if (mImageUrl != null && mImageUrl.length() > 0)
        {
            mBuilder.setStyle(notiStyle).build();
        }
        else
        {
           mBuilder.build();
        }

        // The id is fixed at 100, so each new message replaces the notification still on screen
        // instead of adding another.
        notificationManager.notify(100, mBuilder.build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * From Lollipop (API 21) onward the silhouette drawable is used, and older versions get the
     * launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_silhouette : R.drawable.ic_launcher;
    }

}
