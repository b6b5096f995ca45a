/*
 * Lets a user continue without an account by entering name, phone, email and password. onCreate
 * inflates the layout, creates the SessionManager and wires the views through setUi. The continue
 * button calls validateRegister, which checks the fields and, if they pass and a network
 * connection exists, stores a guest session and calls redirectUser. redirectUser reads flags held
 * by the session to choose where to go next, and the back label is handled in onClick.
 */
package com.pelralin.eatz.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.CheckOut;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Utility;

public class GuestLogin extends Activity implements View.OnClickListener  {
    private Button mBtnContinueAsGuest;
    private TextView mTxtBack;
    // Email, password edittext
    private EditText user, password,phone,name;
    /**
     * Used for the network check, for storing the guest session and for reading and clearing the
     * routing flags.
     */
    private SessionManager mSessionManager;
    private Context mContext;
         
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        // The layout has to be inflated before setUi, because findViewById returns the views only
        // after this call.
        setContentView(R.layout.activity_guest_login);
        // Assigned before the SessionManager and the dialogs, which both take it as their context.
        mContext = this;
        mSessionManager = new SessionManager(mContext);
        
        setUi();
        //UPDATE GOOGLE ANALYTICS
        Utility.getGoogleAnalyticsTracker(this);        
    }
    private void setUi(){
   	 user = (EditText) findViewById(R.id.email);
       password = (EditText) findViewById(R.id.password);
       phone = (EditText)findViewById(R.id.phone);
       name = (EditText)findViewById(R.id.name);
       mBtnContinueAsGuest = (Button)findViewById(R.id.btn_continue_as_guest);
       user.setTextColor(getResources().getColor(R.color.black ));
       password.setTextColor(getResources().getColor(R.color.black ));
       phone.setTextColor(getResources().getColor(R.color.black ));
       name.setTextColor(getResources().getColor(R.color.black ));
       mBtnContinueAsGuest.setTextColor(getResources().getColor(R.color.title_red));
      
       mTxtBack = (TextView)findViewById(R.id.back);
       mTxtBack.setOnClickListener(this);
       
       // The continue button has its own listener, so onClick in this class only ever sees the
       // back label.
       mBtnContinueAsGuest.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

        	   validateRegister();
           }
       });
   }
    /**
     * Checks run as an else-if chain in the order name, phone present, phone length, email
     * present, email pattern; only the first failure shows a dialog, so error ends as 0 or 1.
     */
    protected void  validateRegister(){
    	String user_email=user.getText().toString();
		String user_pw=password.getText().toString();
		String user_name=name.getText().toString();
		String user_phone=phone.getText().toString();
		int error = 0; // Increment this if user inputs an invalid field
	 
		if(user_name.length() == 0){
			Utility.showOKOnlyDialog(mContext, Utility.getResourcesString(mContext, R.string.please_enter_name),
					Utility.getResourcesString(mContext, R.string.alert));
			error += 1;		
		}
		else if(user_phone.length() == 0){
			Utility.showOKOnlyDialog(mContext, Utility.getResourcesString(mContext, R.string.please_enter_your_phone_number),
					Utility.getResourcesString(mContext, R.string.alert));
			error += 1;		
		}
		else if(user_phone.length() < 10){
			Utility.showOKOnlyDialog(mContext, Utility.getResourcesString(mContext, R.string.please_enter_a_valid_ten_digit_phone_number),
					Utility.getResourcesString(mContext, R.string.alert));
			error += 1;		
		}
		else if(user_email.length() == 0){			
			Utility.showOKOnlyDialog(mContext, Utility.getResourcesString(mContext, R.string.please_enter_your_email_address),
					Utility.getResourcesString(mContext, R.string.alert));
			error += 1;
		}
		else if(!android.util.Patterns.EMAIL_ADDRESS.matcher(user_email).matches()) {
			Utility.showOKOnlyDialog(mContext, Utility.getResourcesString(mContext, R.string.please_enter_a_valid_email_address),
					Utility.getResourcesString(mContext, R.string.alert));
			error += 1;
			
		}
		// On any failure nothing more happens beyond the dialog already shown.
		if (error == 0) {
			Log.d("Shifts", "Calling setupAdapter");
			if (mSessionManager.haveNetworkConnection()) {		        				
				String params = "";

				// deviceId joins the build ID, the serial and the IMEI with commas, for example
				// ID,SERIAL,IMEI.
				params += "deviceId=" + android.os.Build.ID+","+android.os.Build.SERIAL+","+mSessionManager.getImei();
				params += "&versionKey" + getResources().getString(R.string.version_key);
				params += "&email=" + user.getText().toString();
				params += "&password=" + password.getText().toString();
				params += "&firstName=" + name.getText().toString();
				params += "&phone=" + phone.getText().toString();

				// "0" goes first, followed by name, phone and email; the password is not passed to
				// the session.
				mSessionManager.createGuestSession("0", name.getText().toString(), phone.getText().toString(), user.getText().toString());
				redirectUser();
			} else {
		    	Toast.makeText(this, "Please make sure that you are connected to an Active Internet connection!",0).show();   		
		    }
		}
    }
    /**
     * Starts CheckOut if go_to_checkout is set; otherwise, if book_a_table is set, closes both
     * this screen and UserLogin. If neither flag is set, nothing happens and this screen stays
     * open.
     */
    protected void redirectUser() {
		if (mSessionManager.hasVal("go_to_checkout")) {

			Intent checkOutIntent = new Intent(mContext, CheckOut.class);
			startActivity(checkOutIntent);
			finish();
			// finish only schedules the close, so this line still runs; clearing the flag stops a
			// later redirectUser call from acting on it again.
			mSessionManager.removeVal("go_to_checkout");
		} else if (mSessionManager.hasVal("book_a_table")) {
			// Closes the UserLogin activity through its static reference, then closes this one.
			UserLogin.mActivityObject.finish();
			finish();
			mSessionManager.removeVal("book_a_table");
		}
	}
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
    		// Falls through to the default back behaviour, which closes this activity without
    		// creating a session.
    		case R.id.back : super.onBackPressed();
    						break;
    	}
		
	}

}
