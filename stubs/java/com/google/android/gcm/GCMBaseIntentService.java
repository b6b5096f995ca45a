// Stand-in for the legacy GCM client library's GCMBaseIntentService: an IntentService that hands the intents of the
// GCM receiver to the app's callbacks as the real one does (c2dm RECEIVE -> onMessage; REGISTRATION with
// registration_id -> onRegistered, else with unregistered -> onUnregistered, else with error -> onError, the error
// SERVICE_NOT_AVAILABLE -> onRecoverableError). Retrying a registration is Google's push service and is not rebuilt.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_ERROR = "error";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		} else if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			if (registrationId != null) {
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		}
	}
}
