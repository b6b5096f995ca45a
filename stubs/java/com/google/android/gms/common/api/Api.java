// Stand-in for Google Play services' Api: names a Google API a GoogleApiClient is built with; O is the kind of options it takes.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

	public interface ApiOptions {

		interface NoOptions extends ApiOptions {
		}

		interface HasOptions extends ApiOptions {
		}
	}

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
