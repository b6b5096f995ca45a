// Stand-in for Google App Indexing's AppIndexApi: start and end of a user action, reported to Google's index.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface AppIndexApi {

	PendingResult<Status> start(GoogleApiClient client, Action action);

	PendingResult<Status> end(GoogleApiClient client, Action action);
}
