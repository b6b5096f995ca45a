// Stand-in for Google Places API for Android's AutocompleteFilter: the kind of place the autocomplete widget is asked for, with its Builder.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

	public static final int TYPE_FILTER_NONE = 0;
	public static final int TYPE_FILTER_GEOCODE = 1007;

	private final int typeFilter;

	private AutocompleteFilter(int typeFilter) {
		this.typeFilter = typeFilter;
	}

	public int getTypeFilter() {
		return typeFilter;
	}

	public static final class Builder {

		private int typeFilter = TYPE_FILTER_NONE;

		public Builder() {
		}

		public Builder setTypeFilter(int typeFilter) {
			this.typeFilter = typeFilter;
			return this;
		}

		public AutocompleteFilter build() {
			return new AutocompleteFilter(typeFilter);
		}
	}
}
