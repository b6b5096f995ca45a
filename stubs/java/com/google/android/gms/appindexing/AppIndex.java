// Stand-in for Google App Indexing's AppIndex: its Api, and an AppIndexApi that takes the start/end calls. Google's
// index is not rebuilt: nothing is reported anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API");

	public static final AppIndexApi AppIndexApi = new AppIndexApi() {
		@Override
		public PendingResult<Status> start(GoogleApiClient client, Action action) {
			return new PendingResult<Status>() {
			};
		}

		@Override
		public PendingResult<Status> end(GoogleApiClient client, Action action) {
			return new PendingResult<Status>() {
			};
		}
	};

	private AppIndex() {
	}
}
