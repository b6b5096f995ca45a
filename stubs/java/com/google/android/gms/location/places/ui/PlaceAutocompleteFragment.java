// Stand-in for Google Places API for Android's PlaceAutocompleteFragment: a Fragment whose view holds the search button
// (place_autocomplete_search_button) and the search field (place_autocomplete_search_input), built in code. It takes a
// filter and a hint. Place search is Google's service and is not rebuilt: the place the user picks is handed in through
// placeSelected(Place), which shows its name and reports it to the PlaceSelectionListener as the real widget does.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.R;

public class PlaceAutocompleteFragment extends Fragment {

	private EditText searchInput;
	private CharSequence hint = "Search";
	private AutocompleteFilter filter;
	private PlaceSelectionListener listener;

	public PlaceAutocompleteFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		ImageButton searchButton = new ImageButton(inflater.getContext());
		searchButton.setId(R.id.place_autocomplete_search_button);
		layout.addView(searchButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		searchInput = new EditText(inflater.getContext());
		searchInput.setId(R.id.place_autocomplete_search_input);
		searchInput.setHint(hint);
		layout.addView(searchInput, new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return layout;
	}

	public void setFilter(AutocompleteFilter filter) {
		this.filter = filter;
	}

	public AutocompleteFilter getFilter() {
		return filter;
	}

	public void setHint(CharSequence hint) {
		this.hint = hint;
		if (searchInput != null) {
			searchInput.setHint(hint);
		}
	}

	public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
		this.listener = listener;
	}

	/** What the real widget does once the user has picked a place from its suggestions. */
	public void placeSelected(Place place) {
		if (searchInput != null) {
			searchInput.setText(place.getName());
		}
		if (listener != null) {
			listener.onPlaceSelected(place);
		}
	}
}
