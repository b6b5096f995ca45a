/*
 * Part of the stand-in replacement for the Eatz backend (see EatzBackend.java): the in-memory state.
 * The seed file gives restaurants (location, cuisines, features, timings, day-wise booking sessions,
 * charges, menus), coupons, offers, deals, banners, home-search categories, filter option lists and a
 * small gazetteer; everything else (devices, users, OTPs, addresses, favourites, orders, reviews,
 * reward points, reservations, notifications) is created by the app's calls.
 * Entity classes have public fields so tests can read the state through EatzBackend's accessors.
 */
package com.pelralin.eatz.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Store {

	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	// ------------------------------------------------------------------ entities

	public static final class Device {
		public String key;            // IMEI part of the deviceId (the app sends 3 formats of it)
		public String deviceId;       // deviceId as last sent
		public String deviceInfo;
		public String osVersion;
		public String deviceToken;
		public String latitude;
		public String longitude;
		public String appVersion;
		public int appUpdate;         // answer given to the last save_device_data
		public Integer userId;        // user logged in on this device, null when logged out
		public String registered;
		public String lastAccessTime;
	}

	public static final class User {
		public int id;
		public String firstName;
		public String lastName = "";
		public String email;
		public String phone;
		public String password;       // null for accounts made by social login
		public boolean verified;
		public String provider;       // Facebook / Google for social accounts
		public String providerUid;
		public String profilePhoto = "";
		public String referralCode;
		public String created;
	}

	public static final class Address {
		public int id;
		public int userId;
		public int type;              // 1 home, 2 office, 3 other
		public String name;
		public String flat;
		public String address;
		public String landmark;
		public String latitude;
		public String longitude;
	}

	public static final class OrderItem {
		public int variationId;
		public int itemId;
		public String name;
		public String variationName;
		public int qty;
		public int price;
		public int vegType;
	}

	public static final class Order {
		public int id;
		public int venueId;
		public int userId;            // 0 for a guest
		public String deviceId;
		public String userName;
		public String phone;
		public String email;
		public String deliveryType;   // as sent: Home Delivery / Pickup / Fastlane Pickup
		public String paymentType;    // as sent: COD or a gateway Type
		public String address;
		public String flat;
		public String landmark;
		public String latitude;       // delivery point
		public String longitude;
		public String specialInstructions;
		public List<OrderItem> items = new ArrayList<OrderItem>();
		public int subTotal;
		public int vat;
		public int serviceTax;        // from the venue's service_charges %
		public int serviceCharge;     // from the venue's service_charges_1 %
		public int deliveryCharge;
		public int discount;
		public int total;
		public int points;
		public int couponId;
		public String couponCode = "";
		public String discountType = "";
		public int status;            // 1 pending, 2 pending verification, 3 verified, 4 picked up, 5 delivered, 6 cancelled, 7 loss
		public boolean guestCod;      // guest cash-on-delivery: needs the order OTP
		public boolean paymentConfirmed;
		public boolean reviewed;
		public String cancellationReason = "";
		public Map<String, String> audits = new LinkedHashMap<String, String>();
		public String deliveryBoyName;
		public String deliveryBoyPhone;
		public String created;
	}

	public static final class Reservation {
		public int id;
		public int venueId;
		public Integer userId;        // null for a guest
		public String userName;
		public String phone;
		public String email;
		public String dateBooked;     // yyyy-MM-dd
		public String exactSlot;      // HH:mm:ss
		public String session;
		public int seats;
		public int points;
		public String notes;
		public int bookingStatus;     // 1 pending, 2 confirmed, 3 show, 4 no show, 5 cancelled
		public boolean claimed;
		public String cancellationReason = "";
		public String created;
	}

	public static final class Review {
		public int id;
		public int venueId;
		public int userId;            // 0 for a guest
		public String guestName;
		public String guestEmail;
		public String title;
		public String comment;
		public int rating;
		public Map<String, String> subRatings = new LinkedHashMap<String, String>();
		public String source;         // review / order / reservation / seed
		public int sourceId;
		public String created;
	}

	public static final class Reward {
		public int id;
		public int userId;
		public int points;
		public int type;              // 1 order, 2 booking, 3 review, 9 redeemed
		public String typeId;
		public String created;
	}

	public static final class Notification {
		public int id;
		public int userId;
		public String message;
		public String imagePath;
		public String created;
	}

	static final class Otp {
		String code;
		String purpose;               // signup / profile / order
		int refId;
		List<String> targets = new ArrayList<String>();
		long issuedAt;
		boolean used;
	}

	static final class PendingProfile {
		String firstName;
		String email;
		String phone;
	}

	// ------------------------------------------------------------------ seed-derived

	static final class Venue {
		int id;
		String name;
		String alias;
		String locationId;
		String address1;
		String phone;
		String phone2;
		String mobile;
		String exoticExt;
		String exotelNumber;
		String email;
		String overview;
		String imagePath;
		double lat;
		double lng;
		List<String> cuisineKeys;
		List<String> featureKeys;
		List<String> drinks;
		List<String> venueTypes;
		List<String> mealShifts;
		int averageMealForTwo;
		String openTime;
		String closeTime;
		List<Integer> closedDays;
		boolean orderFood;
		boolean acceptingOrders;
		boolean tableBooking;
		int minOrder;
		int deliveryWithin;
		int deliveryCharge;
		String deliveryChargeMode;
		double vat;
		double serviceCharges;
		Double serviceCharges1;
		double deliveryRadiusKm;
		List<String> deliveryTypes;
		boolean cod;
		int subscriptionId;
		List<String> paymentGateways;
		JSONObject dayWiseSessions;
		JSONObject shiftTimings;
		List<String> deal;
		int bookingPoints;
		List<Category> menu = new ArrayList<Category>();
	}

	static final class Category {
		String name;
		List<Item> items = new ArrayList<Item>();
	}

	static final class Item {
		int id;
		String name;
		String description;
		String image;
		int spicy;
		int vegType;
		boolean recommended;
		boolean available;
		List<Variation> variations = new ArrayList<Variation>();
	}

	static final class Variation {
		int id;
		String name;
		int price;
		Item item;
		Venue venue;
	}

	// ------------------------------------------------------------------ state

	final Random random = new SecureRandom();
	JSONObject seed = new JSONObject();
	final List<Venue> venues = new ArrayList<Venue>();
	final Map<Integer, Variation> variations = new HashMap<Integer, Variation>();
	final LinkedHashMap<String, String> locations = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, String> cuisines = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, String> features = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, String> sortOptions = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, String> costForTwo = new LinkedHashMap<String, String>();
	final List<JSONObject> orderValues = new ArrayList<JSONObject>();
	String defaultSort;
	String recommendedVersion;
	String forcedVersion;
	double searchRadiusKm;
	int pageSize;

	final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	final List<User> users = new ArrayList<User>();
	final List<Address> addresses = new ArrayList<Address>();
	final Map<Integer, LinkedHashSet<Integer>> favourites = new HashMap<Integer, LinkedHashSet<Integer>>();
	final List<Otp> otps = new ArrayList<Otp>();
	final Map<String, String> lastOtp = new HashMap<String, String>();
	final Map<Integer, PendingProfile> pendingProfiles = new HashMap<Integer, PendingProfile>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Reservation> reservations = new ArrayList<Reservation>();
	final List<Review> reviews = new ArrayList<Review>();
	final List<Reward> rewards = new ArrayList<Reward>();
	final List<Notification> notifications = new ArrayList<Notification>();

	int nextUserId;
	int nextAddressId;
	int nextOrderId;
	int nextReservationId;
	int nextReviewId;
	int nextRewardId;
	int nextNotificationId;

	void load(JSONObject seed) {
		this.seed = seed;
		venues.clear();
		variations.clear();
		locations.clear();
		cuisines.clear();
		features.clear();
		sortOptions.clear();
		costForTwo.clear();
		orderValues.clear();
		devices.clear();
		users.clear();
		addresses.clear();
		favourites.clear();
		otps.clear();
		lastOtp.clear();
		pendingProfiles.clear();
		orders.clear();
		reservations.clear();
		reviews.clear();
		rewards.clear();
		notifications.clear();
		nextUserId = 1001;
		nextAddressId = 1;
		nextOrderId = 50001;
		nextReservationId = 7001;
		nextReviewId = 1;
		nextRewardId = 1;
		nextNotificationId = 1;

		JSONObject app = seed.optJSONObject("appVersion");
		recommendedVersion = app == null ? "" : app.optString("recommendedVersion", "");
		forcedVersion = app == null ? "" : app.optString("forcedVersion", "");
		searchRadiusKm = seed.optDouble("searchRadiusKm", 10);
		pageSize = seed.optInt("pageSize", 10);

		JSONObject filters = seed.optJSONObject("filters");
		if (filters == null) {
			filters = new JSONObject();
		}
		putAll(locations, filters.optJSONObject("locations"));
		putAll(cuisines, filters.optJSONObject("cuisines"));
		putAll(features, filters.optJSONObject("features"));
		putAll(sortOptions, filters.optJSONObject("sort"));
		putAll(costForTwo, filters.optJSONObject("costForTwo"));
		defaultSort = filters.optString("defaultSort", sortOptions.isEmpty() ? "" : sortOptions.keySet().iterator().next());
		JSONArray ov = filters.optJSONArray("orderValue");
		for (int i = 0; ov != null && i < ov.length(); i++) {
			orderValues.add(ov.optJSONObject(i));
		}

		JSONArray rs = seed.optJSONArray("restaurants");
		for (int i = 0; rs != null && i < rs.length(); i++) {
			venues.add(venue(rs.optJSONObject(i)));
		}
	}

	private static void putAll(Map<String, String> map, JSONObject o) {
		if (o == null) return;
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			map.put(k, o.optString(k));
		}
	}

	private Venue venue(JSONObject r) {
		Venue v = new Venue();
		v.id = r.optInt("id");
		v.name = r.optString("name");
		v.alias = r.optString("linkalias");
		v.locationId = r.optString("locationId");
		v.address1 = r.optString("address1");
		v.phone = r.optString("phone");
		v.phone2 = r.optString("phone2");
		v.mobile = r.optString("mobile");
		v.exoticExt = r.optString("exoticExt");
		v.exotelNumber = r.optString("exotelNumber");
		v.email = r.optString("email");
		v.overview = r.optString("overview");
		v.imagePath = r.optString("imagePath");
		v.lat = r.optDouble("lat");
		v.lng = r.optDouble("lng");
		v.cuisineKeys = strings(r.optJSONArray("cuisines"));
		v.featureKeys = strings(r.optJSONArray("features"));
		v.drinks = strings(r.optJSONArray("drinks"));
		v.venueTypes = strings(r.optJSONArray("venueTypes"));
		v.mealShifts = strings(r.optJSONArray("mealShifts"));
		v.averageMealForTwo = r.optInt("averageMealForTwo");
		v.openTime = r.optString("openTime", "11:00:00");
		v.closeTime = r.optString("closeTime", "23:00:00");
		v.closedDays = new ArrayList<Integer>();
		JSONArray closed = r.optJSONArray("closedDays");
		for (int i = 0; closed != null && i < closed.length(); i++) {
			v.closedDays.add(closed.optInt(i));
		}
		v.orderFood = r.optBoolean("orderFood");
		v.acceptingOrders = r.optBoolean("acceptingOrders", v.orderFood);
		v.tableBooking = r.optBoolean("tableBooking");
		JSONObject o = r.optJSONObject("order");
		if (o == null) {
			o = new JSONObject();
		}
		v.minOrder = o.optInt("minOrder");
		v.deliveryWithin = o.optInt("deliveryWithin");
		v.deliveryCharge = o.optInt("deliveryCharge");
		v.deliveryChargeMode = o.optString("deliveryChargeMode", "2");
		v.vat = o.optDouble("vat", 0);
		v.serviceCharges = o.optDouble("serviceCharges", 0);
		v.serviceCharges1 = o.has("serviceCharges1") ? Double.valueOf(o.optDouble("serviceCharges1", 0)) : null;
		v.deliveryRadiusKm = o.optDouble("deliveryRadiusKm", 0);
		v.deliveryTypes = strings(o.optJSONArray("deliveryTypes"));
		v.cod = o.optBoolean("cod");
		v.subscriptionId = o.optInt("subscriptionId", 1);
		v.paymentGateways = strings(o.optJSONArray("paymentGateways"));
		v.dayWiseSessions = r.optJSONObject("venueDayWiseShiftTypes");
		if (v.dayWiseSessions == null) {
			v.dayWiseSessions = new JSONObject();
		}
		v.shiftTimings = r.optJSONObject("venueShiftTimings");
		v.deal = strings(r.optJSONArray("deal"));
		v.bookingPoints = r.optInt("bookingPoints", seed.optJSONObject("rewards") == null ? 50
				: seed.optJSONObject("rewards").optInt("defaultBookingPoints", 50));
		JSONArray menu = r.optJSONArray("menu");
		for (int i = 0; menu != null && i < menu.length(); i++) {
			JSONObject c = menu.optJSONObject(i);
			Category cat = new Category();
			cat.name = c.optString("category");
			JSONArray items = c.optJSONArray("items");
			for (int j = 0; items != null && j < items.length(); j++) {
				JSONObject it = items.optJSONObject(j);
				Item item = new Item();
				item.id = it.optInt("id");
				item.name = it.optString("name");
				item.description = it.optString("description");
				item.image = it.optString("image");
				item.spicy = it.optInt("spicy");
				item.vegType = it.optInt("vegType");
				item.recommended = it.optBoolean("recommended");
				item.available = it.optBoolean("available", true);
				JSONArray vars = it.optJSONArray("variations");
				for (int k = 0; vars != null && k < vars.length(); k++) {
					JSONObject va = vars.optJSONObject(k);
					Variation var = new Variation();
					var.id = va.optInt("id");
					var.name = va.optString("name", "Full");
					var.price = va.optInt("price");
					var.item = item;
					var.venue = v;
					item.variations.add(var);
					variations.put(var.id, var);
				}
				cat.items.add(item);
			}
			v.menu.add(cat);
		}
		JSONArray seedReviews = r.optJSONArray("reviews");
		for (int i = 0; seedReviews != null && i < seedReviews.length(); i++) {
			JSONObject sr = seedReviews.optJSONObject(i);
			Review rv = new Review();
			rv.id = nextReviewId++;
			rv.venueId = v.id;
			rv.guestName = sr.optString("guestname");
			rv.guestEmail = sr.optString("email");
			rv.title = sr.optString("title");
			rv.comment = sr.optString("comment");
			rv.rating = sr.optInt("rating");
			rv.source = "seed";
			rv.created = sr.optString("created");
			reviews.add(rv);
		}
		return v;
	}

	static List<String> strings(JSONArray a) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	// ------------------------------------------------------------------ look-ups

	Venue venue(int id) {
		for (Venue v : venues) {
			if (v.id == id) return v;
		}
		return null;
	}

	Venue venueByAlias(String alias) {
		for (Venue v : venues) {
			if (v.alias.equalsIgnoreCase(alias)) return v;
		}
		return null;
	}

	/** The user named by a userId parameter ("na", "0", "", "null" and unknown ids give null). */
	User user(String userId) {
		int id;
		try {
			id = Integer.parseInt(userId == null ? "" : userId.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		for (User u : users) {
			if (u.id == id) return u;
		}
		return null;
	}

	User userByEmail(String email) {
		for (User u : users) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	User userByPhone(String phone) {
		String key = phoneKey(phone);
		for (User u : users) {
			if (u.phone != null && !key.isEmpty() && phoneKey(u.phone).equals(key)) return u;
		}
		return null;
	}

	Order order(String id) {
		int n = parseInt(id, -1);
		for (Order o : orders) {
			if (o.id == n) return o;
		}
		return null;
	}

	Reservation reservation(String id) {
		int n = parseInt(id, -1);
		for (Reservation r : reservations) {
			if (r.id == n) return r;
		}
		return null;
	}

	/** The app sends its device id as "ID,SERIAL,imei", "imei" or "android:imei": the IMEI part is the key. */
	static String deviceKey(String deviceId) {
		String d = deviceId == null ? "" : deviceId.trim();
		int comma = d.lastIndexOf(',');
		if (comma >= 0) {
			d = d.substring(comma + 1);
		}
		if (d.startsWith("android:")) {
			d = d.substring("android:".length());
		}
		return d;
	}

	Device device(String deviceId, boolean create) {
		String key = deviceKey(deviceId);
		Device d = devices.get(key);
		if (d == null && create) {
			d = new Device();
			d.key = key;
			d.registered = now();
			devices.put(key, d);
		}
		if (d != null && deviceId != null && !deviceId.startsWith("android:") && deviceId.indexOf(',') >= 0) {
			d.deviceId = deviceId;
		} else if (d != null && d.deviceId == null) {
			d.deviceId = deviceId;
		}
		return d;
	}

	// ------------------------------------------------------------------ helpers

	static String now() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** A mobile number's last 10 digits, so "+91 98765 43210" and "9876543210" are the same number. */
	static String phoneKey(String s) {
		String d = digits(s);
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Great-circle distance in km. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String km(double d) {
		return String.format(Locale.US, "%.1f km", d);
	}

	/** Compares dotted version strings numerically ("2.0.8" < "2.0.10"). */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("[.]");
		String[] pb = b.trim().split("[.]");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? parseInt(pa[i].replaceAll("[^0-9]", ""), 0) : 0;
			int y = i < pb.length ? parseInt(pb[i].replaceAll("[^0-9]", ""), 0) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}

	static String dayName(LocalDate date) {
		return DAY_NAMES[date.getDayOfWeek().getValue() % 7];
	}

	/** Booking sessions of a venue on a date: session name to "HH:mm-HH:mm". */
	static JSONObject sessionsOn(Venue v, LocalDate date) {
		JSONObject s = v.dayWiseSessions.optJSONObject(dayName(date));
		return s == null ? new JSONObject() : s;
	}

	static LocalTime parseTime(String s) {
		if (s == null) return null;
		String t = s.trim().toUpperCase(Locale.ROOT);
		try {
			if (t.endsWith("AM") || t.endsWith("PM")) {
				boolean pm = t.endsWith("PM");
				String[] hm = t.substring(0, t.length() - 2).trim().split(":");
				int h = Integer.parseInt(hm[0].trim()) % 12 + (pm ? 12 : 0);
				int m = hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0;
				return LocalTime.of(h, m);
			}
			String[] p = t.split(":");
			int h = Integer.parseInt(p[0].trim());
			int m = p.length > 1 ? Integer.parseInt(p[1].trim()) : 0;
			int sec = p.length > 2 ? Integer.parseInt(p[2].trim()) : 0;
			return h == 24 ? LocalTime.MAX : LocalTime.of(h, m, sec);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Dates as the app sends them: yyyy-MM-dd, or yyyy-M-d (monthZeroBased for BookaTable's dayOfWeek). */
	static LocalDate parseDate(String s, boolean monthZeroBased) {
		if (s == null) return null;
		String[] p = s.trim().split("-");
		if (p.length != 3) return null;
		try {
			int month = Integer.parseInt(p[1].trim()) + (monthZeroBased ? 1 : 0);
			return LocalDate.of(Integer.parseInt(p[0].trim()), month, Integer.parseInt(p[2].trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			put(o, (String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONArray arr(List<?> values) {
		JSONArray a = new JSONArray();
		for (Object v : values) {
			a.put(v);
		}
		return a;
	}

	static JSONObject parseObject(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	static Set<String> keySet(String commaList) {
		Set<String> keys = new LinkedHashSet<String>();
		for (String k : (commaList == null ? "" : commaList).split(",")) {
			if (!k.trim().isEmpty()) keys.add(k.trim());
		}
		return keys;
	}
}
