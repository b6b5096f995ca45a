/*
 * Part of the stand-in replacement for the Eatz backend (see EatzBackend.java): the endpoints.
 * Each method answers one path with the JSON the app's parser reads (keys, nesting and spellings as
 * the client code reads them, e.g. "arrMyAcitveOrderDetails", "calimShow", "boundries"), working on
 * the in-memory Store. All calls run under the Store's lock (see EatzBackend).
 */
package com.pelralin.eatz.backend;

import com.pelralin.eatz.backend.Store.Address;
import com.pelralin.eatz.backend.Store.Category;
import com.pelralin.eatz.backend.Store.Device;
import com.pelralin.eatz.backend.Store.Item;
import com.pelralin.eatz.backend.Store.Notification;
import com.pelralin.eatz.backend.Store.Order;
import com.pelralin.eatz.backend.Store.OrderItem;
import com.pelralin.eatz.backend.Store.Otp;
import com.pelralin.eatz.backend.Store.PendingProfile;
import com.pelralin.eatz.backend.Store.Reservation;
import com.pelralin.eatz.backend.Store.Review;
import com.pelralin.eatz.backend.Store.Reward;
import com.pelralin.eatz.backend.Store.User;
import com.pelralin.eatz.backend.Store.Variation;
import com.pelralin.eatz.backend.Store.Venue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static com.pelralin.eatz.backend.Store.arr;
import static com.pelralin.eatz.backend.Store.digits;
import static com.pelralin.eatz.backend.Store.distanceKm;
import static com.pelralin.eatz.backend.Store.now;
import static com.pelralin.eatz.backend.Store.obj;
import static com.pelralin.eatz.backend.Store.put;

final class Api {

	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
	private static final long OTP_VALIDITY_MS = 15 * 60 * 1000L;
	private static final int[] SEATS = {2, 4, 8, 12, 16, 30};

	private final Store s;

	Api(Store store) {
		this.s = store;
	}

	/** The JSON answer of an endpoint, or null when the name is not an endpoint. */
	JSONObject call(String name, Query q, Map<String, String> headers) {
		// Maps each endpoint name to its handler. Several handlers have names unlike their path:
		// "active_orders_count" answers with banners, "edit_profile" only reads the profile, and
		// "googleplus_login" serves any social provider. The HTML payment page is served by
		// paymentPage rather than through this switch, because it returns a string rather than
		// JSON.
		switch (name) {
			case "save_device_data": return saveDeviceData(q, headers);
			case "active_orders_count": return banners(q);
			case "index": return index(q);
			case "login": return login(q);
			case "googleplus_login": return socialLogin(q);
			case "forgot_password": return forgotPassword(q);
			case "signup": return signup(q);
			case "generate_order_otp_for_signup": return resendSignupOtp(q);
			case "verify_otp_for_signup": return verifySignupOtp(q);
			case "logout_user": return logout(q);
			case "edit_profile": return profile(q);
			case "update_profile": return updateProfile(q);
			case "update_user_password": return updatePassword(q);
			case "saved_addresses": return savedAddresses(q);
			case "save_address": return saveAddress(q);
			case "delete_address": return deleteAddress(q);
			case "get_distance": return distance(q);
			case "search": return search(q);
			case "menu": return menu(q);
			case "venue_details": return venueDetails(q);
			case "review_details": return reviewDetails(q);
			case "manage_user_favourites": return manageFavourites(q);
			case "my_favourites": return myFavourites(q);
			case "apply_coupon_code": return applyCoupon(q);
			case "order_food_checkout": return checkout(q);
			case "place_order_food": return placeOrder(q);
			case "generate_order_otp": return resendOrderOtp(q);
			case "verify_otp": return verifyOrderOtp(q);
			case "order_food_success": return orderDetails(q);
			case "my_orders": return myOrders(q);
			case "cancel_active_order": return cancelOrder(q);
			case "track_order_success": return trackOrder(q);
			case "past_order_repeat": return repeatOrder(q);
			case "past_order_claim": return claimOrder(q);
			case "table_booking_checkout": return bookingPage(q);
			case "place_table_booking": return placeBooking(q);
			case "table_booking_success": return bookingDetails(q);
			case "my_reservations": return myReservations(q);
			case "reservation_cancel": return cancelReservation(q);
			case "reservation_claim": return claimReservation(q);
			case "submit_review": return submitReview(q);
			case "show_rewards": return rewards(q);
			case "show_notifications": return notifications(q);
			case "delete_notifications": return deleteNotification(q);
			case "offers": return offers(q);
			case "deals": return deals(q);
			case "invite_friends": return inviteFriends(q);
			case "geocode/json": return geocode(q);
			default: return null;
		}
	}

	// ================================================================== A. bootstrap / home

	private JSONObject saveDeviceData(Query q, Map<String, String> headers) {
		// Each call overwrites the device's info, OS version and coordinates with what was sent.
		// The push token is the exception: it is replaced only when a non-empty one arrives, so a
		// call without a token keeps the last known one.
		Device d = s.device(q.get("deviceId"), true);
		d.deviceInfo = q.text("deviceInfo");
		d.osVersion = q.text("osVersion");
		if (!q.text("deviceToken").isEmpty()) {
			d.deviceToken = q.text("deviceToken");
		}
		d.latitude = q.text("latitude");
		d.longitude = q.text("longitude");
		String version = headers.get("app_version");
		if (version == null || version.trim().isEmpty()) {
			version = !q.text("appVersion").isEmpty() ? q.text("appVersion") : q.text("versionKey");
		}
		d.appVersion = version.trim();
		d.lastAccessTime = now();
		// appUpdate is 0 for none, 1 for recommended and 2 for forced. The forced check runs
		// first, so a version below both thresholds gets 2. An empty forced or recommended version
		// in the store switches that check off, and a device sending no version always gets 0.
		int update = 0;
		if (!d.appVersion.isEmpty()) {
			if (!s.forcedVersion.isEmpty() && Store.compareVersions(d.appVersion, s.forcedVersion) < 0) {
				update = 2;
			} else if (!s.recommendedVersion.isEmpty() && Store.compareVersions(d.appVersion, s.recommendedVersion) < 0) {
				update = 1;
			}
		}
		d.appUpdate = update;
		return obj("response", obj("appUpdate", update));
	}

	/**
	 * The device is resolved with the create flag set, as in saveDeviceData. The client may send
	 * its own lastAccessTime; otherwise the server time is stored.
	 */
	private JSONObject banners(Query q) {
		Device d = s.device(q.get("deviceId"), true);
		d.lastAccessTime = q.text("lastAccessTime").isEmpty() ? now() : q.text("lastAccessTime");
		// The coordinates are replaced only when a latitude is sent, so a call without location
		// keeps the last known position. Longitude is copied together with latitude.
		if (!q.text("latitude").isEmpty()) {
			d.latitude = q.text("latitude");
			d.longitude = q.text("longitude");
		}
		JSONArray banners = new JSONArray();
		// current() drops banners outside their validFrom/validTo dates. is_external is sent as
		// the text "true" or "false" rather than a JSON boolean.
		for (JSONObject b : current(s.seed.optJSONArray("banners"))) {
			banners.put(obj("image_path", b.optString("image_path"),
					"is_external", String.valueOf(b.optBoolean("is_external")),
					"link", b.optString("link")));
		}
		return obj("broadcastMessage", s.seed.optString("broadcastMessage"), "banners", banners);
	}

	private JSONObject index(Query q) {
		double lat = q.number("latitude", Double.NaN);
		double lng = q.number("longitude", Double.NaN);
		String term = q.text("term").toLowerCase(Locale.ROOT);
		JSONArray shifts = new JSONArray();
		JSONArray categories = s.seed.optJSONArray("homeShifts");
		// Walks the seed's homeShifts in seed order and counts, per shift, the venues that would
		// show for it. A venue counts when it takes orders and is accepting them, or takes table
		// bookings. Its mealShifts must include the shift name (case-insensitive), it must lie
		// within searchRadiusKm, and it must match the term, menu items included.
		for (int i = 0; categories != null && i < categories.length(); i++) {
			JSONObject c = categories.optJSONObject(i);
			int count = 0;
			for (Venue v : s.venues) {
				if (!(v.orderFood && v.acceptingOrders) && !v.tableBooking) continue;
				if (!containsIgnoreCase(v.mealShifts, c.optString("name"))) continue;
				if (Double.isNaN(lat) || Double.isNaN(lng) || distanceKm(lat, lng, v.lat, v.lng) > s.searchRadiusKm) continue;
				if (!term.isEmpty() && !matches(v, term, true)) continue;
				count++;
			}
			// Shifts with no venue are left out. The label is singular only for exactly one, e.g.
			// 1 gives "1 Restaurant" and 3 gives "3 Restaurants".
			if (count > 0) {
				shifts.put(obj("name", c.optString("name"), "image_path", c.optString("image_path"),
						"label", count + (count == 1 ? " Restaurant" : " Restaurants")));
			}
		}
		return obj("shifts", shifts);
	}

	// ================================================================== B. authentication & account

	private JSONObject login(Query q) {
		// Error codes in the answer: 0 means logged in (with the user object), 1 means refused,
		// and 2 means the account exists but its mobile number is unverified (with user_id for the
		// OTP screen). The password is read raw and trimmed, with null treated as empty.
		String email = q.text("email");
		String password = q.get("password") == null ? "" : q.get("password").trim();
		if (email.isEmpty() || password.isEmpty()) {
			return obj("response", obj("error", 1, "message", "Please enter your email and password"));
		}
		User u = s.userByEmail(email);
		if (u != null && u.password == null) {
			return obj("response", obj("error", 1, "message",
					"This account signs in with " + u.provider + ". Please use the " + u.provider + " button."));
		}
		if (u == null || !u.password.equals(password)) {
			return obj("response", obj("error", 1, "message", "Invalid email or password"));
		}
		// The correct password for an unverified account issues a fresh signup OTP, which also
		// invalidates older ones, instead of logging in.
		if (!u.verified) {
			issueOtp("signup", u.id, u.phone, u.email);
			return obj("response", obj("error", 2, "user_id", u.id,
					"message", "Please verify your mobile number with the OTP sent to " + u.phone));
		}
		logIn(q.get("deviceId"), u);
		return obj("response", obj("error", 0, "user", userJson(u, true)));
	}

