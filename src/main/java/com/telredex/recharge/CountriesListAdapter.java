/*
 * Shows each entry of a list of "dialing code,ISO code" strings as a localized country name beside
 * a flag. getView reuses rows through a ViewHolder kept in the view's tag. It loads the flag PNG
 * from assets, trying the 24 folder first and then the 16 folder.
 */
package com.telredex.recharge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.rupay.R;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class CountriesListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;

	static class ViewHolder {
		protected ImageView flag;
		protected TextView country;
	}

	public CountriesListAdapter(Context context, List<String> values) {
		super(context, R.layout.country_list_item, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.country_list_item, parent, false);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.country = (TextView) view
					.findViewById(R.id.txtViewCountryName);
			viewHolder.flag = (ImageView) view
					.findViewById(R.id.imgViewFlag);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		// Both branches leave a ViewHolder in the tag, set when the row was first inflated, so
		// this cast finds the text and image views without another lookup.
		ViewHolder holder = (ViewHolder) view.getTag();

		// Entries are split on the comma and g[1] is the ISO code; for example "91,IN" gives
		// g[1]="IN", which is shown as the region's display name and loaded as the flag "in.png".
		String[] g = values.get(position).split(",");
		String countryname = getCountryName(g[1]).trim();

		holder.country.setText(countryname);
		String pngName = g[1].trim().toLowerCase();

		// If the 24 asset is missing or fails to load, the 16 asset is tried; if that also fails,
		// only a debug log is written and the row keeps whatever bitmap its recycled view already
		// had.
		try {
			InputStream is = context.getResources().getAssets().open("24/" + pngName + ".png");
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			holder.flag.setImageBitmap(image);
		} catch (Exception e) {
			try {
				InputStream is = context.getResources().getAssets().open("16/" + pngName + ".png");
				Bitmap image = BitmapFactory.decodeStream(is);
				is.close();
				holder.flag.setImageBitmap(image);
			} catch (Exception e1) {
				Log.d("input","error"+e1.getMessage());
			}
		}

		return view;
	}

	/**
	 * Builds a locale that has a region but no language, so getDisplayCountry names the region in
	 * the language of the default locale.
	 */
	private String getCountryName(String iso) {
		Locale loc = new Locale("", iso);
		return loc.getDisplayCountry().trim();
	}
}
