/*
 * Picker screen that lists every CountryCodes entry through CountriesListAdapter and returns the
 * tapped raw entry to the caller. Each change in the search box rebuilds the filtered list from
 * the full array, keeping entries whose country name starts with the typed text, and installs a
 * new adapter. The click handler reads filteredCountryCodes by position, so that list must always
 * be the same one the current adapter shows.
 */
package com.telredex.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.telredex.rupay.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class CountryListActivity extends Activity {
	/**
	 * Full array, loaded once from resources; every filter pass starts from it, never from the
	 * previous filtered result.
	 */
	String[] countryCodes;
	List<String> filteredCountryCodes;
	Context context = this;
	CountriesListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_country_list);

		countryCodes = getResources().getStringArray(R.array.CountryCodes);

		filteredCountryCodes = Arrays.asList(countryCodes);

		final ListView listview = (ListView) findViewById(R.id.listView_country);
		adapter = new CountriesListAdapter(this, filteredCountryCodes);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole "code,ISO" entry goes back under the extra "code", and
				// DishRecharge.onActivityResult splits it again.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("code",
						filteredCountryCodes.get(position));
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		EditText inputSearch = (EditText) findViewById(R.id.countrysearch);
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				String input = cs.toString();
				// Matching is a case-insensitive prefix test on the display name, so "ind" keeps
				// "India" but drops a name where "Ind" only appears after the first word.
				if (input.length() > 0) {
					input = input.toLowerCase();

					filteredCountryCodes = new ArrayList<String>();
					for (String str : countryCodes) {
						String[] g = str.split(",");
						String country = getCountryName(g[1]).trim();
						if (country.toLowerCase().startsWith(input)) {
							filteredCountryCodes.add(str);
						}
					}

					adapter = new CountriesListAdapter(context,
							filteredCountryCodes);
					listview.setAdapter(adapter);

				} else {
					// Clearing the box restores the full, unfiltered list.
					filteredCountryCodes = Arrays.asList(countryCodes);
					adapter = new CountriesListAdapter(context,
							filteredCountryCodes);
					listview.setAdapter(adapter);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private String getCountryName(String iso) {
		Locale loc = new Locale("", iso);
		return loc.getDisplayCountry().trim();
	}

}
