// Stand-in for Google Play services' PendingResult: the result of a Google API call; the app never waits on it.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
}
