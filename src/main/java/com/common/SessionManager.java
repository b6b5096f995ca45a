/*
 * Keeps the user's session in a private SharedPreferences file named by PREF_NAME, with separate
 * flags for a full login and a guest session. The constructor gets one Editor and every write
 * method reuses it, calling commit so the change is saved synchronously before returning. Other
 * screens read and write single values through the generic get, store and remove helpers.
 * checkLogin sends the user to the Splash screen when the login flag is not set. The class also
 * checks for a connected network and reads the device id, asking for the phone-state permission at
 * runtime first.
 */
package com.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelralin.eatz.android.Splash;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager extends Activity {
	/**
	 * Zero is the value of Context.MODE_PRIVATE, so the preferences file is private to the app.
	 */
	int PRIVATE_MODE = 0;
	Context _context;
	SharedPreferences pref;
	/**
	 * One Editor is shared by all methods, so puts left pending by one method are saved by the
	 * next commit from any method.
	 */
	SharedPreferences.Editor editor;
	 /**
	  * Request code sent by getImei and matched in onRequestPermissionsResult.
	  */
	 private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE= 1;

	public SessionManager(Context _context) {
		this._context = _context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	private static final String IS_LOGIN = "IsLoggedIn";
	/**
	 * Guest sessions use this flag, not IS_LOGIN, so isLoggedIn and checkLogin do not count a
	 * guest session.
	 */
	public static final String IS_LOGIN_AS_GUEST = "IsLoggedInAsGuest";

	public static final String USER_NAME = "username";

	public static final String USER_FULL_NAME = "name";

	public static final String USER_EMAIL = "email";

	public static final String USER_MOBILE = "mobile";

	public static final String USER_PROFILE_PIC="profile_photo";
	
	public static final String USER_LEVEL = "userlevel";

	public static final String USER_PREFIX = "prefix";

	public static final String USER_ID = "userid";

	public static final String USER_TIME = "Last Active time";

	public static final String USER_DIVISION = "division";
	
	/**
	 * Removed, together with ORDER_VENUE_ID, by logoutUser.
	 */
	public static final String CART_ITEMS="cart_items";
	
	// Sharedpref file name
	public static final String PREF_NAME = "com.pelralin.eatz.SessionFile";
	
	public static final String ORDER_VENUE_ID="order_venue_id";
	
	/**
	 * Writes nothing; the four-argument overload below is the one that stores guest data.
	 */
	public void createGuestSession(){
		
	}

	
	/**
	 * The login flag is staged before the fields, and commit runs even after a JSONException. If
	 * the object has no "mobile" key, IS_LOGIN, username and email are saved, but mobile, name,
	 * level, id and photo are not.
	 */
	public void createLoginSession(JSONObject obj) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing user details in pref

		try {
			
			editor.putString(USER_NAME, obj.getString("username"));
			editor.putString(USER_EMAIL, obj.getString("email"));
			editor.putString(USER_MOBILE, obj.getString("mobile"));
			editor.putString(USER_FULL_NAME, obj.getString("name"));
			// The level is always "1" and is not read from the JSON.
			editor.putString(USER_LEVEL, "1");
			editor.putString(USER_ID, obj.getString("userid"));
			editor.putString(USER_PROFILE_PIC, obj.getString("profile_photo"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
        // commit changes
        editor.commit();
	}

	public Boolean hasVal(String key){
		return pref.contains(key);
	}

	public String getStrVal(String key) {
		// Returns "na" when the key is absent. A key that holds a non-string value makes getString
		// throw ClassCastException.
		return pref.getString(key, "na");
	}

	public void removeVal(String key) {
		editor.remove(key);
		editor.commit();
	}

	public static final String IN_GUEST_SESSION="inGuestSession";
	/**
	 * The name is stored under both USER_NAME and USER_FULL_NAME. USER_TIME gets the literal
	 * "time".
	 */
	public void createGuestSession(String id,String name,String phone,String mailId) {
		editor.putBoolean(IS_LOGIN_AS_GUEST,true);
		editor.putString(USER_NAME, name);
		editor.putString(USER_EMAIL, mailId);
		editor.putString(USER_MOBILE,phone);
		editor.putString(USER_FULL_NAME, name);
		editor.putString(USER_LEVEL, "1");
		editor.putString(USER_TIME, "time");
		editor.putString(IN_GUEST_SESSION, "yes");
		editor.commit();
	}
	
	public void checkLogin() {
		// Check login status
		Log.d("session", "checkLogin: "+IS_LOGIN.toString());
		if (!this.isLoggedIn()) {
			Log.d("session", "checkLogin return false");
			// user is not logged in redirect him to the Splash screen
			Intent i = new Intent(_context, Splash.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Starting Splash Activity
			
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			_context.startActivity(i);
		}
		else{
			Log.d("session", "checkLogin return true");
			
		}

	}

	/**
	 * Absent keys map to null. USER_ID and USER_PROFILE_PIC are not included.
	 */
	public HashMap<String, String> getUserDetails() {

		HashMap<String, String> user = new HashMap<String, String>();
		// user name
		user.put(USER_NAME, pref.getString(USER_NAME, null));

		// user email id
		user.put(USER_EMAIL, pref.getString(USER_EMAIL, null));
		
		// full name
		user.put(USER_FULL_NAME, pref.getString(USER_FULL_NAME, null));
		
		user.put(USER_LEVEL, pref.getString(USER_LEVEL, null));
		
		user.put(USER_MOBILE, pref.getString(USER_MOBILE, null));

		return user;

	}

	/**
	 * Clear session details
	 * */
	public void logoutUser() {

		// Fields are set to empty strings, not removed, so afterwards hasVal returns true for them
		// and getStrVal returns "" rather than "na".
		editor.putBoolean(IS_LOGIN, false);
		editor.putString(USER_NAME, "");
		editor.putString(USER_ID, "");
		editor.putString(USER_EMAIL, "");
		editor.putString(USER_MOBILE,"");
		editor.putString(USER_FULL_NAME, "");
		editor.putString(USER_LEVEL, "");
		editor.putString(USER_TIME, "");
		editor.remove(CART_ITEMS);
		editor.remove(ORDER_VENUE_ID);
		editor.commit();

	}

	
	public void storeVal(String key, String val) {
		editor.putString(key, val);
		editor.commit();
	}
	
	/**
	 * putStringSet expects a Set of Strings; the raw type lets any Set compile.
	 */
	public void storeListVals(String key, Set val) {
		editor.putStringSet(key, val);
		editor.commit();
	}
	
	public Set getListVals(String key){
		// Returns null when the key has never been stored.
		return pref.getStringSet(key, null);
	}
	
	public boolean isLoggedIn() {

		return pref.getBoolean(IS_LOGIN, false);

	}
	
	public boolean isLoggedInAsGuest() {

		return pref.getBoolean(IS_LOGIN_AS_GUEST, false);

	}
	
	 /**
	  * Returns true as soon as any network reports CONNECTED. It returns false when the service or
	  * the network list is null, or when none is connected.
	  */
	 public boolean haveNetworkConnection() {
	        ConnectivityManager cm = (ConnectivityManager) this._context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(cm!=null)
	        {
	        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	        if(netInfo!=null)
	        {
	        for (int i=0; i<netInfo.length; i++)
	        {
	        	if(netInfo[i].getState() == NetworkInfo.State.CONNECTED){
	        		return true;
	        	}
	        }
	        }
	        }
	        return false;
	    }



	 @TargetApi(Build.VERSION_CODES.M)
	 public String getImei(){
		 String did=null;
		 if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			 ActivityCompat.requestPermissions( (Activity)_context,
					 new String[]{Manifest.permission.READ_PHONE_STATE},
					 PERMISSIONS_REQUEST_READ_PHONE_STATE);

		 } else {
			 did=getDeviceImei();
		 }

		return did;
	 }
	/**
	 * The id read after a grant is not passed back, so a caller gets it by calling getImei again.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE : {
                //If permission is granted, read the device id
                if (grantResults[0]== PackageManager.PERMISSION_GRANTED)
                    getDeviceImei();
              
            }
        }
    }
	
	 /**
	  * TelephonyManager.getDeviceId needs READ_PHONE_STATE. The id is written to the log before it
	  * is returned.
	  */
	 private String getDeviceImei() {
		 
		     TelephonyManager mTelephonyManager;
		    mTelephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);		 
			String deviceId=mTelephonyManager.getDeviceId();


		    Log.e("DeviceId", "DID: " + deviceId);
		 
		    	return deviceId;
		 }
		

}