	/**
	 * Answers in a different shape from login: top-level error/errorMessage on failure and a
	 * top-level user on success, with no "response" wrapper. Both provider and uid are required.
	 * An email is optional, but when sent it must match EMAIL.
	 */
	private JSONObject socialLogin(Query q) {
		String provider = q.text("provider");
		String uid = q.text("uid");
		String email = q.text("email");
		if (provider.isEmpty() || uid.isEmpty()) {
			return obj("error", 1, "errorMessage", "provider and uid are required");
		}
		if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
			return obj("error", 1, "errorMessage", "Invalid email");
		}
		// The loop does not break, so if several users carry the same provider and uid, the last
		// one in the list is used.
		User u = null;
		for (User x : s.users) {
			if (provider.equalsIgnoreCase(x.provider) && uid.equals(x.providerUid)) {
				u = x;
			}
		}
		// Without a provider match, an account with the same email is used. It is linked to this
		// provider and marked verified only when it has no provider yet. An email account already
		// tied to some provider is logged in as it is, without relinking.
		if (u == null && !email.isEmpty()) {
			u = s.userByEmail(email);
			if (u != null && u.provider == null) {
				u.provider = provider;
				u.providerUid = uid;
				u.verified = true;
			}
		}
		// A brand-new social user gets an empty phone and a null password. The null password is
		// what login, forgotPassword and updatePassword treat as a social-only account. Such a
		// user is verified at once, with no OTP step.
		if (u == null) {
			u = newUser(q.text("firstName"), email, "", null);
			u.lastName = q.text("lastName");
			u.provider = provider;
			u.providerUid = uid;
			u.verified = true;
			notify(u.id, "Welcome to Eatz, " + u.firstName + "!");
		}
		logIn(q.get("deviceId"), u);
		return obj("user", userJson(u, false));
	}

	/**
	 * A malformed email gets a top-level error with the message in an array. An unknown account or
	 * a social-only one gets error 3 inside "response".
	 */
	private JSONObject forgotPassword(Query q) {
		String email = q.text("email");
		if (!EMAIL.matcher(email).matches()) {
			return obj("error", 1, "message", new JSONArray().put("Please enter a valid email address."));
		}
		User u = s.userByEmail(email);
		if (u == null) {
			return obj("response", obj("error", 3, "message",
					"We could not find an account for <b>" + email + "</b>. Please sign up."));
		}
		if (u.password == null) {
			return obj("response", obj("error", 3, "message",
					"This account signs in with " + u.provider + ". Please use the " + u.provider + " button."));
		}
		// The stored password is replaced at once by a random one, so the old password stops
		// working even before the mail is read. The mail itself is only printed to standard
		// output.
		String temporary = randomPassword();
		u.password = temporary;
		System.out.println("[eatz-backend] MAIL to " + u.email + ": your temporary Eatz password is " + temporary);
		return obj("response", obj("error", 0, "message",
				"A new password has been sent to <b>" + u.email + "</b>. Please log in with it and change it from My Account."));
	}

	/**
	 * The checks run in a fixed order and only the first failure is reported: name, email,
	 * password length (8 or more after trimming), then phone. The phone must have at least 10
	 * digits as counted by digits(), so a number written with a country code also passes.
	 */
	private JSONObject signup(Query q) {
		String email = q.text("email");
		String password = q.get("password") == null ? "" : q.get("password").trim();
		String name = q.text("firstName");
		String phone = q.text("phone");
		String error = null;
		if (name.isEmpty()) {
			error = "Please enter your name";
		} else if (!EMAIL.matcher(email).matches()) {
			error = "Please enter a valid email address";
		} else if (password.length() < 8) {
			error = "Password must be at least 8 characters";
		} else if (digits(phone).length() < 10) {
			error = "Please enter a valid 10 digit mobile number";
		}
		// A verified account with this email blocks signup. An unverified one is reused and
		// overwritten, with new name, phone and password, so an abandoned signup can be started
		// again with a fresh OTP.
		User existing = s.userByEmail(email);
		if (error == null && existing != null && existing.verified) {
			error = "An account with this email already exists. Please login.";
		}
		User samePhone = s.userByPhone(phone);
		// The phone conflict counts only against a different, verified user. An unverified account
		// holding the same number does not block signup.
		if (error == null && samePhone != null && samePhone != existing && samePhone.verified) {
			error = "This mobile number is already registered with another account";
		}
		if (error != null) {
			return obj("response", obj("error", 1, "message", error));
		}
		User u = existing;
		if (u == null) {
			u = newUser(name, email, phone, password);
		} else {
			u.firstName = name;
			u.phone = phone;
			u.password = password;
		}
		// The OTP goes to both phone and email. The account stays unverified until
		// verify_otp_for_signup succeeds with this code.
		issueOtp("signup", u.id, u.phone, u.email);
		return obj("response", obj("error", 0, "user_id", u.id, "message", "An OTP has been sent to " + u.phone));
	}

	/**
	 * Failures answer with a top-level "message" and success with "response":"success". The client
	 * tells them apart by which key is present. An already verified user gets no new code.
	 */
	private JSONObject resendSignupOtp(Query q) {
		User u = s.user(q.get("userId"));
		if (u == null) {
			return obj("message", "We could not find your account. Please sign up again.");
		}
		if (u.verified) {
			return obj("message", "Your mobile number is already verified. Please login.");
		}
		issueOtp("signup", u.id, u.phone, u.email);
		return obj("response", "success");
	}

	/**
	 * verifyOtp consumes the code on success, so the same OTP cannot verify twice.
	 */
	private JSONObject verifySignupOtp(Query q) {
		User u = s.user(q.get("userId"));
		if (u == null || !verifyOtp("signup", u.id, q.text("otpValue"))) {
			return obj("response", obj("message", "failure", "error", 1,
					"reason", "The OTP is incorrect or has expired"));
		}
		// first records whether this call did the verification. The welcome notification is then
		// sent only once, even if an account somehow verifies again.
		boolean first = !u.verified;
		u.verified = true;
		logIn(q.get("deviceId"), u);
		if (first) {
			notify(u.id, "Welcome to Eatz, " + u.firstName + "! Your mobile number is verified.");
		}
		return obj("response", obj("message", "success", "user", userJson(u, true)));
	}

	/**
	 * The device is looked up without the create flag, so an unknown device answers like one with
	 * nobody logged in. Logging out only unbinds the user from this device; the user's other
	 * devices stay logged in.
	 */
	private JSONObject logout(Query q) {
		Device d = s.device(q.get("deviceId"), false);
		if (d == null || d.userId == null) {
			return obj("response", obj("message", "No user is logged in on this device"));
		}
		d.userId = null;
		return obj("response", obj("message", "success"));
	}

	/**
	 * Lists the user's saved addresses together with the profile. A missing or empty phone is sent
	 * as the literal text "null".
	 */
	private JSONObject profile(Query q) {
		User u = s.user(q.get("userId"));
		if (u == null) {
			return obj("error", 1, "message", "User not found");
		}
		JSONArray list = new JSONArray();
		for (Address a : s.addresses) {
			if (a.userId == u.id) list.put(addressJson(a));
		}
		return obj("arrUserDetails", obj("id", u.id, "firstname", u.firstName, "lastname", u.lastName,
				"email", u.email, "phone", u.phone == null || u.phone.isEmpty() ? "null" : u.phone,
				"user_addresses", list));
	}

	/**
	 * Works in two calls. Without otpValue, the new details are validated, kept as a
	 * PendingProfile, and an OTP is sent to the new phone and email. With otpValue, the same
	 * validation runs again before the OTP is checked.
	 */
	private JSONObject updateProfile(Query q) {
		User u = s.user(q.get("userId"));
		if (u == null) {
			return obj("arrResponse", obj("error", 1, "message", "User not found"));
		}
		String name = q.text("newFirstName");
		String email = q.text("newEmail");
		String phone = q.text("newPhone");
		String otp = q.text("otpValue");
		String error = null;
		User other = s.userByEmail(email);
		User otherPhone = s.userByPhone(phone);
		if (name.isEmpty()) {
			error = "Please enter your name";
		} else if (!EMAIL.matcher(email).matches()) {
			error = "Please enter a valid email address";
		} else if (digits(phone).length() != 10) {
			error = "Please enter a valid 10 digit mobile number";
		} else if (other != null && other != u) {
			error = "This email is already registered with another account";
		} else if (otherPhone != null && otherPhone != u) {
			error = "This mobile number is already registered with another account";
		}
		if (error != null) {
			return obj("arrResponse", obj("error", 1, "message", error));
		}
		// A new request replaces any earlier pending profile of the user. issueOtp also
		// invalidates the older profile OTP, so only the latest request can be confirmed.
		if (otp.isEmpty()) {
			PendingProfile p = new PendingProfile();
			p.firstName = name;
			p.email = email;
			p.phone = phone;
			s.pendingProfiles.put(u.id, p);
			issueOtp("profile", u.id, phone, email);
			return obj("arrResponse", obj("error", 0, "message", "An OTP has been sent to " + phone));
		}
		PendingProfile p = s.pendingProfiles.get(u.id);
		if (p == null) {
			return obj("arrResponse", obj("error", 1, "message", "Please request an OTP first"));
		}
		// verifyOtp uses up the code before the comparison below. On a mismatch the pending
		// profile remains, but a new OTP has to be requested.
		if (!verifyOtp("profile", u.id, otp)) {
			return obj("arrResponse", obj("error", 1, "message", "The OTP is incorrect or has expired"));
		}
		// Guards against details edited after the OTP was sent. The name is compared exactly, the
		// email ignoring case, and the phone by Store.phoneKey, so a verified code only ever saves
		// the details it was issued for.
		if (!p.firstName.equals(name) || !p.email.equalsIgnoreCase(email) || !Store.phoneKey(p.phone).equals(Store.phoneKey(phone))) {
			return obj("arrResponse", obj("error", 1, "message", "Your details changed after the OTP was sent. Please try again."));
		}
		u.firstName = name;
		u.email = email;
		u.phone = phone;
		s.pendingProfiles.remove(u.id);
		return obj("arrResponse", obj("error", 0, "message", "User Details Updated successfully"));
	}

	private JSONObject updatePassword(Query q) {
		User u = s.user(q.get("userId"));
		// The three passwords are compared as sent, without the trimming login and signup apply.
		// error stays 1 unless every check passes.
		String current = q.get("currentPassword") == null ? "" : q.get("currentPassword");
		String next = q.get("newPassword") == null ? "" : q.get("newPassword");
		String confirm = q.get("confirmPassword") == null ? "" : q.get("confirmPassword");
		String message;
		int error = 1;
		if (u == null) {
			message = "User not found";
		} else if (u.password == null) {
			message = "This account signs in with " + u.provider + " and has no password to change";
		} else if (!u.password.equals(current)) {
			message = "Your current password is incorrect";
		} else if (next.length() < 8) {
			message = "The new password must be at least 8 characters";
		} else if (!next.equals(confirm)) {
			message = "New password and confirm password do not match";
		} else if (next.equals(current)) {
			message = "The new password must be different from the current one";
		} else {
			u.password = next;
			message = "Your password has been changed successfully";
			error = 0;
		}
		return obj("arrResponse", obj("error", error, "message", message));
	}

	// ================================================================== C. addresses & delivery zone

	private JSONObject savedAddresses(Query q) {
		// An unknown user gets an empty list rather than an error.
		User u = s.user(q.get("userId"));
		JSONArray list = new JSONArray();
		for (Address a : s.addresses) {
			if (u != null && a.userId == u.id) list.put(addressJson(a));
		}
		return obj("user_addresses", list);
	}

	private JSONObject saveAddress(Query q) {
		User u = s.user(q.get("userId"));
		if (u == null) {
			return obj("response", obj("message", "Please login to save an address"));
		}
		// An id makes this an edit, and the address must belong to the user. For a new address the
		// type defaults to 0, which fails the range check, so a new address must send type 1
		// (Home), 2 (Office) or 3 (Other).
		boolean edit = !q.text("id").isEmpty();
		Address a = null;
		if (edit) {
			a = address(u, q.text("id"));
			if (a == null) {
				return obj("response", obj("message", "Address not found"));
			}
		}
		int type = q.integer("save_address_type", edit ? a.type : 0);
		if (type < 1 || type > 3) {
			return obj("response", obj("message", "Please choose Home, Office or Other"));
		}
		// On an edit, a missing "address" parameter keeps the stored text. The coordinates,
		// however, are always taken from this request, so an edit must resend them.
		String place = q.has("address") ? q.text("address") : (edit ? a.address : "");
		double lat = q.number("latitude", Double.NaN);
		double lng = q.number("longitude", Double.NaN);
		if (place.isEmpty()) {
			return obj("response", obj("message", "Please pick the location on the map"));
		}
		// Missing coordinates and the point (0, 0) are both refused. (0, 0) is treated as "no
		// location picked".
		if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) {
			return obj("response", obj("message", "The location of this address is not valid"));
		}
		if (!edit) {
			a = new Address();
			// The id is taken from the store's counter before the address is added, so ids grow
			// with each new address.
			a.id = s.nextAddressId++;
			a.userId = u.id;
			s.addresses.add(a);
		}
		a.type = type;
		// Home and Office always get their fixed names. For type 3 the name is set from
		// otherAddressName, or "Other" if none is sent, when creating. On an edit with no
		// otherAddressName the stored name is kept.
		if (type == 1) {
			a.name = "Home";
		} else if (type == 2) {
			a.name = "Office";
		} else if (!q.text("otherAddressName").isEmpty() || !edit || a.name == null) {
			a.name = q.text("otherAddressName").isEmpty() ? "Other" : q.text("otherAddressName");
		}
		a.address = place;
		a.flat = q.text("flat");
		a.landmark = q.text("landmark");
		a.latitude = q.text("latitude");
		a.longitude = q.text("longitude");
		return obj("response", obj("message", "success", "id", a.id));
	}

	/**
	 * The address is found only among the user's own, so another user's id answers "Address not
	 * found".
	 */
	private JSONObject deleteAddress(Query q) {
		User u = s.user(q.get("userId"));
		Address a = u == null ? null : address(u, q.text("addressId"));
		if (a == null) {
			return obj("response", obj("message", "Address not found"));
		}
		s.addresses.remove(a);
		return obj("response", obj("message", "Address deleted successfully."));
	}

	/**
	 * All four coordinates are required; any missing one answers "failed" with no distance.
	 */
	private JSONObject distance(Query q) {
		double vLat = q.number("venueLatitude", Double.NaN);
		double vLng = q.number("venueLongitude", Double.NaN);
		double dLat = q.number("destinationLatitude", Double.NaN);
		double dLng = q.number("destinationLongitude", Double.NaN);
		if (Double.isNaN(vLat) || Double.isNaN(vLng) || Double.isNaN(dLat) || Double.isNaN(dLng)) {
			return obj("response", "failed", "message", "Invalid location");
		}
		// The client sends the venue's coordinates, not its id. A venue within 0.2 km of them
		// supplies its own deliveryRadiusKm; otherwise the seed's defaultDeliveryRadiusKm (5 if
		// absent) applies. When several venues are that close, the nearest wins.
		double radius = s.seed.optDouble("defaultDeliveryRadiusKm", 5);
		Venue nearest = null;
		for (Venue v : s.venues) {
			if (distanceKm(vLat, vLng, v.lat, v.lng) <= 0.2
					&& (nearest == null || distanceKm(vLat, vLng, v.lat, v.lng) < distanceKm(vLat, vLng, nearest.lat, nearest.lng))) {
				nearest = v;
			}
		}
		if (nearest != null) {
			radius = nearest.deliveryRadiusKm;
		}
		double d = distanceKm(vLat, vLng, dLat, dLng);
		// The destination is inside when its distance is at most the radius. For example, 4.8 km
		// against a 5 km radius is a "success", and both values are sent as Store.km text.
		if (d <= radius) {
			return obj("response", "success", "distance", Store.km(d), "radius", Store.km(radius));
		}
		return obj("response", "failed", "distance", Store.km(d), "radius", Store.km(radius),
				"message", "Its too far for us, we do not deliver the location you selected");
	}

	// ================================================================== D. discovery, restaurant pages, favourites, reviews

	private JSONObject search(Query q) {
		// An unknown sortby falls back to the store's defaultSort. Each filter list is cut down by
		// known() to keys the facet really has, so unknown keys are neither applied nor echoed
		// back as selected.
		String type = q.text("searchType");
		double lat = q.number("latitude", Double.NaN);
		double lng = q.number("longitude", Double.NaN);
		String term = q.text("term").toLowerCase(Locale.ROOT);
		final String sort = s.sortOptions.containsKey(q.text("sortby")) ? q.text("sortby") : s.defaultSort;
		Set<String> locations = known(Store.keySet(q.text("locations")), s.locations.keySet());
		Set<String> cuisines = known(Store.keySet(q.text("cuisines")), s.cuisines.keySet());
		Set<String> features = known(Store.keySet(q.text("features")), s.features.keySet());
		Set<String> costForTwo = known(Store.keySet(q.text("costfortwo")), s.costForTwo.keySet());
		Set<String> orderValueKeys = new LinkedHashSet<String>();
		for (JSONObject o : s.orderValues) orderValueKeys.add(o.optString("key"));
		Set<String> orderValue = known(Store.keySet(q.text("ordervalue")), orderValueKeys);
		// Pages start at 1; 0 or a negative page is treated as 1.
		int page = Math.max(1, q.integer("page", 1));

		final List<Venue> found = new ArrayList<Venue>();
		final java.util.Map<Venue, Double> dist = new java.util.HashMap<Venue, Double>();
		// Without coordinates the loop stops at once. The answer then has no venues but still
		// carries every facet list, so the filter screen can be drawn.
		for (Venue v : s.venues) {
			if (Double.isNaN(lat) || Double.isNaN(lng)) break;
			double d = distanceKm(lat, lng, v.lat, v.lng);
			boolean ok;
			// order_food keeps venues accepting orders within their own delivery radius.
			// book_a_table keeps booking venues within searchRadiusKm and does not match the term
			// against menu items. Any other type keeps either kind within searchRadiusKm.
			if (type.equals("order_food")) {
				ok = v.orderFood && v.acceptingOrders && d <= v.deliveryRadiusKm;
			} else if (type.equals("book_a_table")) {
				ok = v.tableBooking && d <= s.searchRadiusKm;
			} else {
				ok = ((v.orderFood && v.acceptingOrders) || v.tableBooking) && d <= s.searchRadiusKm;
			}
			if (!ok) continue;
			if (!term.isEmpty() && !matches(v, term, !type.equals("book_a_table"))) continue;
			// Locations need the venue's one location to be selected; cuisines need any one in
			// common; features need all selected ones; cost for two needs the exact
			// averageMealForTwo. Order value uses the ranges in inOrderValue.
			if (!locations.isEmpty() && !locations.contains(v.locationId)) continue;
			if (!cuisines.isEmpty() && Collections.disjoint(cuisines, v.cuisineKeys)) continue;
			if (!features.isEmpty() && !v.featureKeys.containsAll(features)) continue;
			if (!costForTwo.isEmpty() && !costForTwo.contains(String.valueOf(v.averageMealForTwo))) continue;
			if (!orderValue.isEmpty() && !inOrderValue(v, orderValue)) continue;
			found.add(v);
			// The distance is kept per venue so the comparator and venueSummary reuse it instead
			// of recomputing it.
			dist.put(v, d);
		}
		// Rating sorts high to low. min_order, delivery_time and cost_for_two sort low to high.
		// Ties, and any other sort key, fall back to the nearest venue first.
		Collections.sort(found, new Comparator<Venue>() {
			@Override
			public int compare(Venue a, Venue b) {
				int c;
				if (sort.equals("rating")) {
					c = Double.compare(ratingValue(b), ratingValue(a));
				} else if (sort.equals("min_order")) {
					c = Integer.compare(a.minOrder, b.minOrder);
				} else if (sort.equals("delivery_time")) {
					c = Integer.compare(a.deliveryWithin, b.deliveryWithin);
				} else if (sort.equals("cost_for_two")) {
					c = Integer.compare(a.averageMealForTwo, b.averageMealForTwo);
				} else {
					c = 0;
				}
				return c != 0 ? c : Double.compare(dist.get(a), dist.get(b));
			}
		});
		JSONArray venues = new JSONArray();
		// Pages are pageSize wide. For example, with pageSize 10, page 3 covers found[20..29]. A
		// page past the end gives an empty venues array while total_records still counts every
		// match.
		int from = (page - 1) * s.pageSize;
		for (int i = from; i < found.size() && i < from + s.pageSize; i++) {
			venues.put(venueSummary(found.get(i), dist.get(found.get(i))));
		}
		JSONObject orderValueFacet = new JSONObject();
		for (JSONObject o : s.orderValues) put(orderValueFacet, o.optString("key"), o.optString("label"));
		JSONObject bounds;
		// The map bounds enclose the matches. With no match they collapse to the searched point,
		// or to an empty object when no point was sent. The starting values are the extremes of
		// latitude and longitude, so the first venue always replaces them.
		if (found.isEmpty()) {
			bounds = Double.isNaN(lat) ? new JSONObject() : obj("north", lat, "south", lat, "east", lng, "west", lng);
		} else {
			double n = -90, so = 90, e = -180, w = 180;
			for (Venue v : found) {
				n = Math.max(n, v.lat);
				so = Math.min(so, v.lat);
				e = Math.max(e, v.lng);
				w = Math.min(w, v.lng);
			}
			bounds = obj("north", n, "south", so, "east", e, "west", w);
		}
		JSONObject result = obj(
				"venues", venues,
				"total_records", found.size(),
				"page", page,
				"arrSortArray", new JSONObject(s.sortOptions),
				"arrCuisinesList", new JSONObject(s.cuisines),
				"arrLocationsList", new JSONObject(s.locations),
				"arrFeaturesList", new JSONObject(s.features),
				"arrOrderValue", orderValueFacet,
				"arrCostForTwoList", new JSONObject(s.costForTwo),
				"boundries", bounds,
				"sSortingSelected", s.sortOptions.containsKey(sort) ? s.sortOptions.get(sort) : "",
				"arrCuisinesSelected", arr(new ArrayList<String>(cuisines)),
				"arrLocationsSelected", arr(new ArrayList<String>(locations)),
				"arrFeaturesSelected", arr(new ArrayList<String>(features)),
				"arrOrderValueSelected", arr(new ArrayList<String>(orderValue)),
				"arrCostForTwoSelected", arr(new ArrayList<String>(costForTwo)));
		return obj("arrSearchResponse", result);
	}

	/**
	 * Refused with an error array when the alias is unknown or the venue takes no orders. A venue
	 * not accepting orders still gets its menu, with acceptingOrders 0.
	 */
	private JSONObject menu(Query q) {
		Venue v = s.venueByAlias(q.text("linkalias"));
		if (v == null) {
			return obj("error", 1, "message", new JSONArray().put("No restaurant found for that link"));
		}
		if (!v.orderFood) {
			return obj("error", 1, "message", new JSONArray().put(v.name + " does not take online orders"));
		}
		// payment_type_id is "1" for cash only, "3" for cash plus at least one gateway, and "2"
		// when cash on delivery is off.
		JSONObject detail = obj("email", v.email, "payment_type_id", v.cod ? (v.paymentGateways.isEmpty() ? "1" : "3") : "2",
				"overview", v.overview);
		JSONObject details = obj("id", v.id, "venue_name", v.name, "linkalias", v.alias,
				"city_id", cityId(), "phone", v.phone, "phone2", v.phone2, "mobile", v.mobile, "exotic_ext", v.exoticExt,
				"address1", v.address1, "location", location(v), "venue_location", venueLocation(v),
				"venue_detail", detail, "venue_order_setting", orderSetting(v));
		JSONObject general = new JSONObject();
		JSONObject recommended = new JSONObject();
		List<String> categories = new ArrayList<String>();
		for (Category c : v.menu) {
			JSONObject items = new JSONObject();
			for (Item it : c.items) {
				// Unavailable items and items without variations are left out. A category left
				// with no items is dropped from both the menu and VenueMenu_list.
				if (!it.available || it.variations.isEmpty()) continue;
				JSONObject variations = new JSONObject();
				for (Variation var : it.variations) {
					// Each variation is keyed "id|price" and maps to its name. For example,
					// variation 57 at 180 gives "57|180". The client splits the key to get both
					// values.
					put(variations, var.id + "|" + var.price, var.name);
				}
				JSONObject item = obj("variations", variations, "details", obj("name", it.name,
						"description", it.description, "image", it.image, "spicy", it.spicy,
						"veg_type", it.vegType, "is_recommended", it.recommended));
				put(items, String.valueOf(it.id), item);
				// Recommended items appear twice: under their category and in the second
				// product_list object.
				if (it.recommended) {
					put(recommended, String.valueOf(it.id), item);
				}
			}
			if (items.length() > 0) {
				categories.add(c.name);
				put(general, c.name, items);
			}
		}
		JSONObject answer = obj("details", details);
		if (!v.exotelNumber.isEmpty()) {
			put(answer, "exotelnumber", v.exotelNumber);
		}
		put(answer, "deal", joinDeal(v));
		put(answer, "isFavourite", isFavourite(q.get("userId"), v) ? 1 : 0);
		put(answer, "acceptingOrders", v.acceptingOrders ? 1 : 0);
		put(answer, "venue_attributes", obj("VenueMenu_list", arr(categories), "Cuisine_list", arr(cuisineNames(v))));
		// product_list is a two-element array: all items by category first, recommended items
		// second.
		put(answer, "product_list", new JSONArray().put(general).put(recommended));
		return answer;
	}

	/**
	 * hasOrderfood needs online ordering and acceptance of orders, while hasServing only needs
	 * online ordering. exotelnumber, venueShiftTimings and deal are added only when the venue has
	 * them.
	 */
	private JSONObject venueDetails(Query q) {
		Venue v = s.venueByAlias(q.text("linkAlias"));
		if (v == null) {
			return obj("error", 1, "message", new JSONArray().put("No restaurant found for that link"));
		}
		JSONObject detail = obj("id", v.id, "venue_name", v.name, "linkalias", v.alias,
				"venue_timings", timingsText(v), "venue_location", venueLocation(v),
				"phone", v.phone, "phone2", v.phone2, "mobile", v.mobile, "exotic_ext", v.exoticExt,
				"rating", rating(v), "rating_count", ratingCount(v), "address1", v.address1,
				"image_path", v.imagePath, "location", location(v), "averagemealpertwo", v.averageMealForTwo,
				"venue_attributes", obj("Cuisine_list", arr(cuisineNames(v)), "Drink_list", arr(v.drinks),
						"Feature_list", arr(featureNames(v)), "Venue_list", arr(v.venueTypes)),
				"venue_detail", obj("overview", v.overview, "email", v.email));
		JSONObject answer = obj("venueDetail", detail,
				"isFavourite", isFavourite(q.get("userId"), v) ? 1 : 0,
				"hasOrderfood", v.orderFood && v.acceptingOrders ? 1 : 0,
				"hasBooking", v.tableBooking ? 1 : 0,
				"hasServing", v.orderFood ? 1 : 0);
		if (!v.exotelNumber.isEmpty()) {
			put(answer, "exotelnumber", v.exotelNumber);
		}
		if (v.shiftTimings != null) {
			put(answer, "venueShiftTimings", v.shiftTimings);
		}
		if (!v.deal.isEmpty()) {
			put(answer, "deal", arr(v.deal));
		}
		return answer;
	}

	/**
	 * An unknown alias gives an empty list rather than an error.
	 */
	private JSONObject reviewDetails(Query q) {
		Venue v = s.venueByAlias(q.text("linkAlias"));
		JSONArray list = new JSONArray();
		if (v != null) {
			List<Review> mine = new ArrayList<Review>();
			for (Review r : s.reviews) {
				if (r.venueId == v.id) mine.add(r);
			}
			// Newest first by comparing the created texts. Reviews with the same created value are
			// ordered by the higher id first.
			Collections.sort(mine, new Comparator<Review>() {
				@Override
				public int compare(Review a, Review b) {
					int c = b.created.compareTo(a.created);
					return c != 0 ? c : Integer.compare(b.id, a.id);
				}
			});
			for (Review r : mine) {
				JSONObject o = obj("id", r.id, "guestname", r.guestName, "reviewTime", r.created, "rating", r.rating,
						"title", r.title, "comment", r.comment);
				// A userId of 0 marks a guest review, and such a review carries no user object.
				User u = r.userId == 0 ? null : s.user(String.valueOf(r.userId));
				if (u != null) {
					put(o, "user", obj("id", u.id, "profile_photo", u.profilePhoto));
				}
				list.put(o);
			}
		}
		return obj("reviews", list);
	}

	/**
	 * The user is checked before the venue, so a logged-out request gets the login message even
	 * for a bad venue id.
	 */
	private JSONObject manageFavourites(Query q) {
		User u = s.user(q.get("userId"));
		Venue v = s.venue(q.integer("venueId", -1));
		String action = q.text("actionType");
		if (u == null) {
			return obj("arrResponse", obj("message", "Please login to manage your favourites"));
		}
		if (v == null) {
			return obj("arrResponse", obj("message", "Restaurant not found"));
		}
		// Each user's favourites are an insertion-ordered set, created on first use. Adding twice
		// keeps one entry, and my_favourites lists venues in the order they were added.
		Set<Integer> set = s.favourites.get(u.id);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			s.favourites.put(u.id, (LinkedHashSet<Integer>) set);
		}
		// actionType is matched ignoring case. The answer's isFavourite reflects the set after the
		// change.
		if (action.equalsIgnoreCase("add")) {
			set.add(v.id);
		} else if (action.equalsIgnoreCase("remove")) {
			set.remove(v.id);
		} else {
			return obj("arrResponse", obj("message", "Unknown action " + action));
		}
		return obj("arrResponse", obj("message", "success", "isFavourite", set.contains(v.id) ? 1 : 0));
	}

	private JSONObject myFavourites(Query q) {
		User u = s.user(q.get("userId"));
		JSONArray list = new JSONArray();
		if (u != null && s.favourites.containsKey(u.id)) {
			// Favourites whose venue no longer exists are skipped rather than failing the list.
			for (Integer id : s.favourites.get(u.id)) {
				Venue v = s.venue(id);
				if (v == null) continue;
				list.put(obj("id", v.id, "venue_name", v.name, "linkalias", v.alias, "rating", rating(v),
						"averagemealpertwo", v.averageMealForTwo, "address1", v.address1, "phone", v.phone,
						"exotic_ext", v.exoticExt, "location", location(v),
						"venue_attributes", obj("Cuisine_list", arr(cuisineNames(v))),
						"venue_workday_timings", workdayTimings(v),
						"shift_timings", v.shiftTimings == null ? new JSONObject() : v.shiftTimings,
						"hasOrderfood", v.orderFood && v.acceptingOrders ? 1 : 0, "hasBooking", v.tableBooking ? 1 : 0));
			}
		}
		return obj("arrMyFavouriteDetails", list);
	}

	// ================================================================== E. food ordering, payment, order history

	private JSONObject applyCoupon(Query q) {
		// The venue, user and amount feed checkCoupon unchanged. An unknown venue or a logged-out
		// user is handled there.
		Venue v = s.venue(q.integer("venueId", -1));
		User u = s.user(q.get("userId"));
		double amount = q.number("totalAmount", 0);
		Coupon c = checkCoupon(q.text("code"), v, u, amount, q.text("orderType"));
		if (c.error != null) {
			return obj("response", obj("error", 1, "message", c.error));
		}
		// finalsubtotal is the rounded amount minus the discount, never below 0. For example,
		// 499.6 rounds to 500, and a discount of 50 leaves "450". Amounts are sent as text.
		return obj("response", obj("error", 0, "discountamount", String.valueOf(c.discount),
				"finalsubtotal", String.valueOf(Math.max(0, Math.round(amount) - c.discount)),
				"couponId", c.id, "discount_type", c.type, "code", c.code,
				"message", "Coupon " + c.code + " applied. You save Rs." + c.discount));
	}

	private JSONObject checkout(Query q) {
		Venue v = s.venue(q.integer("venueId", -1));
		if (v == null || !v.orderFood) {
			return obj("message", "This restaurant does not take online orders");
		}
		// Delivery slots are numbered from "1" in time order. The map is empty when the venue is
		// not accepting orders or is closed today.
		JSONObject slots = new JSONObject();
		int n = 1;
		for (String slot : deliverySlots(v)) {
			put(slots, String.valueOf(n++), slot);
		}
		JSONArray gateways = new JSONArray();
		JSONArray all = s.seed.optJSONArray("paymentGateways");
		// Only gateways listed in both the seed and the venue (Type compared ignoring case) are
		// offered, in seed order.
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject g = all.optJSONObject(i);
			if (containsIgnoreCase(v.paymentGateways, g.optString("Type"))) {
				gateways.put(obj("Type", g.optString("Type"), "ImageUrl", g.optString("ImageUrl")));
			}
		}
		JSONObject answer = obj("details", obj("id", v.id, "venue_name", v.name, "linkalias", v.alias,
						"address1", v.address1, "subscription_id", v.subscriptionId, "location", location(v)),
				"time_slots", slots,
				"codApplicable", v.cod ? "yes" : "no",
				"deliveryTypes", arr(v.deliveryTypes),
				"paymentGatewayTypes", gateways);
		// The seed's gateway config object is attached only when the venue lists that gateway and
		// the seed defines the config.
		if (containsIgnoreCase(v.paymentGateways, "paytm") && s.seed.optJSONObject("paytmConfig") != null) {
			put(answer, "PAYTM_CONFIG", s.seed.optJSONObject("paytmConfig"));
		}
		// A venue not accepting orders still gets the full checkout data, plus a message.
		if (!v.acceptingOrders) {
			put(answer, "message", v.name + " is not accepting online orders right now");
		}
		return answer;
	}

	private JSONObject placeOrder(Query q) {
		// The venue comes from venueId, or from CartVenueId when venueId is absent. No Order is
		// created until every check below has passed, so a refused request changes nothing in the
		// store.
		Venue v = s.venue(q.integer("venueId", q.integer("CartVenueId", -1)));
		User u = s.user(q.get("userId"));
		String deliveryType = q.text("deliveryType");
		String paymentType = q.text("paymentType");
		if (v == null || !v.orderFood) {
			return orderFailure("This restaurant does not take online orders");
		}
		if (!v.acceptingOrders) {
			return orderFailure(v.name + " is not accepting online orders right now");
		}
		// A CartVenueId that differs from the chosen venue means the cart was filled elsewhere.
		if (!q.text("CartVenueId").isEmpty() && q.integer("CartVenueId", -1) != v.id) {
			return orderFailure("Your cart has items from another restaurant");
		}
		// The cart is a JSON object of variation id to quantity. For example, {"57":2,"58":1} with
		// prices 180 and 90 gives a subTotal of 450. A single bad line fails the whole order.
		JSONObject cart = Store.parseObject(q.text("item"));
		if (cart == null || cart.length() == 0) {
			return orderFailure("Your cart is empty");
		}
		List<OrderItem> items = new ArrayList<OrderItem>();
		int subTotal = 0;
		Iterator<String> keys = cart.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Variation var = s.variations.get(Store.parseInt(key, -1));
			int qty = cart.optInt(key, 0);
			if (var == null || var.venue != v) {
				return orderFailure("An item in your cart is not on " + v.name + "'s menu");
			}
			if (!var.item.available) {
				return orderFailure(var.item.name + " is not available right now");
			}
			// Quantities must be 1 to 50. A missing or non-numeric quantity reads as 0 and is
			// refused.
			if (qty <= 0 || qty > 50) {
				return orderFailure("Please check the quantity of " + var.item.name);
			}
			OrderItem oi = new OrderItem();
			oi.variationId = var.id;
			oi.itemId = var.item.id;
			oi.name = var.item.name;
			oi.variationName = var.name;
			oi.qty = qty;
			oi.price = var.price;
			oi.vegType = var.item.vegType;
			items.add(oi);
			subTotal += qty * var.price;
		}
		// The client's type is mapped to the venue's vocabulary: "Home Delivery" stays as it is,
		// "Pickup" must be offered as "Takeaway", and "Fastlane Pickup" stays as it is. Any other
		// value is refused.
		boolean delivery = deliveryType.equalsIgnoreCase("Home Delivery");
		String offered = delivery ? "Home Delivery" : deliveryType.equalsIgnoreCase("Pickup") ? "Takeaway"
				: deliveryType.equalsIgnoreCase("Fastlane Pickup") ? "Fastlane Pickup" : null;
		if (offered == null || !containsIgnoreCase(v.deliveryTypes, offered)) {
			return orderFailure("Please choose a delivery type offered by " + v.name);
		}
		boolean cod = paymentType.equalsIgnoreCase("COD");
		boolean gateway = containsIgnoreCase(v.paymentGateways, paymentType);
		boolean allowed;
		// For home delivery, either cash (if the venue allows it) or a listed gateway works. For
		// pickups, venues with subscriptionId 1 take only cash and all others take only a gateway.
		if (delivery) {
			allowed = (cod && v.cod) || gateway;
		} else if (v.subscriptionId == 1) {
			allowed = cod && v.cod;
		} else {
			allowed = gateway;
		}
		if (!allowed) {
			return orderFailure("Please choose a payment option offered for " + deliveryType);
		}
		// The minimum order is compared with the sum of item prices, before taxes, charges and
		// discount.
		if (subTotal < v.minOrder) {
			return orderFailure("The minimum order value at " + v.name + " is Rs." + v.minOrder);
		}
		String phone = q.text("userPhoneNumber");
		if (digits(phone).length() < 10) {
			return orderFailure("Please provide a valid 10 digit mobile number");
		}
		// A saved address counts only if it belongs to the logged-in user. Its coordinates then
		// replace the checkout coordinates.
		Address saved = u == null ? null : address(u, q.text("saveAddressId"));
		String lat = saved != null ? saved.latitude : q.text("checkOutLat");
		String lng = saved != null ? saved.longitude : q.text("checkOutLong");
		if (delivery) {
			if (q.text("address").isEmpty() && q.text("flat").isEmpty() && saved == null) {
				return orderFailure("Please provide a delivery address");
			}
			// The radius check runs only when both coordinates parse and are not (0, 0). Otherwise
			// the delivery is accepted without a distance test.
			double dLat = Store.parseDouble(lat, Double.NaN);
			double dLng = Store.parseDouble(lng, Double.NaN);
			if (!Double.isNaN(dLat) && !Double.isNaN(dLng) && !(dLat == 0 && dLng == 0)
					&& distanceKm(v.lat, v.lng, dLat, dLng) > v.deliveryRadiusKm) {
				return orderFailure("Its too far for us, we do not deliver the location you selected");
			}
		}
		Coupon coupon = null;
		if (!q.text("CouponCode").isEmpty()) {
			// The coupon is checked against the item subTotal and the raw deliveryType text. The
			// latter matters for free_delivery coupons.
			coupon = checkCoupon(q.text("CouponCode"), v, u, subTotal, deliveryType);
			if (coupon.error != null) {
				return orderFailure(coupon.error);
			}
		}

		Order o = new Order();
		o.id = s.nextOrderId++;
		o.venueId = v.id;
		o.userId = u == null ? 0 : u.id;
		o.deviceId = q.text("deviceId");
		o.userName = q.text("userName").isEmpty() && u != null ? u.firstName : q.text("userName");
		o.phone = phone;
		o.email = q.text("userEmail").isEmpty() && u != null ? u.email : q.text("userEmail");
		o.deliveryType = deliveryType;
		o.paymentType = paymentType;
		o.address = saved != null && q.text("address").isEmpty() ? saved.address : q.text("address");
		o.flat = saved != null && q.text("flat").isEmpty() ? saved.flat : q.text("flat");
		o.landmark = saved != null && q.text("landmark").isEmpty() ? saved.landmark : q.text("landmark");
		o.latitude = lat;
		o.longitude = lng;
		o.specialInstructions = q.has("specialInstructions") ? q.text("specialInstructions") : q.text("specialinstruction");
		o.items = items;
		o.subTotal = subTotal;
		// The percentages apply to subTotal. Each charge is stored rounded, but the total rounds
		// the unrounded sum. Example: subTotal 450, VAT 5% (22.5) and service tax 4% (18), with
		// delivery 30 and discount 45. Then vat shows 23 and total = round(520.5) - 45 = 476.
		double vat = subTotal * v.vat / 100.0;
		double serviceTax = subTotal * v.serviceCharges / 100.0;
		double serviceCharge = v.serviceCharges1 == null ? 0 : subTotal * v.serviceCharges1 / 100.0;
		// The delivery charge applies only to home delivery at venues whose deliveryChargeMode is
		// "2".
		o.deliveryCharge = delivery && "2".equals(v.deliveryChargeMode) ? v.deliveryCharge : 0;
		o.vat = (int) Math.round(vat);
		o.serviceTax = (int) Math.round(serviceTax);
		o.serviceCharge = (int) Math.round(serviceCharge);
		if (coupon != null) {
			o.couponId = coupon.id;
			o.couponCode = coupon.code;
			o.discountType = coupon.type;
			o.discount = coupon.discount;
		}
		o.total = (int) Math.max(0, Math.round(subTotal + vat + serviceTax + serviceCharge + o.deliveryCharge) - o.discount);
		// One point per orderRupeesPerPoint rupees of subTotal (default 10), using integer
		// division, so 450 gives 45. The max(1) keeps a seed value of 0 from dividing by zero.
		o.points = subTotal / Math.max(1, rewardsConfig().optInt("orderRupeesPerPoint", 10));
		// Cash orders by guests start in status 2 (Pending Verification) and get an OTP to the
		// given phone and email. All other orders start at 1 (Order Placed).
		o.guestCod = u == null && cod;
		o.status = o.guestCod ? 2 : 1;
		o.created = now();
		o.audits.put("Order Placed", o.created);
		s.orders.add(o);

		// The address is saved only for a logged-in user who asked for it and did not already pick
		// a saved one. The type is clamped to 1..3, defaulting to Other.
		if (u != null && q.integer("saveAddress", 0) == 1 && saved == null) {
			Address a = new Address();
			a.id = s.nextAddressId++;
			a.userId = u.id;
			a.type = Math.min(3, Math.max(1, q.integer("saveAddressType", 3)));
			a.name = a.type == 1 ? "Home" : a.type == 2 ? "Office" : "Other";
			a.address = o.address;
			a.flat = o.flat;
			a.landmark = o.landmark;
			a.latitude = lat;
			a.longitude = lng;
			s.addresses.add(a);
		}
		Device d = s.device(o.deviceId, true);
		String token = q.text("deviceToken");
		// Only tokens with the "android:" prefix update the device. For example, "android:abc"
		// stores "abc", and a bare prefix or any other token is ignored.
		if (token.startsWith("android:") && token.length() > "android:".length()) {
			d.deviceToken = token.substring("android:".length());
		}
		if (o.guestCod) {
			issueOtp("order", o.id, o.phone, o.email);
		}
		// notify ignores user id 0, so guests get no notification.
		notify(o.userId, "Your order #" + o.id + " at " + v.name + " has been placed. Total Rs." + o.total);
		return obj("response", obj("message", "success", "orderId", o.id, "type", "order",
				"payment", paymentType.toLowerCase(Locale.ROOT), "totalPrice", o.total, "isGuestCOD", o.guestCod));
	}

	/**
	 * Resending is only for a guest cash order still waiting for verification (status 2).
	 */
	private JSONObject resendOrderOtp(Query q) {
		Order o = s.order(q.text("orderId"));
		if (o == null) {
			return obj("message", "Order not found");
		}
		if (!o.guestCod || o.status != 2) {
			return obj("message", "This order does not need an OTP");
		}
		issueOtp("order", o.id, o.phone, o.email);
		return obj("response", "success");
	}

	/**
	 * A valid code moves the order from 2 to 1. Wrong or expired codes leave it waiting and can be
	 * retried until it expires.
	 */
	private JSONObject verifyOrderOtp(Query q) {
		Order o = s.order(q.text("orderId"));
		if (o == null || o.status != 2 || !verifyOtp("order", o.id, q.text("otpValue"))) {
			return obj("response", "failed", "message", "Please enter correct OTP");
		}
		o.status = 1;
		return obj("response", "success");
	}

	/** payment_request: the HTML page the app loads after placing an order. */
	String paymentPage(Query q) {
		// Orders still awaiting verification or already cancelled get an information page only. A
		// paymentType sent with the request overrides the one stored on the order.
		Order o = s.order(q.text("orderId"));
		if (o == null) {
			return page("Order not found", "We could not find order #" + q.text("orderId") + ".");
		}
		if (o.status == 2) {
			return page("Verification pending", "Please verify order #" + o.id + " with the OTP sent to your mobile number.");
		}
		if (o.status == 6) {
			return page("Order cancelled", "Order #" + o.id + " has been cancelled.");
		}
		String payment = q.text("paymentType").isEmpty() ? o.paymentType : q.text("paymentType");
		Venue v = s.venue(o.venueId);
		// Cash marks the order paymentConfirmed and shows a confirmation. Any other payment type
		// gets a pending page, and the order is not marked paid.
		if (payment.equalsIgnoreCase("cod")) {
			o.paymentConfirmed = true;
			return page("Order confirmed", "Thanks For your Order. Your order #" + o.id + " at " + v.name
					+ " is confirmed. Please pay Rs." + o.total + " in cash on " + (o.deliveryType.equalsIgnoreCase("Home Delivery") ? "delivery." : "pickup."));
		}
		return page("Payment pending", "The " + payment + " payment gateway cannot be reached. Order #" + o.id
				+ " is awaiting payment of Rs." + o.total + ".");
	}

	/**
	 * The order is sent in the same shape as in my_orders, via orderJson.
	 */
	private JSONObject orderDetails(Query q) {
		Order o = s.order(q.text("orderId"));
		if (o == null) {
			return obj("error", 1, "message", new JSONArray().put("Order not found"));
		}
		return obj("arrOrderDetails", orderJson(o));
	}

	private JSONObject myOrders(Query q) {
		// A logged-in user sees orders under their id. A guest sees guest orders (user id 0)
		// placed from the same device, compared by Store.deviceKey.
		User u = s.user(q.get("userId"));
		String device = Store.deviceKey(q.get("deviceId"));
		List<Order> mine = new ArrayList<Order>();
		for (Order o : s.orders) {
			if (u != null ? o.userId == u.id : o.userId == 0 && Store.deviceKey(o.deviceId).equals(device)) {
				mine.add(o);
			}
		}
		// Orders are appended as placed, so reversing lists the newest first.
		Collections.reverse(mine);
		JSONArray active = new JSONArray();
		JSONArray past = new JSONArray();
		// Statuses 1 to 4 (Placed, Pending Verification, Verified, Picked Up) are active. 5
		// Delivered, 6 Cancelled and 7 Loss are past.
		for (Order o : mine) {
			(o.status <= 4 ? active : past).put(orderJson(o));
		}
		JSONObject reasons = s.seed.optJSONObject("cancellationReasons");
		return obj("arrMyAcitveOrderDetails", active, "arrMyPastOrderDetails", past,
				"reasons", reasons == null ? new JSONObject() : reasons);
	}

	private JSONObject cancelOrder(Query q) {
		Order o = s.order(q.text("orderId"));
		String reason = q.text("cancellationReason");
		String error = null;
		// The cancelled check must precede the >= 4 check, or an already cancelled order would be
		// told it has left the restaurant. A status of 7 gets the "left the restaurant" message.
		if (o == null) {
			error = "Order not found";
		} else if (o.status == 6) {
			error = "This order is already cancelled";
		} else if (o.status >= 4) {
			error = "Your order has already left the restaurant and can not be cancelled";
		} else if (reason.isEmpty()) {
			error = "Please tell us why you are cancelling";
		}
		if (error != null) {
			return obj("response", obj("message", error, "validation", "failed"));
		}
		o.status = 6;
		o.cancellationReason = reason;
		// A "Cancelled" audit entry is added, so track_order shows it after the earlier steps.
		o.audits.put("Cancelled", now());
		notify(o.userId, "Your order #" + o.id + " has been cancelled.");
		return obj("response", obj("message", "Your order #" + o.id + " has been cancelled", "validation", "success"));
	}

	/**
	 * An unknown order gets an empty response object.
	 */
	private JSONObject trackOrder(Query q) {
		Order o = s.order(q.text("orderId"));
		if (o == null) {
			return obj("response", new JSONObject());
		}
		Venue v = s.venue(o.venueId);
		JSONObject audits = new JSONObject();
		// Each audit is wrapped as {"0": time}, in the order the audit map yields them.
		for (Map.Entry<String, String> e : o.audits.entrySet()) {
			put(audits, e.getKey(), obj("0", e.getValue()));
		}
		// Orders without customer coordinates, such as pickups, use the venue's position, so
		// orderDistance comes out as 0.
		String lat = o.latitude.isEmpty() ? String.valueOf(v.lat) : o.latitude;
		String lng = o.longitude.isEmpty() ? String.valueOf(v.lng) : o.longitude;
		JSONObject data = obj(
				"order_status", o.status,
				"venue", obj("name", v.name, "latitude", String.valueOf(v.lat), "longitude", String.valueOf(v.lng)),
				"customer", obj("name", o.userName, "latitude", lat, "longitude", lng,
						"flat", o.flat, "landmark", o.landmark, "address", o.address),
				"statuses", obj("audits", audits));
		double cLat = Store.parseDouble(lat, v.lat);
		double cLng = Store.parseDouble(lng, v.lng);
		put(data, "orderDistance", Store.km(distanceKm(v.lat, v.lng, cLat, cLng)));
		// A delivery boy exists only once setOrderStatus(…, 4) assigned one to a home delivery. He
		// is shown halfway between venue and customer until status 5, then at the customer.
		// Example: venue (12.90, 77.60) and customer (12.94, 77.64) put him at (12.92, 77.62).
		if (o.deliveryBoyName != null) {
			double bLat = o.status >= 5 ? cLat : (v.lat + cLat) / 2;
			double bLng = o.status >= 5 ? cLng : (v.lng + cLng) / 2;
			put(data, "deliveryBoy", obj("name", o.deliveryBoyName, "phone", o.deliveryBoyPhone,
					"latitude", String.format(Locale.US, "%.6f", bLat), "longitude", String.format(Locale.US, "%.6f", bLng)));
		}
		return obj("response", obj("data", data));
	}

	/**
	 * Error codes: 1 means the order or venue cannot take orders (no settings), 2 means the venue
	 * is not accepting orders (settings included), 3 means some or all items are gone, and 0 means
	 * everything is back in the cart.
	 */
	private JSONObject repeatOrder(Query q) {
		Order o = s.order(q.text("orderId"));
		if (o == null) {
			return obj("response", obj("venueId", "0", "linkalias", "", "error", 1, "error_msg", "We could not find that order"));
		}
		Venue v = s.venue(o.venueId);
		JSONObject answer = obj("venueId", String.valueOf(o.venueId), "linkalias", v == null ? "" : v.alias);
		if (v == null || !v.orderFood) {
			return obj("response", put(put(answer, "error", 1), "error_msg", "This restaurant no longer takes online orders"));
		}
		put(answer, "venueOrderSettings", obj("min_order", v.minOrder, "flat_charges", v.deliveryCharge,
				"vat_charges", number(v.vat), "service_charges", number(v.serviceCharges)));
		if (!v.acceptingOrders) {
			return obj("response", put(put(answer, "error", 2), "error_msg", v.name + " is not accepting online orders right now"));
		}
		JSONObject products = new JSONObject();
		int missing = 0;
		int n = 1;
		// An item counts as missing when its variation no longer exists, belongs to another venue,
		// or is unavailable. Lines are numbered from "1" and use the variation's current price,
		// not the price paid.
		for (OrderItem oi : o.items) {
			Variation var = s.variations.get(oi.variationId);
			if (var == null || var.venue != v || !var.item.available) {
				missing++;
				continue;
			}
			put(products, String.valueOf(n++), obj("product_title", var.item.name, "product_variation_id", var.id,
					"product_variation_name", var.name, "quantity", oi.qty, "price", var.price));
		}
		put(answer, "products", products);
		if (missing > 0) {
			put(answer, "error", 3);
			put(answer, "error_msg", missing == o.items.size()
					? "The items of this order are not available now. Please choose from the menu"
					: "Some items of this order are not available now; the rest are in your cart");
		} else {
			put(answer, "error", 0);
		}
		return obj("response", answer);
	}

	/**
	 * Only the owner can review, only once the order is delivered (status 5), once per order, and
	 * with an overall rating of 1 to 5. The first failing rule gives the message.
	 */
	private JSONObject claimOrder(Query q) {
		User u = s.user(q.get("userId"));
		Order o = s.order(q.text("orderId"));
		int rating = q.integer("rating", 0);
		String error = null;
		if (o == null) {
			error = "Order not found";
		} else if (u == null || o.userId != u.id) {
			error = "This order does not belong to your account";
		} else if (o.status != 5) {
			error = "You can review an order once it has been delivered";
		} else if (o.reviewed) {
			error = "You have already reviewed this order";
		} else if (rating < 1 || rating > 5) {
			error = "Please give an overall rating";
		}
		if (error != null) {
			return obj("response", obj("validation", "failed", "message", error));
		}
		// The review and the points credit happen together. credit skips 0 points, e.g. an order
		// whose subTotal is below one point's worth.
		Review r = review(o.venueId, u.id, q, "order", o.id);
		r.subRatings.put("foodquantityRating", q.text("foodquantityRating"));
		r.subRatings.put("foodqualityRating", q.text("foodqualityRating"));
		r.subRatings.put("packingRating", q.text("packingRating"));
		r.subRatings.put("deliverytimingRating", q.text("deliverytimingRating"));
		o.reviewed = true;
		credit(u.id, o.points, 1, String.valueOf(o.id));
		return obj("response", obj("validation", "success",
				"message", "Thank you for your review. " + o.points + " reward points have been added to your account."));
	}

	// ================================================================== F. table booking & reservations

	private JSONObject bookingPage(Query q) {
		// Days are listed in Store.DAY_NAMES order and only when they have sessions. A venue
		// without table booking gets an empty map and no selected shift.
		Venue v = s.venue(q.integer("venueId", -1));
		if (v == null) {
			return obj("error", 1, "message", new JSONArray().put("Restaurant not found"));
		}
		JSONObject days = new JSONObject();
		if (v.tableBooking) {
			for (String day : Store.DAY_NAMES) {
				JSONObject sessions = v.dayWiseSessions.optJSONObject(day);
				if (sessions != null && sessions.length() > 0) {
					put(days, day, sessions);
				}
			}
		}
		// A missing or unparsable dayOfWeek means today.
		LocalDate date = Store.parseDate(q.text("dayOfWeek"), true);
		if (date == null) {
			date = LocalDate.now();
		}
		String selected = "";
		JSONObject today = v.tableBooking ? Store.sessionsOn(v, date) : new JSONObject();
		Iterator<String> names = today.keys();
		// selectedShift is the first session in the order the session object yields them. For
		// today, sessions whose end time has passed are skipped. For other dates the first session
		// is chosen. If every session has ended, the value is "".
		while (names.hasNext()) {
			String name = names.next();
			LocalTime[] range = range(today.optString(name));
			boolean over = date.equals(LocalDate.now()) && range != null && !range[1].isAfter(LocalTime.now());
			if (!over) {
				selected = name;
				break;
			}
		}
		JSONObject answer = obj("venueDetail", obj("id", v.id, "linkalias", v.alias, "venue_name", v.name,
						"venue_location", venueLocation(v), "image_path", v.imagePath, "location", location(v),
						"address1", v.address1),
				"venueDayWiseShiftTypes", days,
				"venue_attributes", obj("Cuisine_list", arr(cuisineNames(v))),
				"isFavourite", isFavourite(q.get("userId"), v) ? 1 : 0,
				"deal", joinDeal(v),
				"selectedShift", selected,
				"bookingPoints", v.bookingPoints);
		return answer;
	}

	private JSONObject placeBooking(Query q) {
		Venue v = s.venue(q.integer("venueId", -1));
		if (v == null || !v.tableBooking) {
			return bookingFailure("This restaurant does not take table bookings");
		}
		// A blank userId, "na" (any case) or "0" books as a guest. Any other id must belong to a
		// user.
		String userId = q.text("userId");
		User u = s.user(userId);
		if (!userId.isEmpty() && !userId.equalsIgnoreCase("na") && !userId.equals("0") && u == null) {
			return bookingFailure("Please login again");
		}
		LocalDate date = Store.parseDate(q.text("dateBooked"), false);
		LocalDate today = LocalDate.now();
		// Allowed dates run from today to today + 6, seven days in all.
		if (date == null || date.isBefore(today) || date.isAfter(today.plusDays(6))) {
			return bookingFailure("Please choose a date within the next 7 days");
		}
		JSONObject sessions = Store.sessionsOn(v, date);
		String session = null;
		Iterator<String> names = sessions.keys();
		while (names.hasNext()) {
			String name = names.next();
			// The session is matched ignoring case but stored with the spelling of the venue's
			// session list.
			if (name.equalsIgnoreCase(q.text("bookingSession"))) session = name;
		}
		if (session == null) {
			return bookingFailure(v.name + " has no " + q.text("bookingSession") + " session on " + Store.dayName(date));
		}
		LocalTime slot = Store.parseTime(q.text("exactSlot"));
		LocalTime[] range = range(sessions.optString(session));
		// The slot must lie within the session, both ends included. For a booking today it must
		// also still be in the future.
		if (slot == null || range == null || slot.isBefore(range[0]) || slot.isAfter(range[1])) {
			return bookingFailure("Please choose a time slot within the " + session + " session");
		}
		if (date.equals(today) && !LocalDateTime.of(date, slot).isAfter(LocalDateTime.now())) {
			return bookingFailure("That time slot has passed. Please choose a later one");
		}
		int seats = q.integer("seats", 0);
		boolean seatsOk = false;
		for (int n : SEATS) {
			seatsOk |= n == seats;
		}
		if (!seatsOk) {
			return bookingFailure("Please choose the number of guests");
		}
		String phone = q.text("userPhoneNumber");
		if (digits(phone).length() < 10) {
			return bookingFailure("Please provide a valid 10 digit mobile number");
		}
		String email = q.text("userEmail").isEmpty() && u != null ? u.email : q.text("userEmail");
		// The name falls back to the user's first name and then to the email.
		String name = q.text("userName").isEmpty() ? (u != null ? u.firstName : email) : q.text("userName");
		if (name.isEmpty()) {
			return bookingFailure("Please provide your name");
		}
		// One live booking (status 1 or 2) per phone, venue, date and session. The phone is
		// compared by Store.phoneKey, so differently written forms of the same number still
		// collide.
		for (Reservation r : s.reservations) {
			if (r.venueId == v.id && r.dateBooked.equals(date.format(Store.DATE)) && r.session.equals(session)
					&& r.bookingStatus <= 2 && Store.phoneKey(r.phone).equals(Store.phoneKey(phone))) {
				return bookingFailure("You already have booking #" + r.id + " for this session");
			}
		}
		Reservation r = new Reservation();
		r.id = s.nextReservationId++;
		r.venueId = v.id;
		r.userId = u == null ? null : u.id;
		r.userName = name;
		r.phone = phone;
		r.email = email;
		r.dateBooked = date.format(Store.DATE);
		r.exactSlot = slot.format(Store.TIME);
		r.session = session;
		r.seats = seats;
		int points = q.integer("points", -1);
		// Points sent by the client are used when 0 or more; otherwise the venue's bookingPoints
		// apply.
		r.points = points >= 0 ? points : v.bookingPoints;
		r.notes = q.text("notes");
		// Bookings are confirmed (2) at once unless the seed sets autoConfirmBookings to false, in
		// which case they wait as pending (1).
		r.bookingStatus = s.seed.optBoolean("autoConfirmBookings", true) ? 2 : 1;
		r.created = now();
		s.reservations.add(r);
		if (u != null) {
			notify(u.id, "Your table for " + seats + " at " + v.name + " on " + r.dateBooked + " "
					+ slot.format(SLOT) + " is " + (r.bookingStatus == 2 ? "confirmed" : "requested") + ". Booking ID " + r.id);
		}
		return obj("reservation_id", r.id, "booking_status", r.bookingStatus);
	}

	private JSONObject bookingDetails(Query q) {
		Reservation r = s.reservation(q.text("reservationId"));
		if (r == null) {
			return obj("error", 1, "message", new JSONArray().put("Reservation not found"));
		}
		Venue v = s.venue(r.venueId);
		return obj("arrReservationDetails", reservationJson(r), "deal", joinDeal(v));
	}

	/**
	 * Walks backwards so the newest reservation comes first. Guest reservations (null userId) are
	 * never listed. The null check must precede the == comparison, which unboxes the Integer.
	 */
	private JSONObject myReservations(Query q) {
		User u = s.user(q.get("userId"));
		JSONArray list = new JSONArray();
		for (int i = s.reservations.size() - 1; i >= 0 && u != null; i--) {
			Reservation r = s.reservations.get(i);
			if (r.userId != null && r.userId == u.id) list.put(reservationJson(r));
		}
		return obj("arrMyReservationDetails", list);
	}

	private JSONObject cancelReservation(Query q) {
		User u = s.user(q.get("userId"));
		Reservation r = s.reservation(q.text("reservationId"));
		String reason = q.text("cancellationReason");
		String error = null;
		// A reservation of another user answers exactly like a missing one.
		if (r == null || u == null || r.userId == null || r.userId != u.id) {
			error = "Reservation not found";
		} else if (r.bookingStatus == 5) {
			error = "This reservation is already cancelled";
		} else if (!cancellable(r)) {
			error = "This reservation can no longer be cancelled";
		} else if (reason.isEmpty()) {
			error = "Please tell us why you are cancelling";
		}
		if (error != null) {
			return obj("response", obj("message", error, "validation", "failed"));
		}
		r.bookingStatus = 5;
		r.cancellationReason = reason;
		notify(u.id, "Your booking #" + r.id + " at " + s.venue(r.venueId).name + " has been cancelled.");
		return obj("response", obj("message", "Your reservation #" + r.id + " has been cancelled", "validation", "success"));
	}

	/**
	 * Points can be claimed only after the venue marked the visit as a show (status 3), and once
	 * per reservation.
	 */
	private JSONObject claimReservation(Query q) {
		User u = s.user(q.get("userId"));
		Reservation r = s.reservation(q.text("reservationId"));
		int rating = q.integer("rating", 0);
		String error = null;
		if (r == null || u == null || r.userId == null || r.userId != u.id) {
			error = "Reservation not found";
		} else if (r.bookingStatus != 3) {
			error = "You can claim points once the restaurant marks your visit";
		} else if (r.claimed) {
			error = "You have already claimed the points of this booking";
		} else if (rating < 1 || rating > 5) {
			error = "Please give an overall rating";
		}
		if (error != null) {
			return obj("response", obj("validation", "failed", "message", error));
		}
		Review review = review(r.venueId, u.id, q, "reservation", r.id);
		review.subRatings.put("serviceRating", q.text("serviceRating"));
		review.subRatings.put("foodRating", q.text("foodRating"));
		review.subRatings.put("atmosphereRating", q.text("atmosphereRating"));
		review.subRatings.put("valueRating", q.text("valueRating"));
		r.claimed = true;
		credit(u.id, r.points, 2, String.valueOf(r.id));
		return obj("response", obj("validation", "success",
				"message", "Thank you for your review. " + r.points + " reward points have been added to your account."));
	}

	// ================================================================== G. reviews

	private JSONObject submitReview(Query q) {
		// Logged-in users default the name and email to their own. Guests must supply a name and a
		// valid email.
		Venue v = s.venue(q.integer("venueId", -1));
		User u = s.user(q.get("userId"));
		int rating = q.integer("rating", 0);
		String name = q.text("guestName").isEmpty() && u != null ? u.firstName : q.text("guestName");
		String email = q.text("guestEmail").isEmpty() && u != null ? u.email : q.text("guestEmail");
		String error = null;
		if (v == null) {
			error = "Restaurant not found";
		} else if (rating < 1 || rating > 5) {
			error = "Please give an overall rating";
		} else if (u == null && (name.isEmpty() || !EMAIL.matcher(email).matches())) {
			error = "Please enter your name and a valid email address";
		}
		if (error != null) {
			return obj("response", obj("message", error));
		}
		// review() first stores the raw guestName and guestEmail. They are then replaced by the
		// resolved values, so a logged-in review gets the user's name when none was sent.
		Review r = review(v.id, u == null ? 0 : u.id, q, "review", 0);
		r.guestName = name;
		r.guestEmail = email;
		r.subRatings.put("serviceRating", q.text("serviceRating"));
		r.subRatings.put("foodRating", q.text("foodRating"));
		r.subRatings.put("atmosphereRating", q.text("atmosphereRating"));
		r.subRatings.put("valueRating", q.text("valueRating"));
		// Review points (reviewPoints, default 25) are credited once per user per venue. A type 3
		// reward whose typeId is the venue name counts as already earned.
		if (u != null) {
			boolean earned = false;
			for (Reward w : s.rewards) {
				earned |= w.userId == u.id && w.type == 3 && w.typeId.equals(v.name);
			}
			if (!earned) {
				credit(u.id, rewardsConfig().optInt("reviewPoints", 25), 3, v.name);
			}
		}
		return obj("response", obj("message", "Thank you for your review:)."));
	}

	// ================================================================== H. engagement

	private JSONObject rewards(Query q) {
		// Walks backwards so the history is newest first. Type 9 entries are subtracted from the
		// total, while the history shows their points unsigned.
		User u = s.user(q.get("userId"));
		int total = 0;
		JSONArray history = new JSONArray();
		for (int i = s.rewards.size() - 1; i >= 0 && u != null; i--) {
			Reward w = s.rewards.get(i);
			if (w.userId != u.id) continue;
			total += w.type == 9 ? -w.points : w.points;
			history.put(obj("id", w.id, "earned_points", w.points, "created", w.created,
					"earned_type_id", w.typeId, "earned_type", w.type));
		}
		return obj("arrResponse", obj("totalPoints", total, "rewardsHistory", history));
	}

	/**
	 * Newest first; image_path appears only when the notification has one.
	 */
	private JSONObject notifications(Query q) {
		User u = s.user(q.get("userId"));
		JSONArray list = new JSONArray();
		for (int i = s.notifications.size() - 1; i >= 0 && u != null; i--) {
			Notification n = s.notifications.get(i);
			if (n.userId != u.id) continue;
			JSONObject o = obj("id", n.id, "sms_message", n.message, "created", n.created);
			if (n.imagePath != null) {
				put(o, "image_path", n.imagePath);
			}
			list.put(o);
		}
		return obj("arrNotifications", list);
	}

	/**
	 * Only the user's own notification can be removed. Returning right after remove means the loop
	 * never continues over the changed list.
	 */
	private JSONObject deleteNotification(Query q) {
		User u = s.user(q.get("userId"));
		int id = q.integer("notificationId", -1);
		for (Notification n : s.notifications) {
			if (u != null && n.userId == u.id && n.id == id) {
				s.notifications.remove(n);
				return obj("arrResponse", obj("element", "success", "message", "Notification deleted"));
			}
		}
		return obj("arrResponse", obj("element", "failed", "message", "Notification not found"));
	}

	/**
	 * current() drops offers outside their validity dates.
	 */
	private JSONObject offers(Query q) {
		JSONArray list = new JSONArray();
		for (JSONObject o : current(s.seed.optJSONArray("offers"))) {
			list.put(obj("id", o.optInt("id"), "image_path", o.optString("image_path"), "title", o.optString("title")));
		}
		return obj("arrOffers", list);
	}

	/**
	 * current() drops deals outside their validity dates.
	 */
	private JSONObject deals(Query q) {
		JSONArray list = new JSONArray();
		for (JSONObject o : current(s.seed.optJSONArray("deals"))) {
			list.put(obj("id", o.optInt("id"), "deal_image", o.optString("deal_image"), "title", o.optString("title")));
		}
		return obj("arrMyDealsDetails", list);
	}

	/**
	 * A logged-in user always gets their referral code. The discounts and minimum order are added
	 * only when the seed's referral block exists and is enabled, and they are sent as text.
	 */
	private JSONObject inviteFriends(Query q) {
		User u = s.user(q.get("userId"));
		JSONObject referral = s.seed.optJSONObject("referral");
		if (u == null) {
			return obj("response", obj("referral_program", 0, "message", "Please login to invite friends"));
		}
		if (referral == null || !referral.optBoolean("enabled")) {
			return obj("response", obj("referral_program", 0, "referral_code", u.referralCode));
		}
		return obj("response", obj("referral_program", 1, "referral_code", u.referralCode,
				"referer_discount", String.valueOf(referral.optInt("refererDiscount")),
				"referee_discount", String.valueOf(referral.optInt("refereeDiscount")),
				"min_order", String.valueOf(referral.optInt("minOrder")),
				"message", referral.optString("message")));
	}

	/** geocode/json: reverse geocoding from the seed's gazetteer, in the Google Geocoding JSON shape. */
	private JSONObject geocode(Query q) {
		// latlng must be exactly "lat,lng"; anything else, such as a missing comma or extra parts,
		// gives INVALID_REQUEST.
		String[] latlng = q.text("latlng").split(",");
		double lat = latlng.length == 2 ? Store.parseDouble(latlng[0], Double.NaN) : Double.NaN;
		double lng = latlng.length == 2 ? Store.parseDouble(latlng[1], Double.NaN) : Double.NaN;
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return obj("results", new JSONArray(), "status", "INVALID_REQUEST", "error_message", "Invalid request. Invalid 'latlng' parameter.");
		}
		JSONObject gazetteer = s.seed.optJSONObject("gazetteer");
		JSONArray places = gazetteer == null ? null : gazetteer.optJSONArray("places");
		// The nearest gazetteer place wins only within maxKm (default 5). Farther points, or an
		// empty gazetteer, give ZERO_RESULTS.
		double maxKm = gazetteer == null ? 5 : gazetteer.optDouble("maxKm", 5);
		JSONObject best = null;
		double bestKm = Double.MAX_VALUE;
		for (int i = 0; places != null && i < places.length(); i++) {
			JSONObject p = places.optJSONObject(i);
			double d = distanceKm(lat, lng, p.optDouble("lat"), p.optDouble("lng"));
			if (d < bestKm) {
				bestKm = d;
				best = p;
			}
		}
		if (best == null || bestKm > maxKm) {
			return obj("results", new JSONArray(), "status", "ZERO_RESULTS");
		}
		String formatted = best.optString("formatted_address");
		// The comma-separated parts are matched to the types table from the end: the last part is
		// the country, the one before it the state, and so on. Example: 3 parts get locality,
		// state and country. With more than 5 parts, every extra leading part is typed as a route.
		String[] parts = formatted.split(",");
		String[][] types = {{"route"}, {"sublocality_level_1", "sublocality", "political"}, {"locality", "political"},
				{"administrative_area_level_1", "political"}, {"country", "political"}};
		JSONArray components = new JSONArray();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			String[] t = types[Math.max(0, types.length - parts.length + i)];
			// A second-to-last part ending in a space and six digits, e.g. "D 123456", is split
			// into "D", with that part's types, and a separate postal_code component "123456".
			if (i == parts.length - 2 && part.matches(".* [0-9]{6}")) {
				String pin = part.substring(part.length() - 6);
				components.put(obj("long_name", part.substring(0, part.length() - 7), "short_name", part.substring(0, part.length() - 7),
						"types", arr(java.util.Arrays.asList(t))));
				components.put(obj("long_name", pin, "short_name", pin, "types", new JSONArray().put("postal_code")));
				continue;
			}
			components.put(obj("long_name", part, "short_name", part, "types", arr(java.util.Arrays.asList(t))));
		}
		JSONObject result = obj("address_components", components, "formatted_address", formatted,
				"geometry", obj("location", obj("lat", best.optDouble("lat"), "lng", best.optDouble("lng")),
						"location_type", "APPROXIMATE"),
				"place_id", "gazetteer-" + best.optString("id", String.valueOf(best.optDouble("lat"))),
				"types", new JSONArray().put("sublocality").put("political"));
		return obj("results", new JSONArray().put(result), "status", "OK");
	}

	// ================================================================== shared pieces

	private static final class Coupon {
		/**
		 * A non-null error means the coupon is refused; the other fields are then unset.
		 */
		String error;
		int id;
		String code;
		String type;
		int discount;
	}

	private Coupon checkCoupon(String code, Venue v, User u, double amount, String orderType) {
		Coupon result = new Coupon();
		JSONObject c = null;
		JSONArray coupons = s.seed.optJSONArray("coupons");
		// The code is compared ignoring case and surrounding spaces. If the seed lists it twice,
		// the later entry wins.
		for (int i = 0; coupons != null && i < coupons.length(); i++) {
			if (coupons.optJSONObject(i).optString("code").equalsIgnoreCase(code.trim())) c = coupons.optJSONObject(i);
		}
		LocalDate today = LocalDate.now();
		if (code.trim().isEmpty()) {
			result.error = "Please enter a coupon code";
		} else if (c == null || !c.optBoolean("active", true)) {
			result.error = "Invalid coupon code";
		} else if (!c.optString("validFrom").isEmpty() && today.isBefore(LocalDate.parse(c.optString("validFrom")))) {
			result.error = "This coupon is not active yet";
		} else if (!c.optString("validTo").isEmpty() && today.isAfter(LocalDate.parse(c.optString("validTo")))) {
			result.error = "This coupon has expired";
		} else if (c.optJSONArray("venueIds") != null && c.optJSONArray("venueIds").length() > 0
				&& (v == null || !Store.strings(c.optJSONArray("venueIds")).contains(String.valueOf(v.id)))) {
			result.error = "This coupon is not valid at this restaurant";
		} else if (Math.round(amount) < c.optInt("minAmount")) {
			result.error = "This coupon needs a minimum order of Rs." + c.optInt("minAmount");
		} else if ((c.optInt("usesPerUser") > 0 || c.optBoolean("firstOrderOnly")) && u == null) {
			result.error = "Please login to use this coupon";
		} else if (c.optInt("usesPerUser") > 0 && countOrders(u, c.optString("code")) >= c.optInt("usesPerUser")) {
			result.error = "You have already used this coupon";
		} else if (c.optBoolean("firstOrderOnly") && countOrders(u, null) > 0) {
			result.error = "This coupon is valid on your first order only";
		}
		if (result.error != null) {
			return result;
		}
		result.id = c.optInt("id");
		result.code = c.optString("code");
		result.type = c.optString("type");
		// A percent coupon floors the discount and then applies maxDiscount when positive.
		// Example: 10% of 999 gives 99.9, floored to 99; with a maxDiscount of 50 it becomes 50.
		if (result.type.equals("percent")) {
			result.discount = (int) Math.floor(amount * c.optDouble("value", 0) / 100.0);
			if (c.optInt("maxDiscount") > 0) result.discount = Math.min(result.discount, c.optInt("maxDiscount"));
		} else if (result.type.equals("free_delivery")) {
			// An empty orderType, "1" or "Home Delivery" counts as delivery. The discount is the
			// venue's delivery charge, which is nonzero only when deliveryChargeMode is "2".
			// Refusals are set here after the earlier checks passed.
			boolean delivery = orderType.isEmpty() || orderType.equals("1") || orderType.equalsIgnoreCase("Home Delivery");
			int charge = v != null && "2".equals(v.deliveryChargeMode) ? v.deliveryCharge : 0;
			if (!delivery) {
				result.error = "This coupon is valid on home delivery only";
			} else if (charge == 0) {
				result.error = "Delivery is already free at this restaurant";
			}
			result.discount = charge;
		} else {
			// Any other type is a flat amount capped at the rounded order value. For example, 100
			// off an order of 80 gives 80.
			result.discount = (int) Math.min(c.optInt("value"), Math.round(amount));
		}
		return result;
	}

	/**
	 * A null couponCode counts every order of the user. Cancelled orders (status 6) never count.
	 */
	private int countOrders(User u, String couponCode) {
		int n = 0;
		for (Order o : s.orders) {
			if (o.userId == u.id && o.status != 6 && (couponCode == null || couponCode.equalsIgnoreCase(o.couponCode))) n++;
		}
		return n;
	}

	/**
	 * Order failures are a message inside "response", without an error flag.
	 */
	private static JSONObject orderFailure(String message) {
		return obj("response", obj("message", message));
	}

	/**
	 * Booking failures use the top-level error/message-array shape.
	 */
	private static JSONObject bookingFailure(String message) {
		return obj("error", 1, "message", new JSONArray().put(message));
	}

	/**
	 * Money fields are mixed: total, taxes and discount are sent as text, while sub total and
	 * delivery charge are sent as numbers. bpo_coupon_amount is always "0".
	 */
	private JSONObject orderJson(Order o) {
		Venue v = s.venue(o.venueId);
		JSONArray products = new JSONArray();
		for (OrderItem oi : o.items) {
			products.put(obj("product_name", oi.name, "product_variation_name", oi.variationName,
					"product_variation_id", oi.variationId, "product_qty", oi.qty, "price", oi.price,
					"venue_product", obj("id", oi.itemId, "veg_type", oi.vegType)));
		}
		JSONObject venue = obj("venue_id", o.venueId, "venue_name", v.name, "linkalias", v.alias,
				"location", s.locations.containsKey(v.locationId) ? s.locations.get(v.locationId) : "",
				"order_products", products);
		return obj("id", o.id, "total_price", String.valueOf(o.total), "points", o.points,
				"order_sub_total", o.subTotal, "delivery_charges", o.deliveryCharge,
				"order_service_tax", String.valueOf(o.serviceTax), "order_service_charge", String.valueOf(o.serviceCharge),
				"order_vat_tax", String.valueOf(o.vat), "payment_type", o.paymentType, "delivery_type", o.deliveryType,
				"discount_amount", String.valueOf(o.discount), "bpo_coupon_amount", "0", "coupon_code", o.couponCode,
				"order_status", o.status, "date_order", o.created,
				"review_rating", o.reviewed ? "true" : "false", "cancellation_reason", o.cancellationReason,
				"delivery_address", o.address, "order_venues", new JSONArray().put(venue));
	}

	/**
	 * labels is indexed by bookingStatus 1..5; index 0 is unused.
	 */
	private JSONObject reservationJson(Reservation r) {
		Venue v = s.venue(r.venueId);
		String[] labels = {"", "Pending Confirmation", "Booking confirmed", "Marked as Show", "Marked as No Show", "Cancelled"};
		JSONObject city = s.seed.optJSONObject("city");
		// exact_slot joins date and time. calimShow is 1 only for a visit marked as show whose
		// points are not yet claimed.
		return obj("id", r.id, "seats", r.seats, "user_name", r.userName, "user_phone_number", r.phone,
				"user_email", r.email, "date_booked", r.dateBooked, "exact_slot", r.dateBooked + " " + r.exactSlot,
				"booking_session", r.session, "points", r.points, "booking_status", r.bookingStatus,
				"status", labels[r.bookingStatus], "visited", r.bookingStatus == 3 ? "1" : "0",
				"points_status", r.claimed ? 1 : 0, "calimShow", r.bookingStatus == 3 && !r.claimed ? 1 : 0,
				"cancelShow", cancellable(r) ? 1 : 0, "notes", r.notes,
				"venue", obj("id", v.id, "venue_name", v.name, "linkalias", v.alias,
						"postcodelat", String.valueOf(v.lat), "postcodelong", String.valueOf(v.lng),
						"address1", v.address1, "phone", v.phone,
						"city", obj("id", cityId(), "name", city == null ? "" : city.optString("name")),
						"location", location(v)));
	}

	/**
	 * Only pending (1) or confirmed (2) bookings qualify. dateBooked must be in ISO yyyy-MM-dd
	 * form, because LocalDate.parse is called without a formatter.
	 */
	private boolean cancellable(Reservation r) {
		if (r.bookingStatus != 1 && r.bookingStatus != 2) return false;
		LocalDate date = LocalDate.parse(r.dateBooked);
		return LocalDateTime.of(date, Store.parseTime(r.exactSlot)).isAfter(LocalDateTime.now());
	}

	/**
	 * The distance has one decimal, e.g. 2.345 gives "2.3". Deals and order settings are added
	 * only when the venue has them.
	 */
	private JSONObject venueSummary(Venue v, double distance) {
		JSONObject o = obj("id", v.id, "venue_name", v.name, "linkalias", v.alias, "location", location(v),
				"address1", v.address1, "mobile", v.mobile, "phone", v.phone, "exotic_ext", v.exoticExt,
				"postcodelat", v.lat, "postcodelong", v.lng, "rating", rating(v), "rating_count", ratingCount(v),
				"averagemealpertwo", v.averageMealForTwo,
				"venue_attributes", obj("Cuisine_list", arr(cuisineNames(v)), "Feature_list", arr(featureNames(v))),
				"distance", String.format(Locale.US, "%.1f", distance));
		if (!v.deal.isEmpty()) {
			put(o, "deals", joinDeal(v));
		}
		if (v.orderFood) {
			put(o, "venue_order_setting", obj("min_order", v.minOrder, "deliverywithin", v.deliveryWithin));
		}
		return o;
	}

	/**
	 * The charges go through number(), so whole values drop the ".0". service_charges_1 is
	 * included only when the venue has it.
	 */
	private JSONObject orderSetting(Venue v) {
		JSONObject o = obj("min_order", v.minOrder, "deliverywithin", v.deliveryWithin,
				"flat_charges", String.valueOf(v.deliveryCharge), "delivery_type", v.deliveryChargeMode,
				"vat_charges", number(v.vat), "service_charges", number(v.serviceCharges),
				"delivery_radius", number(v.deliveryRadiusKm));
		if (v.serviceCharges1 != null) {
			put(o, "service_charges_1", number(v.serviceCharges1));
		}
		return o;
	}

	/**
	 * A location id missing from the catalogue gets the name "".
	 */
	private JSONObject location(Venue v) {
		return obj("id", v.locationId, "name", s.locations.containsKey(v.locationId) ? s.locations.get(v.locationId) : "");
	}

	private static JSONObject venueLocation(Venue v) {
		return obj("lat", String.valueOf(v.lat), "lon", String.valueOf(v.lng));
	}

	private String cityId() {
		JSONObject city = s.seed.optJSONObject("city");
		return city == null ? "" : String.valueOf(city.optInt("id"));
	}

	/**
	 * Cuisine keys that are not in the catalogue are dropped. The venue's own key order is kept.
	 */
	private List<String> cuisineNames(Venue v) {
		List<String> names = new ArrayList<String>();
		for (String k : v.cuisineKeys) {
			if (s.cuisines.containsKey(k)) names.add(s.cuisines.get(k));
		}
		return names;
	}

	private List<String> featureNames(Venue v) {
		List<String> names = new ArrayList<String>();
		for (String k : v.featureKeys) {
			if (s.features.containsKey(k)) names.add(s.features.get(k));
		}
		return names;
	}

	/**
	 * The mean of every review of the venue, or 0 with none. For example, 4, 5 and 3 give 4.0. All
	 * reviews are scanned on each call.
	 */
	private double ratingValue(Venue v) {
		int n = 0;
		int sum = 0;
		for (Review r : s.reviews) {
			if (r.venueId == v.id) {
				n++;
				sum += r.rating;
			}
		}
		return n == 0 ? 0 : (double) sum / n;
	}

	/**
	 * Formats the mean with one decimal, e.g. 4.25 gives "4.3".
	 */
	private String rating(Venue v) {
		return String.format(Locale.US, "%.1f", ratingValue(v));
	}

	private int ratingCount(Venue v) {
		int n = 0;
		for (Review r : s.reviews) {
			if (r.venueId == v.id) n++;
		}
		return n;
	}

	/**
	 * The deal lines are joined with " | "; a venue without deals gives "".
	 */
	private String joinDeal(Venue v) {
		StringBuilder b = new StringBuilder();
		for (String line : v.deal) {
			if (b.length() > 0) b.append(" | ");
			b.append(line);
		}
		return b.toString();
	}

	private boolean isFavourite(String userId, Venue v) {
		User u = s.user(userId);
		return u != null && s.favourites.containsKey(u.id) && s.favourites.get(u.id).contains(v.id);
	}

	/**
	 * Callers pass a term that is already lowercased. The name, the location name and cuisine
	 * names are always searched, and available menu item names only when includeMenu is set.
	 */
	private boolean matches(Venue v, String term, boolean includeMenu) {
		if (v.name.toLowerCase(Locale.ROOT).contains(term)) return true;
		if (s.locations.containsKey(v.locationId) && s.locations.get(v.locationId).toLowerCase(Locale.ROOT).contains(term)) return true;
		for (String c : cuisineNames(v)) {
			if (c.toLowerCase(Locale.ROOT).contains(term)) return true;
		}
		if (includeMenu) {
			for (Category c : v.menu) {
				for (Item it : c.items) {
					if (it.available && it.name.toLowerCase(Locale.ROOT).contains(term)) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each order-value bucket has a key, a min and an optional max, both ends included. A missing
	 * min reads as 0. Example: a bucket with min 0 and max 199 takes a venue whose minOrder is
	 * 150.
	 */
	private boolean inOrderValue(Venue v, Set<String> keys) {
		for (JSONObject o : s.orderValues) {
			if (keys.contains(o.optString("key")) && v.minOrder >= o.optInt("min")
					&& (!o.has("max") || v.minOrder <= o.optInt("max"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the keys in the order asked, dropping any the facet lacks.
	 */
	private static Set<String> known(Set<String> asked, Set<String> facet) {
		Set<String> result = new LinkedHashSet<String>();
		for (String k : asked) {
			if (facet.contains(k)) result.add(k);
		}
		return result;
	}

	private static boolean containsIgnoreCase(List<String> list, String value) {
		for (String x : list) {
			if (x.equalsIgnoreCase(value)) return true;
		}
		return false;
	}

	/**
	 * Whole values print without a fraction, e.g. 5.0 gives "5" and 2.5 gives "2.5".
	 */
	private static String number(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/**
	 * Example: "11:00 AM - 11:00 PM (closed on Monday)". Both times must parse; closedDays index
	 * DAY_NAMES.
	 */
	private String timingsText(Venue v) {
		LocalTime open = Store.parseTime(v.openTime);
		LocalTime close = Store.parseTime(v.closeTime);
		String text = open.format(SLOT) + " - " + close.format(SLOT);
		if (!v.closedDays.isEmpty()) {
			List<String> days = new ArrayList<String>();
			for (int d : v.closedDays) days.add(Store.DAY_NAMES[d]);
			text += " (closed on " + String.join(", ", days) + ")";
		}
		return text;
	}

	/** One entry per open weekday (0 = Sunday), today's first. */
	private JSONArray workdayTimings(Venue v) {
		// DayOfWeek runs from Monday 1 to Sunday 7, so % 7 maps Sunday to 0. On a Wednesday (3)
		// the order is 3, 4, 5, 6, 0, 1, 2, with closed days skipped.
		JSONArray list = new JSONArray();
		int today = LocalDate.now().getDayOfWeek().getValue() % 7;
		for (int i = 0; i < 7; i++) {
			int day = (today + i) % 7;
			if (v.closedDays.contains(day)) continue;
			list.put(obj("start_time", v.openTime, "end_time", v.closeTime,
					"venue_workday", obj("workday", day, "name", Store.DAY_NAMES[day])));
		}
		return list;
	}

	/** Half-hour delivery slots left today ("07:30 PM - 08:00 PM"). */
	private List<String> deliverySlots(Venue v) {
		// No slots when orders are paused or today is a closed day.
		List<String> slots = new ArrayList<String>();
		LocalDateTime now = LocalDateTime.now();
		if (!v.acceptingOrders || v.closedDays.contains(now.getDayOfWeek().getValue() % 7)) {
			return slots;
		}
		LocalTime open = Store.parseTime(v.openTime);
		LocalTime close = Store.parseTime(v.closeTime);
		// The earliest slot starts deliveryWithin minutes from now, or at opening if that is still
		// ahead today. It is then rounded up to the next :00 or :30. Example: now 18:50 with 45
		// minutes gives 19:35, which rounds up to 20:00.
		LocalDateTime start = now.plusMinutes(v.deliveryWithin);
		if (start.toLocalTime().isBefore(open) && start.toLocalDate().equals(now.toLocalDate())) {
			start = LocalDateTime.of(now.toLocalDate(), open);
		}
		int minute = start.getMinute();
		start = start.withSecond(0).withNano(0).plusMinutes(minute % 30 == 0 ? 0 : 30 - minute % 30);
		LocalDateTime end = LocalDateTime.of(now.toLocalDate(), close);
		// Slots are added only while they end by today's closing. For the example above, with
		// closing at 21:00, this gives "08:00 PM - 08:30 PM" and "08:30 PM - 09:00 PM".
		while (!start.plusMinutes(30).isAfter(end)) {
			slots.add(start.format(SLOT) + " - " + start.plusMinutes(30).format(SLOT));
			start = start.plusMinutes(30);
		}
		return slots;
	}

	/**
	 * The text is split at "-" into exactly two parts, each parsed by Store.parseTime. Any other
	 * shape, or an unparsable half, gives null.
	 */
	private static LocalTime[] range(String startEnd) {
		String[] p = startEnd == null ? new String[0] : startEnd.split("-");
		if (p.length != 2) return null;
		LocalTime a = Store.parseTime(p[0]);
		LocalTime b = Store.parseTime(p[1]);
		return a == null || b == null ? null : new LocalTime[] {a, b};
	}

	/**
	 * validFrom and validTo are inclusive ISO dates; either may be absent.
	 */
	private List<JSONObject> current(JSONArray list) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		LocalDate today = LocalDate.now();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (!o.optString("validFrom").isEmpty() && today.isBefore(LocalDate.parse(o.optString("validFrom")))) continue;
			if (!o.optString("validTo").isEmpty() && today.isAfter(LocalDate.parse(o.optString("validTo")))) continue;
			result.add(o);
		}
		return result;
	}

	/**
	 * An empty object is returned when the seed has no rewards block, so optInt's defaults apply.
	 */
	private JSONObject rewardsConfig() {
		JSONObject r = s.seed.optJSONObject("rewards");
		return r == null ? new JSONObject() : r;
	}

	/**
	 * An unparsable id becomes -1. Only addresses of the given user are matched.
	 */
	private Address address(User u, String id) {
		int n = Store.parseInt(id, -1);
		for (Address a : s.addresses) {
			if (a.id == n && a.userId == u.id) return a;
		}
		return null;
	}

	private static JSONObject addressJson(Address a) {
		return obj("id", a.id, "name", a.name, "house_number", a.flat, "address", a.address, "landmark", a.landmark,
				"type", a.type, "latitude", a.latitude, "longitude", a.longitude);
	}

	/**
	 * The display name adds the last name only when it is present.
	 */
	private JSONObject userJson(User u, boolean withPhoto) {
		String name = u.lastName == null || u.lastName.isEmpty() ? u.firstName : u.firstName + " " + u.lastName;
		JSONObject o = obj("id", u.id, "name", name, "email", u.email == null ? "" : u.email,
				"phone", u.phone == null ? "" : u.phone);
		if (withPhoto) {
			put(o, "profile_photo", u.profilePhoto);
		}
		return o;
	}

	private User newUser(String name, String email, String phone, String password) {
		User u = new User();
		u.id = s.nextUserId++;
		u.firstName = name;
		u.email = email;
		u.phone = phone;
		u.password = password;
		// The referral code is the first four letters of the name, uppercased, followed by the id.
		// Example: "ab3 cde" with id 7 gives "ABCD7". A name without letters gives "EATZ7".
		String letters = name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
		u.referralCode = (letters.length() > 4 ? letters.substring(0, 4) : letters.isEmpty() ? "EATZ" : letters) + u.id;
		u.created = now();
		s.users.add(u);
		return u;
	}

	/**
	 * Binds the device to the user, replacing any user previously logged in on it.
	 */
	private void logIn(String deviceId, User u) {
		Device d = s.device(deviceId, true);
		d.userId = u.id;
		d.lastAccessTime = now();
	}

	/**
	 * source and sourceId record what the review came from: "order", "reservation", or "review"
	 * with 0.
	 */
	private Review review(int venueId, int userId, Query q, String source, int sourceId) {
		Review r = new Review();
		r.id = s.nextReviewId++;
		r.venueId = venueId;
		r.userId = userId;
		r.guestName = q.text("guestName");
		r.guestEmail = q.text("guestEmail");
		r.title = q.text("title");
		r.comment = q.text("comment");
		r.rating = q.integer("rating", 0);
		r.source = source;
		r.sourceId = sourceId;
		r.created = now();
		s.reviews.add(r);
		return r;
	}

	/**
	 * Nothing is recorded, and no notification is sent, for 0 or negative points.
	 */
	private void credit(int userId, int points, int type, String typeId) {
		if (points <= 0) return;
		Reward w = new Reward();
		w.id = s.nextRewardId++;
		w.userId = userId;
		w.points = points;
		w.type = type;
		w.typeId = typeId;
		w.created = now();
		s.rewards.add(w);
		notify(userId, points + " reward points have been added to your account.");
	}

	/**
	 * Guests carry user id 0, so they never get notifications.
	 */
	void notify(int userId, String message) {
		if (userId <= 0) return;
		Notification n = new Notification();
		n.id = s.nextNotificationId++;
		n.userId = userId;
		n.message = message;
		n.created = now();
		s.notifications.add(n);
	}

	// ------------------------------------------------------------------ OTPs (the SMS gateway is the log)

	private void issueOtp(String purpose, int refId, String... targets) {
		// Older unused OTPs for the same purpose and reference are marked used, so only the newest
		// code can ever verify.
		for (Otp o : s.otps) {
			if (!o.used && o.purpose.equals(purpose) && o.refId == refId) o.used = true;
		}
		Otp otp = new Otp();
		// Four digits, from 1000 to 9999.
		otp.code = String.valueOf(1000 + s.random.nextInt(9000));
		otp.purpose = purpose;
		otp.refId = refId;
		otp.issuedAt = System.currentTimeMillis();
		// Blank targets are skipped. The code is remembered per lowercased target and, for numbers
		// with at least 10 digits, per Store.phoneKey as well.
		for (String t : targets) {
			if (t == null || t.trim().isEmpty()) continue;
			otp.targets.add(t.trim());
			s.lastOtp.put(t.trim().toLowerCase(Locale.ROOT), otp.code);
			if (digits(t).length() >= 10) {
				s.lastOtp.put(Store.phoneKey(t), otp.code);
			}
		}
		s.otps.add(otp);
		System.out.println("[eatz-backend] OTP " + otp.code + " for " + purpose + " #" + refId + " sent by SMS to "
				+ (otp.targets.isEmpty() ? "(no number)" : otp.targets.get(0)));
	}

	/**
	 * Scans from the newest entry. The first unused OTP for this purpose and reference decides: an
	 * expired or wrong code returns false without using it, so the user can retry within the 15
	 * minutes.
	 */
	private boolean verifyOtp(String purpose, int refId, String code) {
		for (int i = s.otps.size() - 1; i >= 0; i--) {
			Otp o = s.otps.get(i);
			if (o.used || !o.purpose.equals(purpose) || o.refId != refId) continue;
			if (System.currentTimeMillis() - o.issuedAt > OTP_VALIDITY_MS || !o.code.equals(code.trim())) return false;
			o.used = true;
			return true;
		}
		return false;
	}

	/**
	 * Ten characters drawn from lowercase letters and digits. The set leaves out i, l, o, 0 and 1.
	 */
	private String randomPassword() {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			b.append(chars.charAt(s.random.nextInt(chars.length())));
		}
		return b.toString();
	}

	/**
	 * Title and text are escaped before being placed in the page.
	 */
	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>"
				+ "<body><h2>" + html(title) + "</h2><p>" + html(text) + "</p></body></html>";
	}

	/**
	 * "&" must be replaced first; otherwise the "&" of "&lt;" and "&gt;" would be escaped again.
	 */
	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Marks an order's next step as the restaurant / delivery side would (used by EatzBackend.setOrderStatus). */
	boolean setOrderStatus(int orderId, int status) {
		// Status runs from 1 to 7; any other value, or an unknown order, returns false. Only
		// statuses from 3 upward get an audit entry, since Order Placed is recorded at placement.
		Order o = s.order(String.valueOf(orderId));
		if (o == null || status < 1 || status > 7) return false;
		o.status = status;
		String[] labels = {"", "Order Placed", "Pending Verification", "Verified", "Picked Up", "Delivered", "Cancelled", "Loss"};
		if (status >= 3) {
			o.audits.put(labels[status], now());
		}
		// On the first Picked Up of a home delivery, a delivery boy is chosen by order id modulo
		// the list size. For example, with 3 boys, order 11 gets index 2. A seed without boys
		// assigns none.
		if (status == 4 && o.deliveryBoyName == null && o.deliveryType.equalsIgnoreCase("Home Delivery")) {
			JSONArray boys = s.seed.optJSONArray("deliveryBoys");
			if (boys != null && boys.length() > 0) {
				JSONObject b = boys.optJSONObject(o.id % boys.length());
				o.deliveryBoyName = b.optString("name");
				o.deliveryBoyPhone = b.optString("phone");
			}
		}
		// words is indexed by status. Status 4 reads as picked up for delivery and as ready for
		// pickup otherwise.
		String[] words = {"", "is pending", "is awaiting verification", "has been verified by the restaurant",
				o.deliveryType.equalsIgnoreCase("Home Delivery") ? "has been picked up by the delivery boy" : "is ready for pickup",
				"has been delivered", "has been cancelled", "could not be delivered"};
		notify(o.userId, "Your order #" + o.id + " " + words[status] + ".");
		return true;
	}

	/**
	 * Status runs from 1 to 5. Only marking a user's visit as show (3) sends the reminder to claim
	 * points.
	 */
	boolean setReservationStatus(int reservationId, int status) {
		Reservation r = s.reservation(String.valueOf(reservationId));
		if (r == null || status < 1 || status > 5) return false;
		r.bookingStatus = status;
		if (r.userId != null && status == 3) {
			notify(r.userId, "Thanks for dining at " + s.venue(r.venueId).name + "! Review your visit to claim "
					+ r.points + " reward points.");
		}
		return true;
	}
}
