/*
 * Binds a list of favourite-venue models into RecyclerView rows and handles three row actions:
 * opening a venue's detail screen, showing a weekly-timings dialog, and removing a favourite.
 * Removal passes through a confirmation dialog. When the session reports a network connection,
 * that dialog starts an AsyncTask that calls the favourites endpoint with actionType "remove". The
 * close-icon handler stores the tapped position and venue id in adapter fields before the dialog
 * opens, and the task's onPostExecute reads that position back to delete the row from the shared
 * list, refresh the adapter and toggle the empty-state image. The constructor stores the caller's
 * list reference without copying it, so removals here change the caller's list too.
 */
package com.pelralin.eatz.android.adapters.slidemenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.MyFavouritesModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavouriesAdapter extends RecyclerView.Adapter<MyFavouriesAdapter.MyFavouriesViewHolder> {
    /**
     * Used as the log tag for the request URL and response lines written by the removal task.
     */
    private String TAG = MyFavouriesAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Backing list for getItemCount and onBindViewHolder; the removal task deletes from it in
     * place by index.
     */
    private ArrayList<MyFavouritesModel> mMyFavouritesArrayList;
    private MaterialDialog mProgressMaterialDialog;

    /**
     * Venue id of the row whose close icon was tapped most recently; set in the click handler and
     * sent as the venueId query parameter by RemoveFavouritesAsyncTask.
     */
    private String str_venue_id;
    /**
     * Index of that same row, read in onPostExecute to remove it from the backing list; it holds
     * only the latest tap.
     */
    private int mSelectedPosition;
    private SessionManager mSessionManager;
    /**
     * Empty-state image belonging to the hosting screen; shown after a removal leaves the list
     * empty, hidden after any other successful removal.
     */
    private ImageView mImagNoFavourites;

    /**
     * Keeps references to the caller's list and empty-state image, takes the layout inflater from
     * the context, and creates the session manager used for network checks, stored values and
     * request parameters.
     */
    public MyFavouriesAdapter(Context context,
                              ArrayList<MyFavouritesModel> mMyFavouritesArrayList,
                              ImageView mImgNoFavourites) {
        this.mContext = context;
        this.mMyFavouritesArrayList = mMyFavouritesArrayList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once per adapter with an indeterminate progress indicator, and made non-cancelable
        // by both back press and outside touch.
        mProgressMaterialDialog = new MaterialDialog.Builder(mContext)
                .content(mContext.getResources().getString(R.string.please_wait_loading)).progress(true, 0).build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);
        mSessionManager = new SessionManager(mContext);
        mImagNoFavourites = mImgNoFavourites;
    }

    @Override
    public int getItemCount() {
        // The row count follows the backing list directly, so any change to the list needs a
        // notify call before the RecyclerView sees it.
        return mMyFavouritesArrayList.size();
    }


    @Override
    public MyFavouriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself while the
        // parent still supplies the layout params.
        View myFavouritesView = mLayoutInflater.inflate(R.layout.item_my_favourites_recycler_view, parent, false);
        MyFavouriesViewHolder holder = new MyFavouriesViewHolder(myFavouritesView);
        return holder;
    }


    @Override
    public void onBindViewHolder(MyFavouriesViewHolder holder, final int position) {
        // The position and model are final so the click listeners below can capture them; each
        // rebind creates new listeners with the current position.
        final MyFavouritesModel model = mMyFavouritesArrayList.get(position);

        String str_restaurant_name = model.getRestaurantName();
        // Names longer than 18 characters are cut to their first 18 characters plus "...", so a
        // 25-character name is shown as 21 characters on a single line; shorter names are set
        // unchanged.
        if (str_restaurant_name.length() > 18) {
            str_restaurant_name = str_restaurant_name.substring(0, 18).concat("...");
            holder.txtRestaurantName.setText(str_restaurant_name);

            holder.txtRestaurantName.setSingleLine(true);
        } else {
            holder.txtRestaurantName.setText(model.getRestaurantName());
        }


        holder.txtRestaurantArea.setText(model.getRestaurantArea());
        holder.txtRestaurantDetails.setText(model.getRestaurantDetails());
        // An empty rating string shows "0" instead of a blank rating.
        if (model.getRating().length() > 0) {
            holder.txtRating.setText(model.getRating());
        } else {
            holder.txtRating.setText("0");
        }

        // The cost gets an " (approx)" suffix, e.g. "500" is shown as "500 (approx)".
        holder.txtCost.setText(model.getCost() + " (approx)");

        holder.txtRestaurantNumber.setText(model.getReataurantNumber());

        // A null or empty today-time falls back to the fixed text "Today Sun"; otherwise a value
        // such as "10 AM - 11 PM" is shown as "Today 10 AM - 11 PM".
        if ((model.getVenueTodayTime() != null) && (model.getVenueTodayTime().length() > 0)) {
            holder.txtTimings.setText("Today " + model.getVenueTodayTime());
        } else {
            holder.txtTimings.setText("Today Sun");
        }

        // The close icon records this row's position and venue id in the adapter fields, then asks
        // for confirmation; the removal task reads those fields later rather than receiving them
        // as arguments.
        holder.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedPosition = position;
                str_venue_id = model.getVenueId();
                showRemoveFavouritesAlertDialog();
            }
        });


        //Click name and continue that click to restaurant more info
        holder.txtRestaurantName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link alias is stored in the session under "view_restaurant_alias" and also
                // passed to Moreinfo as the "linkAlias" extra.
                mSessionManager.storeVal("view_restaurant_alias", model.getVenueLinkaliasName());
                Utility.showLogMessage(mContext, "Favourites Venuid", model.getVenueLinkaliasName());
                Intent moreInfoDetailsIntent = new Intent(mContext, Moreinfo.class);
                moreInfoDetailsIntent.putExtra("linkAlias", model.getVenueLinkaliasName());
                mContext.startActivity(moreInfoDetailsIntent);
            }
        });

        // Each tap on More builds a fresh dialog and fills it from the model's venueTimingsMore
        // JSON string, or from bare day names when that string is absent.
        holder.txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog venueWorkTimingsDialog = new Dialog(mContext);
                venueWorkTimingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                venueWorkTimingsDialog.setCancelable(true);
                venueWorkTimingsDialog.setCanceledOnTouchOutside(true);
                venueWorkTimingsDialog.setContentView(R.layout.dialog_venue_timings);

                // Copies the window's current attributes and overrides only width and height, so
                // the dialog spans the screen width while its height wraps its rows.
                WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
                Window window1 = venueWorkTimingsDialog.getWindow();
                lp1.copyFrom(window1.getAttributes());
                lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window1.setAttributes(lp1);

                TextView txtTitle = (TextView) venueWorkTimingsDialog.findViewById(R.id.txt_title);
                TextView txtOk = (TextView) venueWorkTimingsDialog.findViewById(R.id.txt_ok);
                LinearLayout llWorkTimings = (LinearLayout) venueWorkTimingsDialog.findViewById(R.id.ll_child_venue_work_timings);

                Utility.setTypefaceToTextView(mContext, txtTitle, Constants.FONT_PROXIMANOVA_REGULAR);
                Utility.setTypefaceToTextView(mContext, txtOk, Constants.FONT_PATRICKHAND_REGULAR);

                // Within this handler, daysArray is used only by the fallback branch, which lists
                // day names without times.
                String[] daysArray = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};

                HashMap<Integer, String> workDaysHashMap = new HashMap<>();
                List<String> workDayList = new ArrayList<>();

                workDayList.add("Sun");
                workDayList.add("Mon");
                workDayList.add("Tue");
                workDayList.add("Wed");
                workDayList.add("Thu");
                workDayList.add("Fri");
                workDayList.add("Sat");

                // Maps the JSON workday index to a short day label, from 0 = Sun through 6 = Sat.
                workDaysHashMap.put(0, "Sun");
                workDaysHashMap.put(1, "Mon");
                workDaysHashMap.put(2, "Tue");
                workDaysHashMap.put(3, "Wed");
                workDaysHashMap.put(4, "Thu");
                workDaysHashMap.put(5, "Fri");
                workDaysHashMap.put(6, "Sat");

                // A length above 2 is taken to mean a non-empty JSON array, because "[]" has
                // exactly 2 characters; null or shorter values take the fallback branch.
                if (model.getVenueTimingsMore() != null && model.getVenueTimingsMore().length() > 2) {
                    llWorkTimings.removeAllViews();

                    try {
                        JSONArray timingsJsonArray = new JSONArray(model.getVenueTimingsMore());
                        if (timingsJsonArray != null && timingsJsonArray.length() > 0) {
                            // Holds the day label of the last row written, so that only
                            // consecutive entries with the same workday are grouped; the same day
                            // appearing again after another day gets its name repeated.
                            String workDayRepeat = "";
                            for (int i = 0; i < timingsJsonArray.length(); i++) {
                                JSONObject timingJsonObject = timingsJsonArray.optJSONObject(i);
                                JSONObject venueWorkDayJsonObject = timingJsonObject.optJSONObject("venue_workday");

                                // Entries whose venue_workday object has no workday key are
                                // skipped without adding a row.
                                if (venueWorkDayJsonObject.has("workday")) {
                                    int workDay = venueWorkDayJsonObject.optInt("workday");
                                    Utility.showLogMessage(mContext, "Workday", workDay + "");
                                    View childItemView = mLayoutInflater.inflate(R.layout.item_child_work_timings, null);
                                    TextView txtChildTiming = (TextView) childItemView.findViewById(R.id.txt_child_timing);
                                    Utility.setTypefaceToTextView(mContext, txtChildTiming, Constants.FONT_PROXIMANOVA_REGULAR);

                                    String fullTime;


                                    // Further slots of the same day are indented instead of repeating the day name
                                    if (workDayRepeat != null && workDayRepeat.equalsIgnoreCase(workDaysHashMap.get(workDay))) {
                                        fullTime = "        " + Utility.getTimeForActivityFormat(timingJsonObject.optString("start_time")) + " - " + Utility.getTimeForActivityFormat(timingJsonObject.optString("end_time") + "/n");

                                    } else {
                                        workDayRepeat = workDaysHashMap.get(workDay);
                                        fullTime = workDaysHashMap.get(workDay) + " " + Utility.getTimeForActivityFormat(timingJsonObject.optString("start_time")) + " - " + Utility.getTimeForActivityFormat(timingJsonObject.optString("end_time") + "/n");

                                    }

                                    txtChildTiming.setText(fullTime);
                                    llWorkTimings.addView(childItemView);
                                }
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Fallback: one row per entry of daysArray, with the day name only.
                    llWorkTimings.removeAllViews();
                    for (int i = 0; i < daysArray.length; i++) {
                        View childItemView = mLayoutInflater.inflate(R.layout.item_child_work_timings, null);
                        TextView txtChildTiming = (TextView) childItemView.findViewById(R.id.txt_child_timing);
                        Utility.setTypefaceToTextView(mContext, txtChildTiming, Constants.FONT_PROXIMANOVA_REGULAR);
                        txtChildTiming.setText(daysArray[i]);
                        llWorkTimings.addView(childItemView);
                    }
                }

                // OK only dismisses; back press and outside touch also close the dialog because
                // both were enabled above.
                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        venueWorkTimingsDialog.dismiss();
                    }
                });

                venueWorkTimingsDialog.show();
            }
        });


    }


    /**
     * Builds the same full-width timings dialog from a raw timings JSON string, but it labels each
     * entry by its array index through daysArray rather than by a workday field, so entry 0 is
     * Sun, entry 1 is Mon, and so on.
     */
    private void showMoreTimingsDialog(String venueTimingsMore, MyFavouriesViewHolder holder) {

        final Dialog venueWorkTimingsDialog = new Dialog(mContext);
        venueWorkTimingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        venueWorkTimingsDialog.setCancelable(true);
        venueWorkTimingsDialog.setCanceledOnTouchOutside(true);
        venueWorkTimingsDialog.setContentView(R.layout.dialog_venue_timings);

        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
        Window window1 = venueWorkTimingsDialog.getWindow();
        lp1.copyFrom(window1.getAttributes());
        lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window1.setAttributes(lp1);

        TextView txtTitle = (TextView) venueWorkTimingsDialog.findViewById(R.id.txt_title);
        TextView txtOk = (TextView) venueWorkTimingsDialog.findViewById(R.id.txt_ok);
        LinearLayout llWorkTimings = (LinearLayout) venueWorkTimingsDialog.findViewById(R.id.ll_child_venue_work_timings);

        Utility.setTypefaceToTextView(mContext, txtTitle, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(mContext, txtOk, Constants.FONT_PATRICKHAND_REGULAR);


        String[] daysArray = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};

        // Same "[]" length test as the row handler; when it fails, no rows are added here and the
        // timings layout is left as inflated.
        if (venueTimingsMore != null && venueTimingsMore.length() > 2) {
            llWorkTimings.removeAllViews();

            try {
                JSONArray timingsJsonArray = new JSONArray(venueTimingsMore);
                if (timingsJsonArray != null && timingsJsonArray.length() > 0) {
                    for (int i = 0; i < timingsJsonArray.length(); i++) {
                        JSONObject timingJsonObject = timingsJsonArray.optJSONObject(i);
                        View childItemView = mLayoutInflater.inflate(R.layout.item_child_work_timings, null);
                        TextView txtChildTiming = (TextView) childItemView.findViewById(R.id.txt_child_timing);
                        Utility.setTypefaceToTextView(mContext, txtChildTiming, Constants.FONT_PROXIMANOVA_REGULAR);
                        txtChildTiming.setText(daysArray[i] + " " + Utility.getTimeForActivityFormat(timingJsonObject.optString("start_time")) + "-" + Utility.getTimeForActivityFormat(timingJsonObject.optString("end_time") + "/n"));
                        llWorkTimings.addView(childItemView);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                venueWorkTimingsDialog.dismiss();
            }
        });

        venueWorkTimingsDialog.show();
    }


    /**
     * "No" only dismisses. "Yes" checks connectivity through the session first: when offline,
     * Utility's network dialog is shown and nothing is removed; otherwise the removal task starts
     * with the venue id and position already stored.
     */
    private void showRemoveFavouritesAlertDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(mContext).title("Alert").content(Utility.getResourcesString(mContext, R.string.remove_favourites_alert)).negativeText("No").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).positiveText("Yes").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                if (mSessionManager.haveNetworkConnection()) {
                    RemoveFavouritesAsyncTask removeFavouritesAsyncTask = new RemoveFavouritesAsyncTask();
                    removeFavouritesAsyncTask.execute();
                } else {
                    Utility.showCustomDialogNetworkCheck(mContext, mSessionManager);
                }
            }
        }).contentColor(mContext.getResources().getColor(R.color.black)).build();

        dialog.show();
    }

    /**
     * Runs the remove request off the main thread. onPreExecute and onPostExecute run on the UI
     * thread and bracket the request with Utility's loader, which is hidden whether the removal
     * succeeded or not.
     */
    class RemoveFavouritesAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so a request that throws returns "" and onPostExecute skips parsing.
            String response = "";
            // The builder only encodes the four query parameters; its string form is appended to
            // the endpoint base URL.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSessionManager.getImei());
            builder.appendQueryParameter("userId", mSessionManager.getStrVal("userid"));
            builder.appendQueryParameter("venueId", str_venue_id);
            builder.appendQueryParameter("actionType", "remove");

            String url = APIConstants.setManageUserFavouritesURL() + builder.build().toString();

            try {
                // Sends the access-key, app-type and app-version headers; the connect timeout is
                // 120000 ms, i.e. two minutes, and body() reads the whole reply as a string.
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The URL and raw response are logged after the call, whether or not the request
            // failed.
            Utility.showLogMessage(mContext, TAG, "Request url " + url);
            Utility.showLogMessage(mContext, TAG, "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Success requires the top-level reply to hold an arrResponse object whose message
            // equals "success", ignoring case; any other reply leaves the list unchanged.
            if (result != null && result.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result).optJSONObject("arrResponse");
                    if (jsonObject.has("message") && jsonObject.optString("message").equalsIgnoreCase("success")) {
                        // Removes by the stored index and refreshes every row; the rebind gives
                        // the remaining rows listeners that capture their new positions.
                        mMyFavouritesArrayList.remove(mSelectedPosition);
                        MyFavouriesAdapter.this.notifyDataSetChanged();
                        // For example, removing the only favourite leaves the size at 0 and shows
                        // the empty-state image.
                        if (mMyFavouritesArrayList != null && mMyFavouritesArrayList.size() == 0) {
                            mImagNoFavourites.setVisibility(View.VISIBLE);
                        } else {
                            mImagNoFavourites.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Utility.hideEatzCustomLoader(mContext);
        }
    }

    /**
     * Looks up the row's views once per holder and applies their fonts; onBindViewHolder then only
     * sets text and listeners.
     */
    public class MyFavouriesViewHolder extends RecyclerView.ViewHolder {

        private TextView txtRestaurantName, txtRestaurantArea, txtRestaurantDetails, txtRating, txtCost, txtTimings, txtHappyHours, txtSundayBranch, txtFastlane, txtCodePercentage, txtCode, txtRestaurantNumber, txtMore;
        private ImageView imgClose;

        public MyFavouriesViewHolder(View itemView) {
            super(itemView);

            txtRestaurantName = (TextView) itemView.findViewById(R.id.txt_restaurant_name);
            txtRestaurantArea = (TextView) itemView.findViewById(R.id.txt_area);
            txtRestaurantDetails = (TextView) itemView.findViewById(R.id.txt_restaurant_details);

            txtRating = (TextView) itemView.findViewById(R.id.txt_rating);
            txtCost = (TextView) itemView.findViewById(R.id.txt_cost);

            txtTimings = (TextView) itemView.findViewById(R.id.txt_timings);
            txtHappyHours = (TextView) itemView.findViewById(R.id.txt_happy_hours);
            txtSundayBranch = (TextView) itemView.findViewById(R.id.txt_sunday_branch);
            txtFastlane = (TextView) itemView.findViewById(R.id.txt_fastlane);
            txtCodePercentage = (TextView) itemView.findViewById(R.id.txt_offer_percentage);
            txtCode = (TextView) itemView.findViewById(R.id.txt_code);
            txtRestaurantNumber = (TextView) itemView.findViewById(R.id.txt_restaurant_phone_number);
            txtMore = (TextView) itemView.findViewById(R.id.txt_more);

            imgClose = (ImageView) itemView.findViewById(R.id.img_close);

            // The restaurant name uses the Proxima Nova regular font constant; every other text
            // view here uses Patrick Hand regular.
            Utility.setTypefaceToTextView(mContext, txtRestaurantName, Constants.FONT_PROXIMANOVA_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantArea, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantDetails, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRating, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtCost, Constants.FONT_PATRICKHAND_REGULAR);

            Utility.setTypefaceToTextView(mContext, txtTimings, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtHappyHours, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtSundayBranch, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtFastlane, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtCodePercentage, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtRestaurantNumber, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtCode, Constants.FONT_PATRICKHAND_REGULAR);
            Utility.setTypefaceToTextView(mContext, txtMore, Constants.FONT_PATRICKHAND_REGULAR);

        }
    }
}
