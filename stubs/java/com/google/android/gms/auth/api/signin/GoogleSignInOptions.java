// Stand-in for Google Play services' GoogleSignInOptions with its Builder: takes what the app asks of Google sign-in
// (email, profile, scopes); Google sign-in itself is not rebuilt.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class GoogleSignInOptions implements Api.ApiOptions.HasOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {

		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestEmail() {
			return this;
		}

		public Builder requestProfile() {
			return this;
		}

		public Builder requestScopes(Scope scope, Scope... scopes) {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
