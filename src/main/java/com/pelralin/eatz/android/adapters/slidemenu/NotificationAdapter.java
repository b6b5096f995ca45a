/*
 * Shows notifications as RecyclerView rows, each with its message, a formatted time, an optional
 * image and a delete control. Tapping delete stores the row's current adapter position in a shared
 * field and asks for confirmation. On Yes, DeleteNotificationsApi sends a GET request with a query
 * string built from session and device identifiers. If the server's element field is "success",
 * the item at the stored position is removed from the list, and in either case the server's
 * message is shown.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.classes.NotificationModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.FeedViewHolder> {

	/**
	 * Holds the caller's list reference, so a successful delete also removes the item from the
	 * caller's list.
	 */
	private List<NotificationModel> notificationListList;
	private Context context;
	private SessionManager session;
	/**
	 * Set when delete is tapped and read in onPostExecute; a second tap before the first reply
	 * arrives replaces it.
	 */
	private int mDeletePosition;

	public NotificationAdapter(ArrayList<NotificationModel> notificationList,
			Context context) {
		this.notificationListList = notificationList; // assigning the list
		// The session provides the user id and IMEI sent with delete requests.
		session = new SessionManager(context);

		try {
			this.context = context;

		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}

	}

	public int getItemCount() {
		// The row count follows the backing list, so removals shrink the list at once.
		return this.notificationListList.size();
	}

	public void onBindViewHolder(final FeedViewHolder feedViewHolder,
			final int position) {

		final NotificationModel notificationModel = notificationListList
				.get(position);

		// The typeface is loaded from assets on every bind and applied to both text views. This
		// replaces the fonts set in the FeedViewHolder constructor.
		String fontName = "fonts/PATRICKHAND_REGULAR.TTF";

		// Convert to Typeface variable
		Typeface head = Typeface.createFromAsset(context.getAssets(), fontName);

		feedViewHolder.notificationMsg.setText(notificationModel.notificationMsg);
		feedViewHolder.notificationMsg.setTextColor(context.getResources().getColor(R.color.black));
		feedViewHolder.notificationMsg.setTypeface(head);

		// Utility.getDateFormatForNotification turns the raw time value into the display string.
		feedViewHolder.notificationTime.setText(Utility
                .getDateFormatForNotification(notificationModel.notificationTime));
		feedViewHolder.notificationTime.setTextColor(context.getResources()
				.getColor(R.color.gray));
		feedViewHolder.notificationTime.setTypeface(head);

		feedViewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAdapterPosition is read at click time, so it reflects removals made after
				// this row was bound.
				mDeletePosition = feedViewHolder.getAdapterPosition();
				showDeleteAlertDialog(notificationModel);

			}
		});

		// The image is shown only when the path is non-null, non-empty and not the literal text
		// "null" in any letter case. The path is added to a fixed host prefix before loading.
		if (notificationModel.notificationImg != null
				&& notificationModel.notificationImg.length() > 0
				&& !notificationModel.notificationImg.equalsIgnoreCase("null")) {

			Utility.loadImagewithPicassoLibrary(context, "https://www.dining.example"
					+ notificationModel.notificationImg,
					feedViewHolder.imgNotification);
			feedViewHolder.imgNotification.setVisibility(View.VISIBLE);
		} else {
			feedViewHolder.imgNotification.setVisibility(View.GONE);
		}

	}
	public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {

		Fresco.initialize(viewGroup.getContext());

		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.row_notification, viewGroup, false);

		return new FeedViewHolder(itemView);
	}
	
	
	
	/**
	 * Finds the row views once per holder. The fonts set here for the message and time are
	 * replaced on each bind.
	 */
	class FeedViewHolder extends RecyclerView.ViewHolder {

		protected TextView notificationMsg;
		private final TextView notificationTime;
		protected ImageView imgNotification;
		protected TextView delete;

		public FeedViewHolder(View v) {

			super(v);

			notificationMsg = (TextView) v
					.findViewById(R.id.notification_msg);
			notificationTime = (TextView) v
					.findViewById(R.id.notification_time);
			imgNotification = (ImageView) v.findViewById(R.id.img_notification);
            delete = (TextView) v.findViewById(R.id.delete_notification);
			
			Utility.setTypefaceToTextView(context, notificationTime,
					Constants.FONT_PROXIMANOVA_BOLD);
			Utility.setTypefaceToTextView(context, notificationMsg,
					Constants.FONT_PROXIMANOVA_REGULAR);
			

		}

	}

	/**
	 * The dialog cannot be closed with the back key, so one of its two buttons must be chosen.
	 */
	private void showDeleteAlertDialog(final NotificationModel notificationModel) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        // set title
        alertDialogBuilder.setTitle("Do you want to remove the notification ?");

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The values are joined as raw text. For example, user 12 and notification
                        // 7 give
                        // "userId=12&deviceId=<Build.ID>,<Build.SERIAL>,<imei>&notificationId=7".
                        String params = "";
                        params = params + "userId=" + session.getStrVal("userid") + "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
                        params = params + "&notificationId=" + notificationModel.notificationId;

                        // A new task is created for each confirmation because an AsyncTask
                        // instance runs only once.
                        new DeleteNotificationsApi().execute(params);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

	}


	/**
	 * Runs postData on a background thread with the first string parameter and then parses the
	 * reply on the UI thread.
	 */
	private class DeleteNotificationsApi extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {

            String postString = arg0[0];
            return postData(postString);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(context);

        }

        @Override
        protected void onPostExecute(String result) {

            // The loader is hidden before parsing, so it is hidden even when the reply cannot be
            // parsed.
            Utility.hideEatzCustomLoader(context);
            Log.d("webService", "HTTP Request Result: " + result);

            try {

                // The reply is expected to look like
                // {"arrResponse":{"element":"success","message":...}}. postData's default reply
                // has no arrResponse, so a failed request shows nothing.
                JSONObject jsopnObj = new JSONObject(result);

                JSONObject tmpJsonObj = null;

                if (jsopnObj.has("arrResponse")) {
                    tmpJsonObj = jsopnObj
                            .getJSONObject("arrResponse");
                }

                if (tmpJsonObj != null && tmpJsonObj.length() > 0) {
                    if (tmpJsonObj.has("element")) {

                        String resMsg;
                        if (tmpJsonObj.getString("element")
                                .equalsIgnoreCase("success")) {

                            resMsg = tmpJsonObj.getString("message");

                            // After the removal, notifyItemRemoved animates the row out and
                            // notifyItemRangeChanged rebinds the rows from that index on, since
                            // their positions have shifted.
                            notificationListList.remove(mDeletePosition);
                            notifyItemRemoved(mDeletePosition);
                            notifyItemRangeChanged(mDeletePosition, notificationListList.size());


                        } else {

                            resMsg = tmpJsonObj.getString("message");

                        }

                        Utility.showOKOnlyDialog(context,resMsg,"Alert");

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the URL from the base chosen out of the url_authentication array by the
         * config_build_type index, then the delete_notifications path, "?" and the query string.
         * It returns the server's body, or the default failure JSON if any exception occurs.
         */
        public String postData(String data) {

            // The default reply is valid JSON, so onPostExecute can still parse it when the
            // request fails.
            String response = "{\"result\":\"failed\"}";

            try {
                String[] url = context.getResources()
                        .getStringArray(
                                R.array.url_authentication);
                String url_data = context.getString(R.string.delete_notifications) + "?";
                url_data = url_data + data;
                Log.e("Data URL",
                        url[context.getResources().getInteger(
                                R.integer.config_build_type)]
                                + url_data);
                HttpRequest request = HttpRequest
                        .get(url[context.getResources().getInteger(
                                R.integer.config_build_type)]
                                + url_data)
                        .header(
                                "X-EATZ-ACCESS-KEY",
                                "YOUR_ACCESS_KEY")
                        .header("APP_TYPE",
                                "ANDAPP")
                        .header("APP_VERSION",
                                "2.0.8");
                // body() performs the request and reads the whole response as a String.
                response = request.body();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return response;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

    }

}
