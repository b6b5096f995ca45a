// Stand-in for Google Analytics for Android's HitBuilders: ScreenViewBuilder builds the parameters of a screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

	private HitBuilders() {
	}

	public static class ScreenViewBuilder {

		public ScreenViewBuilder() {
		}

		public Map<String, String> build() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("&t", "screenview");
			return params;
		}
	}
}
