package com.pelralin.eatz.android.utility;

import android.content.res.Resources;

import com.common.appClass;
import com.pelralin.eatz.android.R;

/*
 * Endpoint URLs (without "?"): the server of url_authentication[config_build_type] plus the endpoint path
 */
public class APIConstants {

	private static String getBaseUrl() {
		Resources resources = appClass.getInstance().getResources();
		String[] url = resources.getStringArray(R.array.url_authentication);
		return url[resources.getInteger(R.integer.config_build_type)];
	}

	public static String setActiveOrdersCount() {
		return getBaseUrl() + "active_orders_count";
	}

	public static String setCancelActiveOrder() {
		return getBaseUrl() + "cancel_active_order";
	}

	public static String setDealsUrl() {
		return getBaseUrl() + "deals";
	}

	public static String setDeleteAddressUrl() {
		return getBaseUrl() + "delete_address";
	}

	public static String setEditProfileURL() {
		return getBaseUrl() + "edit_profile";
	}

	public static String setManageUserFavouritesURL() {
		return getBaseUrl() + "manage_user_favourites";
	}

	public static String setMyFavouritesURL() {
		return getBaseUrl() + "my_favourites";
	}

	public static String setMyOrdersURL() {
		return getBaseUrl() + "my_orders";
	}

	public static String setMyReservationsURL() {
		return getBaseUrl() + "my_reservations";
	}

	public static String setOffersUrl() {
		return getBaseUrl() + "offers";
	}

	public static String setPastOrderClaimUrl() {
		return getBaseUrl() + "past_order_claim";
	}

	public static String setPastOrderRepeatUrl() {
		return getBaseUrl() + "past_order_repeat";
	}

	public static String setReservationCancelUrl() {
		return getBaseUrl() + "reservation_cancel";
	}

	public static String setReservationClaimUrl() {
		return getBaseUrl() + "reservation_claim";
	}

	public static String setSavedAddresses() {
		return getBaseUrl() + "saved_addresses";
	}

	public static String setSavedAddressUrl() {
		return getBaseUrl() + "save_address";
	}

	public static String setSubmitReview() {
		return getBaseUrl() + "submit_review";
	}

	public static String setTableBookingCheckoutUrl() {
		return getBaseUrl() + "table_booking_checkout";
	}

	public static String setTableBookingSuccessUrl() {
		return getBaseUrl() + "table_booking_success";
	}

	public static String setUpdateProfileURL() {
		return getBaseUrl() + "update_profile";
	}

	public static String setUpdateUserPasswordURL() {
		return getBaseUrl() + "update_user_password";
	}

	public static String setVenueDetailsUrl() {
		return getBaseUrl() + "venue_details";
	}

}
