package com.pelralin.eatz.android.utility;

import com.pelralin.eatz.android.classes.RewardsModel;

import java.util.ArrayList;

public class Constants {

	// Messages
	public static final String ConnectionTimeOut = "Connection TimeOut Please Try Again!";

	// Fonts (asset paths)
	public static final String FONT_PATRICKHAND_REGULAR = "fonts/PATRICKHAND_REGULAR.TTF";
	public static final String FONT_PROXIMANOVA_REGULAR = "fonts/ProximaNova-Regular.otf";
	public static final String FONT_PROXIMANOVA_BOLD = "fonts/ProximaNova-Bold.otf";

	// Terms & Conditions page linked from the checkout (the page Help & Support opens)
	public static final String TERMS_CONDITIONS_URL = "https://www.diner-site.example/pages/content/terms_conditions";

	// Which fragment SlidemenuActivity opens ("" for none)
	public static String FROM_TAG = "";

	// Screen the back press came from
	public static String FROM_TAG_BACK_PRESSED = "";

	// Initial centre of the restaurants map (null until set)
	public static String LATTITUDE;
	public static String LANGITUDE;

	// Rewards history of the user, filled by MyRewardsFragment
	public static ArrayList<RewardsModel> mAllRewardsArrayList = new ArrayList<RewardsModel>();
	public static ArrayList<RewardsModel> mEarnedRewardsArrayList = new ArrayList<RewardsModel>();
	public static ArrayList<RewardsModel> mRedeemedRewardsArrayList = new ArrayList<RewardsModel>();

}
