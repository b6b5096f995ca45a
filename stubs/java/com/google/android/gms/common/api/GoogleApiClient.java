// Stand-in for Google Play services' GoogleApiClient with its Builder: takes the APIs and listeners it is built with and
// connect()/disconnect(). The Google services behind it are not rebuilt: no connection is made, and none fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private GoogleApiClient() {
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Api<? extends Api.ApiOptions.NoOptions> api) {
			return this;
		}

		public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
