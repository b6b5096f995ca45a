/*
 * Gives RequestListener implementations a default onIOException that logs the error, so subclasses
 * only have to supply onComplete.
 */
package com.pelralin.eatz.android.facebook;

import android.util.Log;

import java.io.IOException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onIOException(IOException e) {
		Log.e("Facebook", e.getMessage() == null ? "IOException" : e.getMessage());
		e.printStackTrace();
	}
}
