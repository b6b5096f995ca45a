package com.pelralin.eatz.android.facebook;

import java.io.IOException;

public class AsyncFacebookRunner {

	Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Graph API request on a background thread; the body of the answer goes to
	 * listener.onComplete (on that thread).
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = fb.request(graphPath);
					listener.onComplete(resp);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	public static interface RequestListener {

		public void onComplete(String response);

		public void onIOException(IOException e);
	}
}
