package com.pelralin.eatz.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button {

	private Facebook mFb;
	private String[] mPermissions;
	private Activity mActivity;
	private SessionListener mSessionListener = new SessionListener();

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(final Activity activity, final Facebook fb) {
		mActivity = activity;
		mFb = fb;
		// the app reads first_name, last_name, id and email from "me"
		mPermissions = new String[] { "email" };
		SessionEvents.addAuthListener(mSessionListener);
		setOnClickListener(new ButtonOnClickListener());
	}

	private final class ButtonOnClickListener implements View.OnClickListener {

		public void onClick(View arg0) {
			mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {

		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class SessionListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			SessionStore.save(mFb, getContext());
		}

		public void onAuthFail(String error) {
		}
	}
}
