/*
 * Runs the screen for booking a table at one venue. On creation it fetches the venue's details
 * over HTTP, builds one tab per shift of the current weekday, and fills each tab with a grid of
 * tappable time slots; the user then picks party size, date and slot and sends the booking as a
 * GET query. The activity, the static PageFragment and the static slotView share state through
 * static fields: the session manager, the parallel shift lists, the start/end range, the selected
 * date, the shift id and the slot points. SessionManager holds the user's choices (seats,
 * booking_date, slot_selected). Picking a date rebuilds the tabs from the day-wise shift table
 * that the venue-details task stored earlier. Separate tasks add or remove the venue from
 * favourites and flip the menu icon.
 */
package com.pelralin.eatz.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.custom.views.GifWebView;
import com.pelralin.eatz.android.adapters.Descriptionadapter;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the booking form. It also handles clicks on the back image that onCreate registers
 * with it.
 */
public class BookaTable extends AppCompatActivity implements View.OnClickListener {
    private final static Integer CALL = 111;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Descriptionadapter conadapter, conadaspter;
    /**
     * Labels for the party-size list. The list position, not the label text, decides the seat
     * count stored in showdialog.
     */
    List<String> party_size_array;
    /**
     * Static so that the static DatePickerFragment and slotView can read and write the same
     * preferences as the activity. It is reassigned in each onCreate.
     */
    private static SessionManager session;
    private MaterialDialog progress;
    private DatePickerDialog choose_date;
    private Calendar c;
    private int mYear, mMonth, mDay;
    private TextView booking_date, mDealsMessage;
    private EditText special;
    private TextView restaurant_name, party_size, book_table;
    private MaterialDialog dialog;
    private MaterialDialog dialogForMobileValidation;
    private MaterialDialog choose_party;
    private MaterialDialog choose_session;
    private ScrollView scr;
    private TextView man;
    /**
     * Points value of the slot tapped last, copied from the slot JSON in slotView and sent as the
     * points parameter by placeOrder.
     */
    private static String mStrpoints;
    /**
     * Shift key sent as bookingSession. Set from the first shift after loading, from the server's
     * selectedShift when it matches, and by whichever PageFragment becomes visible.
     */
    private static String mSessionShiftId;
    /**
     * 1 when the venue is a favourite and 0 when not. It decides whether tapping the favourite
     * control adds, or asks to remove.
     */
    private int favouritesCount = 0;
    private MenuItem mFavouriteMenuItem;

    private String mDefaultSessionId;
    /**
     * Time ranges of the current day's shifts, index-aligned with sessionTypeKeyList. Each entry
     * is split on "-" into start and end times.
     */
    private static List<String> session_array = new ArrayList<String>();
    /**
     * Shift names for the current day. They serve as tab titles, and their count is the pager page
     * count.
     */
    private static List<String> sessionTypeKeyList = new ArrayList<String>();
    /**
     * Start and end of the shift on screen, passed with mSelectedDate to
     * Utility.CaliculateNewBookingTimeSlots to produce the slot JSON.
     */
    private static String mBTStartTime = null;
    private static String mBTEndTime = null;
    /**
     * Date whose slots are shown. Set to today as yyyy-MM-dd after loading, and to an unpadded
     * year-month-day string by the date picker.
     */
    private static String mSelectedDate;
    private List<String> mSessionTypeList = new ArrayList<String>();

    private LinearLayout mLlDateAndPersons;
    private ImageView mParent_layout_no_image;
    private ArrayList<String> mPhoneArrayList;
    private Dialog mDialog1;
    private GifWebView mGifWebView1;
    private String mLatitude;
    private String mLongitude;
    private String mRestPhoneNo;
    private Context mContext;
    private ImageView mImgBack;
    private String mLinkAlias;

    private boolean mIsFirstTime = true;
    private SimpleDateFormat sdf;
    private String strDate;
    private SimpleDateFormat simpledateformat_api_format = new SimpleDateFormat("yyyy-mm-dd");
    /**
     * Day-wise shift table from the venue response, keyed by the weekday string from
     * Utility.getDayOfWeekFromDate. Each value maps shift names to time ranges.
     */
    private JSONObject venueDayWiseShiftTypesJsonObject = null;
    /**
     * Shift name the server marks as selected. When the loops meet a key equal to it, ignoring
     * case, that key becomes mSessionShiftId.
     */
    String selectedShift = "";

    /**
     * App indexing client, built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    /**
     * Wires up the whole form. The session manager must exist before setUi, because setUi checks
     * connectivity through it and starts the venue fetch that fills the toolbar name, the deals
     * text and the tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booka_table_new);
        mContext = this;

        // Created before setUi and before the stale-choice removals below, since both go through
        // this static instance.
        session = new SessionManager(this);

        setUi();

        // Today's calendar fields are kept in fields. The date pickers below read fresh Calendar
        // instances of their own.
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The restaurant name view lives in this inflated toolbar layout. GetVenueDetailsAsyncTask
        // sets its text, and the directions intent uses it as the map label.
        View toolbar_view = View.inflate(this, R.layout.action_title_restaurant, null);
        restaurant_name = (TextView) toolbar_view.findViewById(R.id.txt_reataurant_name);

        toolbar.addView(toolbar_view);

        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);

        getSupportActionBar().setTitle("");

        Typeface head = Typeface.createFromAsset(this.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");

        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // Keeps one page on each side of the visible one alive, so neighbouring shift tabs have
        // already built their slot views when swiped to.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) findViewById(R.id.id_tabs);

        //Removing values from previous selections
        session.removeVal("slot_selected");
        // Clears the seats, session, exact slot and date keys from a previous booking, so only the
        // defaults stored further down apply.
        session.removeVal("seats");
        session.removeVal("booking_session");
        session.removeVal("exact_slot");
        session.removeVal("booking_date");

        scr = (ScrollView) findViewById(R.id.scr);

        mDealsMessage = (TextView) findViewById(R.id.deals);
        // Long deal messages end in an ellipsis instead of wrapping.
        mDealsMessage.setEllipsize(TextUtils.TruncateAt.END);
        mDealsMessage.setTypeface(head);
        special = (EditText) findViewById(R.id.special);
        special.setTextColor(Utility.getResourceInteger(this, R.color.black));

        // Progress dialog whose title placeOrder later changes to the booking message.
        progress = new MaterialDialog.Builder(this).title("Finding restaurant details").content("...")
                .progress(true, 0).build();
        // Shared alert. shw, the order result handler and DatePickerFragment reuse this one
        // instance, changing its title and content each time.
        dialog = new MaterialDialog.Builder(this).title("alert").content("...").positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).contentColor(getResources().getColor(R.color.black))
                .build();


        // Dialog that asks for a phone number when the session holds no usable mobile. The Book
        // button opens it.
        dialogForMobileValidation = new MaterialDialog.Builder(this)
                .title("Enter Your Phone Number").customView(R.layout.dialog_user_form, false)
                .build();

        // Hides the hint while the field has focus and puts it back when focus leaves.
        special.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    special.setHint("");
                } else {
                    special.setHint("Special instructions (if any)  --->");
                }
            }
        });

        // These views come from the custom layout passed to the validation dialog, so they are
        // looked up on the dialog, not on the activity.
        final EditText user_mobile = (EditText) dialogForMobileValidation.findViewById(R.id.user_mobile);
        man = (TextView) dialogForMobileValidation.findViewById(R.id.man);
        user_mobile.setTextColor(this.getResources().getColor(R.color.black));
        Button save_user = (Button) dialogForMobileValidation.findViewById(R.id.save_details);
        save_user.setTextColor(getResources().getColor(R.color.white));
        man.setTextColor(this.getResources().getColor(R.color.title_red));

        save_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a value of exactly ten characters is saved and closes the dialog. For
                // example, "12345" is length 5, so the red mandatory label is shown and the dialog
                // stays open.
                if (user_mobile.getText().toString().length() == 10) {
                    session.storeVal("mobile", user_mobile.getText().toString());
                    dialogForMobileValidation.dismiss();
                } else {
                    man.setVisibility(View.VISIBLE);
                }
            }
        });

        // Six fixed choices. Positions 0 to 5 map in showdialog to 2, 4, 8, 12, 16 and 30 seats.
        party_size_array = new ArrayList<String>();
        party_size_array.add(0, "Table for 2 ");
        party_size_array.add(1, "Table for 2-4 ");
        party_size_array.add(2, "Table for 4-8 ");
        party_size_array.add(3, "Table for 8-12 ");
        party_size_array.add(4, "Table for 12-16 ");
        party_size_array.add(5, "Table for >16 ");

        party_size = (TextView) findViewById(R.id.party_size);
        booking_date = (TextView) findViewById(R.id.booking_date);
        // Defaults that apply when the user never opens the party-size list. "2" matches the first
        // list entry.
        session.storeVal("seats", "2"); // 2 is default people
        session.storeVal("booking_session", "Lunch"); // default session
        Utility.showLogMessage(mContext, "session_array starting", session_array.toString());

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Display pattern: day number, short weekday, comma, short month, two-digit year.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("d EEE,MMM yy");
        Date to_date = new Date(year, month, day - 1);
        // The API date key is stored as yyyy-MM-dd, separate from the text shown to the user.
        session.storeVal("booking_date", Utility.getCurrentDateWithRequiredFormat("yyyy-MM-dd"));
        String presentDate = simpledateformat.format(c.getTime());
        booking_date.setText(presentDate);

        Utility.printLog("inside oncreate", session.getStrVal("booking_date"));
        // Picker built with its own listener. The booking-date tap goes through DatePickerFragment
        // instead, which replaces this field with a new dialog.
        choose_date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat simpledateformat = new SimpleDateFormat("d EEE,MMM yy");
                // The deprecated Date constructor counts years from 1900, hence the subtraction.
                // The month is already zero-based, as the picker reports it.
                Date to_date = new Date(year - 1900, monthOfYear, dayOfMonth);
                booking_date.setText(simpledateformat.format(to_date));
                session.storeVal("booking_date", new SimpleDateFormat("yyyy-MM-dd").format(to_date));
            }
        }, year, month, day);

        // Passing "party size" sends showdialog to its party-size branch, because the text is not
        // "Select Session".
        party_size.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showdialog("party size");
            }
        });

        // Opens the date picker limited to a seven-day window, through DatePickerFragment.
        booking_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDatePickerDialog(v);
            }
        });

        book_table = (TextView) findViewById(R.id.booktable);
        book_table.setTextColor(getResources().getColor(R.color.white));
        book_table.setTypeface(head);

        // Booking runs through three gates in order: signed in (or guest), a valid ten-character
        // mobile, then a chosen slot. Only when all pass does placeOrder send the request.
        book_table.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.printLog("book_table onclick", "book_table onclick");
                // Either a full login or a guest login counts.
                if (session.isLoggedIn() || session.isLoggedInAsGuest()) {

                    String mobileNo = session.getStrVal("mobile");
                    // Rejects a missing value, any length other than ten, and the literal text
                    // "null" that a stored JSON null can turn into.
                    if (mobileNo == null || mobileNo.length() != 10 || mobileNo.equalsIgnoreCase("null")) {

                        // Pre-fills the dialog with whatever partial number is stored, so the user
                        // can correct it instead of retyping.
                        if (session.getStrVal("mobile") != null && session.getStrVal("mobile").length() > 0
                                && !session.getStrVal("mobile").equalsIgnoreCase("null")) {
                            user_mobile.setText(session.getStrVal("mobile"));
                        }

                        dialogForMobileValidation.show();

                    } else {

                        // check the session selection
                        if (session.hasVal("slot_selected")) {
                            // slot_selected is written only when a slot view is tapped in
                            // slotView, so this check means a slot was actually picked.
                            placeOrder();
                        } else {
                            Utility.showOKOnlyDialog(BookaTable.this, "Please select session slot", "Alert");
                        }

                    }
                } else {
                    // Flags stored before going to login, for the login flow to read on return.
                    session.storeVal("book_a_table", "yes");
                    session.storeVal("guest", "yes");
                    Intent i = new Intent(BookaTable.this, UserLogin.class);
                    startActivity(i);
                }
            }
        });

        session.removeVal("slot_selected");

        Utility.getGoogleAnalyticsTracker(this);
        // Built here but connected only in onStart.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Keeps the favourite item so the favourites and venue tasks can change its icon. Those tasks
     * read this field, which stays null until the menu has been inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.restaurant_menu, menu);
        mFavouriteMenuItem = (MenuItem) menu.findItem(R.id.menuFavouriteButton);
        return true;
    }

    /**
     * Handles the toolbar menu. Home goes back, favourite toggles the venue's favourite state, and
     * more opens the venue info screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            // Toggles by favouritesCount: 0 adds through the network task, anything else asks
            // before removing.
            case R.id.menuFavouriteButton:
                Utility.showToastMessage(BookaTable.this, "Favourites");
                if (session.isLoggedIn()) {
                    if (favouritesCount == 0) {
                        if (session.haveNetworkConnection()) {
                            new AddFavouritesAsyncTask().execute();
                        } else {
                            Utility.showCustomDialogNetworkCheck(this, session);
                        }
                    } else {
                        showRemoveFavouritesDialog();
                    }

                } else {
                    // Not logged in: stores flags and the venue alias for the login flow, then
                    // finishes this screen, so the user does not come back to it by pressing back.
                    session.storeVal("MoreInfo", "yes");
                    session.storeVal("view_restaurant_alias", mLinkAlias);
                    Intent loginIntent = new Intent(BookaTable.this, UserLogin.class);
                    startActivity(loginIntent);
                    finish();
                }
                break;
            // Passes the alias taken from the venue details. It is null if that task has not
            // finished yet.
            case R.id.menuMoreButton:
                Intent intent_venue_details = new Intent(BookaTable.this, Moreinfo.class);
                intent_venue_details.putExtra("linkAlias", mLinkAlias);
                startActivity(intent_venue_details);
                break;

        }

        // Every branch still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * One dialog layout serves two lists. "Select Session" (any case) lists shift names and only
     * closes when an item is picked. Any other text lists party sizes and stores a seat count.
     */
    private void showdialog(final String s) {
        final Dialog listDialog = new Dialog(BookaTable.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.dialog_select_session, null, false);
        listDialog.setContentView(v);
        listDialog.setCancelable(true);
        ListView list1 = (ListView) listDialog.findViewById(R.id.session_listview);
        TextView tv_title = (TextView) listDialog.findViewById(R.id.dialog_title);
        // The title is shown only for the session list. The party-size list has it hidden.
        if (s != null && s.equalsIgnoreCase("Select Session")) {
            list1.setAdapter(new ArrayAdapter<String>(BookaTable.this, android.R.layout.simple_list_item_1,
                    sessionTypeKeyList));
            tv_title.setText("Select Session");
            tv_title.setVisibility(View.VISIBLE);
        } else {
            list1.setAdapter(new ArrayAdapter<String>(BookaTable.this, android.R.layout.simple_list_item_1,
                    party_size_array));
            tv_title.setText("");
            tv_title.setVisibility(View.GONE);
        }

        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the session list, a tap only reaches the dismiss call below.
                if (s != null && s.equalsIgnoreCase("Select Session")) {

                } else {
                    party_size.setText(String.valueOf(parent.getItemAtPosition(position)));

                    // Stores the upper bound of the chosen range. For example, "Table for 4-8 " at
                    // position 2 stores "8", and ">16" at position 5 stores "30".
                    switch (position) {
                        case 0:
                            session.storeVal("seats", String.valueOf(2));
                            break;
                        case 1:
                            session.storeVal("seats", String.valueOf(4));
                            break;
                        case 2:
                            session.storeVal("seats", String.valueOf(8));
                            break;
                        case 3:
                            session.storeVal("seats", String.valueOf(12));
                            break;
                        case 4:
                            session.storeVal("seats", String.valueOf(16));
                            break;
                        case 5:
                            session.storeVal("seats", String.valueOf(30));
                            break;
                    }
                }
                listDialog.dismiss();
            }
        });

        listDialog.show();

    }

    /**
     * Binds the placeholder image and the date/persons row before starting the fetch, because the
     * task's onPostExecute switches their visibility. When offline it shows the network dialog and
     * nothing is loaded.
     */
    private void setUi() {
        mParent_layout_no_image = (ImageView) findViewById(R.id.parent_layout_no_image);
        mLlDateAndPersons = (LinearLayout) findViewById(R.id.search_veg_item);
        if (session.haveNetworkConnection()) {
            new GetVenueDetailsAsyncTask().execute();
        } else {
            Utility.showCustomDialogNetworkCheck(mContext, session);
        }

    }

    private void showCallInformationDialog() {
    }

    // place the order
    private void placeOrder() {

        Log.d("Checkout", "Calling setupAdapter for placeorder");
        if (session.haveNetworkConnection()) {
            // Seats are stored as bare numbers such as "8", so the first space-separated token is
            // the whole value. A non-numeric value would make parseInt throw here.
            String[] seats = session.getStrVal("seats").split(" ");

            String data = "";
            // Device id is the build id, the hardware serial and the IMEI, joined with commas.
            data += "deviceId=" + android.os.Build.ID + "," + android.os.Build.SERIAL + ","
                    + session.getImei();
            data += "&venueId=" + session.getStrVal("venue_id");
            data += "&userName=" + session.getStrVal("username");
            data += "&userPhoneNumber=" + session.getStrVal("mobile");
            data += "&userEmail=" + session.getStrVal("email");

            // "na" (any case) is treated like a missing user id and sends an empty userId.
            if (session.getStrVal("userid") != null && !session.getStrVal("userid").equalsIgnoreCase("na")) {
                data += "&userId=" + session.getStrVal("userid");
            } else {
                data += "&userId=";
            }

            // Slot text as shown on the button, passed through
            // Utility.getConvert12To24HoursFormat.
            data += "&exactSlot=" + Utility.getConvert12To24HoursFormat(session.getStrVal("slot_selected"));
            // Shift key of the visible tab or of the defaulting in the load steps, not the
            // "booking_session" value stored in onCreate.
            data += "&bookingSession=" + mSessionShiftId;
            data += "&dateBooked=" + Uri.encode(session.getStrVal("booking_date"));//Converting the spaces into %20 by using this method encode()
            // Sends the integer form, so "08" would go out as 8.
            data += "&seats=" + Integer.parseInt(seats[0]);
            // Points of the tapped slot. It stays null if no slot's points could be read.
            data += "&points=" + mStrpoints;
            // Device token carries an "android:" prefix before the stored gcm_id.
            data += "&deviceToken=android:" + Utility.getSharedPrefStringData(mContext, "gcm_id");
            data += "&notes=" + Uri.encode(special.getText().toString());

            // Fields not passed through Uri.encode, such as the user name, may hold spaces. These
            // become %20 here so the URL stays a single token.
            data = data.replace(" ", "%20");
            progress.setTitle("Booking your Table");

            // The progress title set above belongs to the MaterialDialog, while orderService shows
            // the custom loader.
            new orderService().execute(data);

        } else {
            Toast.makeText(this, "Please make sure that you are connected to an Active Internet connection!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // receiving the slot string and view in which the slots has to be prepared
    private static void slotView(final Context context, final String slot_string, final LinearLayout booking_slots) {

        // Renders the slot JSON array as rows of three TextViews inside booking_slots and
        // highlights the one matching slot_selected. Strings of four characters or fewer, such as
        // "[]", count as no slots: the container is cleared and a toast appears.
        Utility.printLog("slot_string", "slot_string: " + slot_string);

        if (slot_string != null && slot_string.length() > 4) {
            booking_slots.removeAllViews();
            // This first row receives no slots, since index 0 also satisfies the modulo test below
            // and opens a fresh row.
            LinearLayout new_linear = null;
            new_linear = new LinearLayout(context);
            booking_slots.addView(new_linear);
            try {
                new_linear.removeAllViews();
                final JSONArray slots = new JSONArray(slot_string);
                for (int i = 0; i < slots.length(); i++) {
                    final JSONObject slot = slots.getJSONObject(i);
                    // three slots per row
                    if (i % 3 == 0) {
                        new_linear = new LinearLayout(context);
                        booking_slots.addView(new_linear);
                    }

                    // Each slot is a separate inflated TextView. Only the text and the colours
                    // differ between selected and unselected slots.
                    TextView slot_title = (TextView) LayoutInflater.from(context).inflate(R.layout.slot_textview, null);

                    slot_title.setText(slot.getString("slot"));
                    slot_title.setTextColor(context.getResources().getColor(R.color.black));

                    // slots added dynamically
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Right and bottom margins keep the buttons apart within a row and between
                    // rows.
                    llp.setMargins(0, 0, 15, 15); // left, top, right, bottom
                    slot_title.setLayoutParams(llp);
                    // per-slot id so the click handler can find the tapped slot
                    final int idval = 2131756130 + i;
                    slot_title.setId(idval);

                    // The slot whose text equals the stored selection gets the green rounded
                    // background, white text and a check icon on its left.
                    if (session.hasVal("slot_selected") && session.getStrVal("slot_selected").equals(slot.getString("slot"))) {
                        slot_title.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.bg_border_round_small_green));
                        slot_title.setTextColor(context.getResources().getColor(R.color.white));

                        Drawable img = context.getResources().getDrawable(R.drawable.ic_checked);
                        slot_title.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    }
                    // Final copies for the click listener, which needs the array and this slot's
                    // index to read its points.
                    final JSONArray temJsonArray = slots;
                    final int pointsValue = i;
                    slot_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks the view up through its row by the per-slot id, which resolves
                            // to the tapped view itself.
                            View parent = (View) v.getParent();
                            TextView slot_txt = (TextView) parent.findViewById(idval);

                            // The text stored here is what the Book button checks and what
                            // placeOrder converts to exactSlot.
                            session.storeVal("slot_selected", slot_txt.getText().toString());

                            try {
                                // A slot without a "points" entry leaves mStrpoints at its earlier
                                // value. The exception is only printed.
                                mStrpoints = temJsonArray.getJSONObject(pointsValue).getString("points");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // updating the view to deselect
                            // previous selection
                            booking_slots.removeAllViews();
                            // Redraws the whole grid from the same string. The pass sees the new
                            // slot_selected, so only the tapped slot is highlighted. Recursion
                            // happens only per tap.
                            slotView(context, slot_string, booking_slots);

                        }
                    });

                    new_linear.addView(slot_title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The toast comes from the context passed in, which is the fragment's context.
            booking_slots.removeAllViews();
            Utility.showToastMessage(context, "No slots available");
        }
    }


    /*
    * Override methods
    * */
    @Override
    public void onClick(View v) {
        // Routes clicks from views that were given this activity as listener. The favourites case
        // mirrors the menu item but starts login without storing flags or finishing.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_more:
                showMoreInformationDialog();
                break;
            // Same add-or-confirm-remove choice as the favourite menu item, driven by
            // favouritesCount.
            case R.id.img_favourites:
                if (session.isLoggedIn()) {
                    if (favouritesCount == 0) {
                        if (session.haveNetworkConnection()) {
                            new AddFavouritesAsyncTask().execute();
                        } else {
                            Utility.showCustomDialogNetworkCheck(mContext, session);
                        }
                    } else {
                        showRemoveFavouritesDialog();
                    }

                } else {
                    Intent loginIntent = new Intent(mContext, UserLogin.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }

    /**
     * Reuses the shared alert with a "Description" title and the given text as content.
     */
    public void shw(String c) {
        dialog.setTitle("Description");
        dialog.setContent(c);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Connects the app indexing client, then starts a view action. onStop ends the same action
     * before disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // The action is rebuilt identically in onStop, since end has to receive a matching action.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "BookaTable Page", Uri.parse("http://host/path"),
                Uri.parse("android-app://com.pelralin.eatz.android/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /**
     * Ends the view action while the client is still connected, and only then disconnects.
     */
    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(Action.TYPE_VIEW, "BookaTable Page", Uri.parse("http://host/path"),
                Uri.parse("android-app://com.pelralin.eatz.android/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Uses the framework fragment manager, because DatePickerFragment extends
     * android.app.DialogFragment, not the support version.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends the booking request. postData runs the GET off the main thread, and onPostExecute
     * opens the success screen or shows the server's first error message. The custom loader is
     * shown before and hidden after.
     */
    private class orderService extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used. placeOrder passes one complete query string.
            return postData(params[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request starts. onPostExecute hides it even when
            // parsing fails.
            Utility.showEatzCustomLoader(mContext);

        }

        // when result is obtained
        @Override
        protected void onPostExecute(String result) {
            // postData returns a failure JSON on network errors, so the result is always a
            // non-null string here. It may still be non-JSON from the server.
            Log.d("webService", "HTTP Request Result: " + result);
            try {
                JSONObject json = new JSONObject( result );
                // A positive reservation id opens the success screen with the id passed as a
                // string. A zero or negative id does nothing.
                if (json.has("reservation_id")) {
                    int res_id = json.getInt("reservation_id");
                    if ( res_id > 0) {

                        Intent intent = new Intent(BookaTable.this, TableBookingSuccessActivity.class);
                        intent.putExtra("ReservationId", res_id + "");
                        startActivity(intent);
                    }
                } else {

                // error is read as a string first, then as an int. The dialog appears only when
                // the field is non-empty and equals 1. For {"error":1,"message":["Full"]} the
                // alert shows "Full".
                String res = "";

                    if (json.has("error"))
                    res = json.getString("error");

                if (!res.isEmpty() && json.has("error") && json.getInt("error") == 1) {

                    // showing the message
                    JSONArray mess = json.getJSONArray("message");
                    // An empty message array shows nothing.
                    if(mess.length() > 0){
                        dialog.setTitle("Alert");
                        dialog.setContent(mess.getString(0).toString());
                        dialog.show();}

                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after both success and parse failure, because the JSONException is caught
            // above.
            Utility.hideEatzCustomLoader(mContext);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Builds the full URL from a base chosen by build type and the booking path with the
         * query, and returns the response body. On any exception it returns the default failure
         * JSON.
         */
        public String postData(String data) {
            // Default result that keeps onPostExecute parseable when the request throws. It has
            // neither reservation_id nor error, so nothing is shown.
            String response = "{\"result\":\"failed\"}";
            try {
                // Base URLs indexed by the config_build_type integer resource, so that resource
                // must be a valid index into this array.
                String urls[] = getResources().getStringArray(R.array.url_authentication);

                String data_url = BookaTable.this.getString(R.string.place_table_booking) + "?";
                data_url += data;

                Utility.printLog("Data URL", data_url);
                // Sends the access-key, app type and app version headers that all requests in this
                // class send.
                HttpRequest request = HttpRequest.get(
                        urls[getResources().getInteger(R.integer.config_build_type)] + data_url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY").header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // Connect timeout of 120000 ms, that is two minutes.
                request.connectTimeout(120000);
                response = request.body();


            } catch (final Exception e) {
                e.printStackTrace();
                BookaTable.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A timeout is recognised by the exception message text, and the dialog is
                        // posted to the main thread because this runs in the background.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            return response;
        }
    }

    /**
     * One pager page per shift. Its position chooses the shift range from session_array and the
     * key from sessionTypeKeyList, and it draws the slots through slotView.
     */
    public static class PageFragment extends Fragment {
        public static final String ARG_PAGE = "ARG_PAGE";
        LinearLayout ll_booking_slots;

        /**
         * Page index, read from arguments so it survives fragment recreation.
         */
        private int mPage;

        public PageFragment() {

        }

        /**
         * Position goes through arguments, not the constructor, because the system recreates
         * fragments with the empty constructor.
         */
        public static PageFragment newInstance(int pagePosition) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, pagePosition);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires arguments, which only newInstance sets.
            mPage = getArguments().getInt(ARG_PAGE);
            Utility.printLog("Fragment onCreate #", "" + mPage);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Layout holding the booking_slots container that slotView fills.
            View view = inflater.inflate(R.layout.fragment_book_a_table_slots, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Draws the slots from the static range at creation time. That range belongs to
            // whichever shift last set it, and becomes visible again the next time this page is
            // made visible.
            ll_booking_slots = (LinearLayout) view.findViewById(R.id.booking_slots);

            // Utility.CaliculateNewBookingTimeSlots turns date, start and end into the JSON array
            // string slotView parses.
            String bookingSlots = Utility
                    .CaliculateNewBookingTimeSlots(mSelectedDate, mBTStartTime, mBTEndTime);
            slotView(getContext(), bookingSlots, ll_booking_slots);
        }

        /**
         * When the page becomes visible, takes its own range and shift key from the shared lists
         * and redraws. The range and key sent at booking time therefore follow the tab on screen.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            if (isVisibleToUser) {
                Utility.printLog("page user visible", "" + mPage);
                // Splits the range on "-". For "12:00-15:30" the start is "12:00" and the end
                // "15:30". A value without "-" leaves the previous start and end in place.
                String[] limitArray = session_array.get(mPage).split("-");
                if (limitArray != null && limitArray.length > 1) {
                    mBTStartTime = limitArray[0];
                    mBTEndTime = limitArray[1];
                }

                // Null until onViewCreated has run. In that case onViewCreated draws later, using
                // the range set just above.
                if (ll_booking_slots != null) {
                    String bookingSlots = Utility.CaliculateNewBookingTimeSlots(mSelectedDate, mBTStartTime, mBTEndTime);
                    slotView(getContext(), bookingSlots, ll_booking_slots);

                }

                // Guarded by size so a stale page index beyond a rebuilt list leaves the shift id
                // unchanged.
                if (sessionTypeKeyList != null && sessionTypeKeyList.size() > mPage) {
                    mSessionShiftId = sessionTypeKeyList.get(mPage);
                }
            }
        }
    }

    /*
     * Taking adapter for the table booking session to view slots horizontally
     */

    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Stored but not used by the methods below.
         */
        private Context context;

        public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        /**
         * Page count follows the shift list. A weekday with no shifts gives an empty pager and no
         * tabs.
         */
        @Override
        public int getCount() {
            return sessionTypeKeyList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(position);
        }

        /**
         * Tab titles are the shift names, in the same order as the pages.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return sessionTypeKeyList.get(position);
        }

    }


    /*
    * Date Related methods
    * */

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Builds a picker starting today, from now up to six days ahead, and stores it on the
         * activity's choose_date field before returning it.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final BookaTable activity = (BookaTable) getActivity();

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            String string_date = "1-April-2014";
            try {
                SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Date dat = f.parse(string_date);

                long start_timestamp = dat.getTime();
                // Create a new instance of DatePickerDialog and return it

                activity.choose_date = new DatePickerDialog(getActivity(), this, year, month, day);
                // Earliest selectable date is the present moment, so past days are disabled.
                activity.choose_date.getDatePicker().setMinDate(new Date().getTime());

                // Six days added to today gives a seven-day booking window, today included.
                c.add(Calendar.DATE, 6);
                Date to_date = c.getTime();
                activity.choose_date.getDatePicker().setMaxDate(to_date.getTime());
                Log.i("onCreateDialog", "onCreateDialog : MaxDate() : " + to_date);
                // Sets the activity's shared alert to cancelable, not this picker.
                activity.dialog.setCancelable(true);
                Log.i("Date", "date : " + System.currentTimeMillis());
            } catch (Exception e) {
            }
            // Returns the field set inside the try. If that block threw before assigning it,
            // whatever the field held earlier is returned.
            return activity.choose_date;
        }

        /**
         * Updates the visible date text, stores booking_date as yyyy-MM-dd, sets mSelectedDate and
         * rebuilds the shift tabs for the new weekday. Any exception is printed and the screen
         * stays as it was.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            try {
                BookaTable activity = (BookaTable) getActivity();
                String dat;
                // Zero-pads days 1 to 9 so the string matches the dd part of the parse pattern.
                if (day <= 9) {
                    dat = "0" + String.valueOf((day));
                } else {
                    dat = String.valueOf((day));
                }
                if (month <= 9) {
                    dat = dat + "-0" + String.valueOf((month + 1));
                } else {
                    dat = dat + "-" + String.valueOf((month + 1));
                }
                SimpleDateFormat inFormat = new SimpleDateFormat("dd-MM-yyyy");

                String input = dat + "-" + String.valueOf((year));

                Date date = null;
                try {
                    date = inFormat.parse(input);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // format the date into another format
                String montsh = (String) DateFormat.format("MMM", date);
                SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");
                String goal = outFormat.format(date);
                // Text shows day, three-letter weekday, comma, three-letter month and four-digit
                // year.
                activity.booking_date.setText(dat.split("-")[0] + " " + goal.substring(0, 3) + "," + montsh.substring(0, 3) + " "
                        + String.valueOf((year)));

                // The picker's month is zero-based, so one is added. Index 2 becomes 3 and is
                // padded to "03"; day 7 becomes "07", giving a booking_date ending in "-03-07".
                int selMonth = month + 1;
                String monthReqFormat = "";
                if (selMonth < 10) {
                    monthReqFormat = "0" + selMonth;
                } else {
                    monthReqFormat = "" + selMonth;
                }

                String dayReqFormat = "";
                if (day <= 9) {
                    dayReqFormat = "0" + String.valueOf((day));
                } else {
                    dayReqFormat = String.valueOf((day));
                }

                // The API date used by placeOrder. Uri.encode is applied there.
                session.storeVal("booking_date", year + "-" + monthReqFormat + "-" + dayReqFormat);
                Utility.showLogMessage(activity.mContext, "booking_date", session.getStrVal("booking_date"));

                // Unpadded year-month-day, for example a date ending in "-3-7", used only to look
                // up the weekday and build slots.
                mSelectedDate = year + "-" + selMonth + "-" + day;
                // Rebuilds tabs and slot ranges for the weekday of the new date.
                activity.getDaywiseSessionSlots();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Rebuilds the shift lists for mSelectedDate's weekday from the stored day-wise table, loads
     * the first shift's range and resets the pager and tabs. Exceptions, including a missing
     * table, are printed and leave the pager untouched.
     */
    private void getDaywiseSessionSlots() {
        try {

            // Fresh lists, not cleared ones. Fragments and the adapter read the static fields when
            // called, so they pick up the new lists.
            sessionTypeKeyList = new ArrayList<String>();
            session_array = new ArrayList<String>();

            String dayOfWeek = Utility.getDayOfWeekFromDate(mSelectedDate);
            Utility.printLog("dayOfWeek fm BT", "DOW: " + dayOfWeek);

            // A weekday missing from the table leaves both lists empty, so the new adapter has no
            // pages.
            if (venueDayWiseShiftTypesJsonObject.has(dayOfWeek)) {
                JSONObject daywiseObject = venueDayWiseShiftTypesJsonObject.getJSONObject(dayOfWeek);

                Iterator<String> sessionShiftTypesIterator = daywiseObject.keys();

                // Each shift adds its key and its range at the same index, keeping the two lists
                // aligned for PageFragment's lookups.
                while (sessionShiftTypesIterator.hasNext()) {
                    String key = sessionShiftTypesIterator.next();
                    String value = daywiseObject.getString(key);

                    Log.e("Tag key", key);
                    Log.e("Tag value", value);
                    sessionTypeKeyList.add(key);
                    session_array.add(value);

                    // Matches the server's selected shift by name, ignoring case, and uses it as
                    // the booking shift id.
                    if (selectedShift != null && selectedShift.equalsIgnoreCase(key)) {
                        mSessionShiftId = selectedShift;
                    }

                }
            }

            // The first page shows first, so its range is loaded here before the adapter creates
            // it.
            if (session_array != null && session_array.size() > 0) {
                String sessionLimits = session_array.get(0);
                String[] limitArray = sessionLimits.split("-");

                if (limitArray != null && limitArray.length > 1) {
                    mBTStartTime = limitArray[0];
                    mBTEndTime = limitArray[1];
                }
            }

            // A new adapter replaces all pages. setupWithViewPager then rebuilds the tabs from its
            // page titles.
            viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), this));
            viewPager.setOffscreenPageLimit(1);
            tabLayout.setupWithViewPager(viewPager);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Asynch tasks Favourites

    public void showRemoveFavouritesDialog() {
        // Confirmation before removal. "Yes" runs the remove task when online and shows the
        // network dialog otherwise. "No" only dismisses.
        MaterialDialog dialog = new MaterialDialog.Builder(this).title("Alert")
                .content("Are you sure you want to remove from favourites?").negativeText("No")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).positiveText("Yes").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Connectivity is checked at tap time, not when the dialog opens.
                        if (session.haveNetworkConnection()) {
                            new RemoveFavouritesAsyncTask().execute();
                        } else {
                            Utility.showCustomDialogNetworkCheck(mContext, session);
                        }

                    }
                }).contentColor(getResources().getColor(R.color.black)).build();
        dialog.show();
    }

    /**
     * Full-screen translucent overlay with call, directions and more-info actions. Tapping outside
     * the action area dismisses it.
     */
    private void showMoreInformationDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.restaurants_menu);
        dialog.setCancelable(true);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing this flag makes the window touch-modal, so touches outside it are not passed to
        // windows behind.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(wlp);

        // Matches the screen, so the ll_outside area covers everything around the action box and
        // can catch dismiss taps.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView call = (TextView) dialog.findViewById(R.id.call);
        TextView directions = (TextView) dialog.findViewById(R.id.directions);
        TextView more = (TextView) dialog.findViewById(R.id.more);
        LinearLayout llOutside = (LinearLayout) dialog.findViewById(R.id.ll_outside);

        Typeface head = Typeface.createFromAsset(BookaTable.this.getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        call.setTypeface(head);
        directions.setTypeface(head);
        more.setTypeface(head);
        call.setTextColor(getResources().getColor(R.color.black));
        directions.setTextColor(getResources().getColor(R.color.black));
        more.setTextColor(getResources().getColor(R.color.black));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent io = new Intent(mContext, Moreinfo.class);
                io.putExtra("linkAlias", mLinkAlias);
                startActivity(io);
                dialog.dismiss();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showCallInformationDialog();
            }
        });
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the query from the venue coordinates: "lat,lon" when both exist, just the
                // latitude when only it exists, and ",lon" when only the longitude exists.
                String q = "";
                if (mLatitude != null && mLatitude.length() > 0) {
                    q += mLatitude;
                }
                if (mLongitude != null && mLongitude.length() > 0) {
                    q += "," + mLongitude;
                }
                // With latitude "10.5", longitude "20.25" and name "Cafe", the URI is
                // geo:0,0?q=10.5,20.25 (Cafe), so the map pin is labelled with the name.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + q + " ("
                        + restaurant_name.getText().toString() + ")"));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // The outside area covers the translucent background, so tapping anywhere around the
        // actions closes the overlay.
        llOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Also closes on touches outside the dialog window itself.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /*
    * Asynch taks for favourites
    * */
    class RemoveFavouritesAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Shows the loader before the request. onPostExecute hides it whatever the outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            // A Uri.Builder with only query parameters builds "?key=value&..." with encoded
            // values, which is appended to the favourites base URL.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", session.getImei());
            builder.appendQueryParameter("userId", session.getStrVal("userid"));
            builder.appendQueryParameter("venueId", session.getStrVal("venue_id"));
            builder.appendQueryParameter("actionType", "remove");
            // The same endpoint serves add and remove. actionType selects which.
            String requestURL = APIConstants.setManageUserFavouritesURL() + builder.build().toString();
            try {
                HttpRequest request = HttpRequest.get(requestURL)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY").header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                BookaTable.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A timeout is shown as an information dialog on the main thread. Other
                        // failures return the empty response.
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(mContext, "Moreinfo Add To Favourate", "Request url " + requestURL);
            Utility.showLogMessage(mContext, "Moreinfo Add To Favourate", "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty response skips parsing and only hides the loader.
            if (result != null && result.length() != 0 && result != null && result.length() > 0) {
                try {
                    // Expects an "arrResponse" object. If it is missing, the null object throws,
                    // the catch prints it and the icon stays as it was.
                    JSONObject jsonObject = new JSONObject(result).optJSONObject("arrResponse");
                    if (jsonObject.has("message")) {
                        String message = jsonObject.optString("message");
                        // Only "success" (any case) flips the icon to unselected and sets
                        // favouritesCount to 0.
                        if (message.equalsIgnoreCase("success")) {
                            mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.favourite_unselect_icon));
                            Utility.showOKOnlyDialog(mContext, "Venue has been removed from your favourites",
                                    "Information");
                            favouritesCount = 0;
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
     * Mirror of the remove task with actionType "add". On success it sets the selected icon and
     * favouritesCount to 1.
     */
    class AddFavouritesAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", session.getImei());
            builder.appendQueryParameter("userId", session.getStrVal("userid"));
            builder.appendQueryParameter("venueId", session.getStrVal("venue_id"));
            builder.appendQueryParameter("actionType", "add");
            // Same base URL as removal. Only the actionType parameter differs.
            String requestURL = APIConstants.setManageUserFavouritesURL() + builder.build().toString();
            try {
                HttpRequest request = HttpRequest.get(requestURL)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY").header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                BookaTable.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(mContext, "Moreinfo Add To Favourate", "Request url " + requestURL);
            Utility.showLogMessage(mContext, "Moreinfo Add To Favourate", "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0 && result != null && result.length() > 0) {
                try {
                    // Same response shape as removal: arrResponse.message must equal "success",
                    // ignoring case.
                    JSONObject jsonObject = new JSONObject(result).optJSONObject("arrResponse");
                    if (jsonObject.has("message")) {
                        String message = jsonObject.optString("message");
                        if (message.equalsIgnoreCase("success")) {
                            // This icon and favouritesCount = 1 make the next favourite tap offer
                            // removal.
                            mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.favourite_select_icon));
                            Utility.showOKOnlyDialog(mContext, "Venue has been added to your favourites",
                                    "Information");
                            favouritesCount = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Utility.hideEatzCustomLoader(mContext);
        }
    }


    /*
    * Async task for venuedetails
    * */
    class GetVenueDetailsAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches venue details for the stored venue id, then fills the screen and sets up today's
         * shift tabs. The loader is shown before the request and hidden at the end of
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            Uri.Builder builder = new Uri.Builder();
            // Parameters are encoded by the builder and appended to the table-booking checkout
            // base URL.
            builder.appendQueryParameter("deviceId", session.getImei());
            builder.appendQueryParameter("venueId", session.getStrVal("venue_id"));
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            // Sends today as year-month-day built from Calendar fields, with the zero-based month
            // and no padding.
            builder.appendQueryParameter("dayOfWeek", mYear + "-" + mMonth + "-" + mDay);
            builder.appendQueryParameter("userId", session.getStrVal("userid"));
            // Request URL is the checkout base plus the "?..." query string from the builder.
            String requestURL = APIConstants.setTableBookingCheckoutUrl() + builder.build().toString();
            try {
                HttpRequest request = HttpRequest.get(requestURL)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY").header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                BookaTable.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(mContext, "More Info Details Request url", "Request url" + requestURL);
            Utility.showLogMessage(mContext, "More Info Details RESPONSE", "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The placeholder is hidden and the date/persons row shown before the result is
            // checked, so this happens even after a failed request.
            mParent_layout_no_image.setVisibility(View.GONE);
            mLlDateAndPersons.setVisibility(View.VISIBLE);
            if (result != null && result.length() != 0 && result != null && result.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // venueDetail is required. If it is absent, the next line throws, the catch
                    // prints it and nothing below is set.
                    JSONObject venueDetailsJsonObject = jsonObject.optJSONObject("venueDetail");
                    JSONObject venueLocationObject = venueDetailsJsonObject.optJSONObject("location");
                    // Stored for the tab setup below and for getDaywiseSessionSlots when the date
                    // changes.
                    if (jsonObject.has("venueDayWiseShiftTypes")) {
                        venueDayWiseShiftTypesJsonObject = jsonObject.getJSONObject("venueDayWiseShiftTypes");
                    }
                    if (jsonObject.has("venue_attributes")) {
                        JSONObject venue_attributes = jsonObject.optJSONObject("venue_attributes");
                        if (venue_attributes.has("Cuisine_list")) {
                            // Joins non-null cuisine entries with ", " and trims the trailing
                            // separator. ["A","B"] becomes "A, B".
                            JSONArray cuisines = venue_attributes.getJSONArray("Cuisine_list");
                            String cuisine_list = "";
                            if (cuisines.length() > 0) {
                                for (int j = 0; j < cuisines.length(); j++) {
                                    Log.d("Cuisines", "cuisines: " + cuisines.toString() + " - " + j + " - " + cuisines.length());
                                                    if (!cuisines.isNull(j)) {
                                                        cuisine_list += cuisines.get(j).toString() + ", ";
                                                    }
                                }
                            }

                            // The two-character length guard covers an empty array, where there is
                            // no separator to strip.
                            if (cuisine_list.length() >= 2) {
                                cuisine_list = cuisine_list.substring(0, cuisine_list.length() - 2);
                            }
                        }
                    }


                    // A missing isFavourite reads as 0, meaning not a favourite.
                    int isFavourate = jsonObject.optInt("isFavourite");
                    try {
                        if (isFavourate == 0) {
                            favouritesCount = 0;
                            mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.favourite_unselect_icon));
                        } else {
                            favouritesCount = 1;
                            // The menu item may not exist yet if the menu has not been inflated,
                            // so the icon is set only when it does.
                            if (mFavouriteMenuItem != null) {
                                mFavouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.favourite_select_icon));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (venueDetailsJsonObject.has("image_path")) {
                    }


                    mPhoneArrayList = new ArrayList<String>();
                    // Caches the raw response and overwrites venue_id with the id the server
                    // returns. Booking and favourites requests read that id.
                    session.storeVal("venue_details", result);
                    Log.d("Venue ID", "Venue ID:" + venueDetailsJsonObject.optString("id"));
                    session.storeVal("venue_id", venueDetailsJsonObject.optString("id"));
                    // Alias passed to the more-info screen and stored for login.
                    mLinkAlias = venueDetailsJsonObject.optString("linkalias");
                    // Coordinates kept for the directions action of the more-info overlay.
                    if (venueDetailsJsonObject.has("venue_location")) {
                        JSONObject venue_location = venueDetailsJsonObject.getJSONObject("venue_location");
                        mLatitude = venue_location.getString("lat");
                        mLongitude = venue_location.getString("lon");
                        String s3 = venue_location.getString("lat") + "," + venue_location.getString("lon");
                    }
                    if (jsonObject.has("deal")) {
                        String dealMsg = jsonObject.optString("deal");
                        // The deal text is shown only when non-empty and not the literal "null".
                        // Otherwise the view is hidden.
                        if (dealMsg != null && dealMsg.length() > 0 && !dealMsg.equalsIgnoreCase("null")) {
                            mDealsMessage.setText(dealMsg);
                            mDealsMessage.setVisibility(View.VISIBLE);
                        } else {
                            mDealsMessage.setVisibility(View.GONE);
                        }

                    } else {
                        mDealsMessage.setVisibility(View.GONE);
                    }
                    // Fills the toolbar title view inflated in onCreate.
                    restaurant_name.setText(venueDetailsJsonObject.getString("venue_name"));
                    // Read before the shift loop below, which compares each key with it.
                    if (jsonObject.has("selectedShift")) {
                        selectedShift = jsonObject.optString("selectedShift");
                    }
                    // Starts the form on today's date, in yyyy-MM-dd, matching booking_date stored
                    // in onCreate.
                    mSelectedDate = Utility.getCurrentDateWithRequiredFormat("yyyy-MM-dd");

                    // Same rebuild as getDaywiseSessionSlots: fresh aligned lists for today's
                    // weekday, filled from the table stored above.
                    sessionTypeKeyList = new ArrayList<String>();
                    session_array = new ArrayList<String>();


                    String dayOfWeek = Utility.getDayOfWeekFromDate(mSelectedDate);
                    Utility.printLog("dayOfWeek fm BT", "DOW: " + dayOfWeek);

                    // Throws if the response had no venueDayWiseShiftTypes. The catch then prints
                    // it and no tabs are created.
                    if (venueDayWiseShiftTypesJsonObject.has(dayOfWeek)) {
                        JSONObject daywiseObject = venueDayWiseShiftTypesJsonObject.getJSONObject(dayOfWeek);

                        Iterator<String> sessionShiftTypesIterator = daywiseObject.keys();

                        // Keys and ranges are added at the same index, so page i uses shift i's
                        // name and range.
                        while (sessionShiftTypesIterator.hasNext()) {
                            String key = sessionShiftTypesIterator.next();
                            String value = daywiseObject.getString(key);


                            Log.e("Tag key", key);
                            Log.e("Tag value", value);
                            sessionTypeKeyList.add(key);
                            session_array.add(value);

                            if (selectedShift != null && selectedShift.equalsIgnoreCase(key)) {
                                mSessionShiftId = selectedShift;
                            }

                        }
                    }

                    // Loads the first shift's range for the first page before the adapter creates
                    // it.
                    if (session_array != null && session_array.size() > 0) {
                        String sessionLimitstr = session_array.get(0);
                        String[] limitArray = sessionLimitstr.split("-");

                        if (limitArray != null && limitArray.length > 1) {
                            mBTStartTime = limitArray[0];
                            mBTEndTime = limitArray[1];
                        }
                    }

                    // Whenever at least one shift exists, this replaces any selectedShift match
                    // from the loop. The first tab's key is what booking sends until another tab
                    // becomes visible.
                    if (sessionTypeKeyList != null && sessionTypeKeyList.size() > 0) {
                        mSessionShiftId = sessionTypeKeyList.get(0);
                    }

                    // Creating the adapter creates the pages. Their onViewCreated draws slots from
                    // the range set above.
                    viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), BookaTable.this));
                    viewPager.setOffscreenPageLimit(1);
                    tabLayout.setupWithViewPager(viewPager);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hides the loader after success, an empty result and parse failures alike.
            Utility.hideEatzCustomLoader(mContext);
        }
    }
}
