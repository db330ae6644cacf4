/*
 * Background task that sends a signed destination_info lookup for a dish number. It stores the
 * reply's country, operator and price entries in static fields that other classes read.
 * doInBackground returns the number of price entries as text, or null when the request fails.
 * onPostExecute, on the main thread, dismisses DishRecharge's dialog and uses that result to
 * either open Dish or show a toast.
 */
package com.telredex.recharge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.telredex.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DishDestinationInfo extends AsyncTask<String, String, String> {
	private Context context;
	private JSONArray pricelist;
	static String country;
	static String operator;
	/**
	 * Shared by every instance. It is cleared only when a reply has a non-empty price_list, so an
	 * empty list leaves the previous entries in place.
	 */
	static ArrayList<PriceObj> priceList = new ArrayList<PriceObj>();

	public DishDestinationInfo(Context c) {
		this.context = c;
	}

	protected String doInBackground(String... args) {

		try {
			UserProfile userProfile = CallShareConfig.loaduserConfig(context);
			String uname = userProfile.getUserid();
			String pwdd = userProfile.getPassword();
			String key = Authentication.randomString();
			// The signature is the MD5 of userid + password + key, with a fresh key for each call.
			String sendString = uname + pwdd + key;
			String strToSend = Authentication.getmd5(sendString);

			String url = Util.baseurl + "key=" + key
					+ "&method=destination_info&md5=" + strToSend + "&userid="
					+ uname + "&number=" + Uri.encode(args[0]);

			// Any failure in building or running the request lands in the outer catch, which
			// returns null.
			String returnedString = CustomHttpClient.executeHttpGet(url);

			// A JSON error is only logged. The pricelist field may then still be null, and the
			// length step below treats that as 0.
			try {
				JSONObject reader = new JSONObject(returnedString);
				country = reader.getString("country");
				pricelist = reader.getJSONArray("price_list");
				if (pricelist.length() != 0) {
					// The operator is read only when there is at least one price. The list is
					// cleared just before refilling, so it holds exactly this reply's entries.
					operator = reader.getString("operator");
					priceList.clear();
					for (int i = 0; i < pricelist.length(); i++) {

						JSONObject item = pricelist.getJSONObject(i);
						String price = item.getString("price");
						String product = item.getString("product");
						PriceObj priceObj = new PriceObj(price, product);
						priceList.add(priceObj);

					}

				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			return null;
		}

		// If pricelist is null, the NullPointerException is swallowed and len stays 0, so
		// onPostExecute shows the refusal toast rather than the network error.
		int len = 0;
		try {
			len = pricelist.length();
		} catch (NullPointerException e) {

		}
		return String.valueOf(len);

	}

	protected void onPostExecute(String result) {
		// Runs before either branch, so the dialog closes on success, refusal and failure alike.
		DishRecharge.pd.cancel();
		try {
			// A null result from a failed request makes Integer.parseInt throw
			// NumberFormatException, which selects the "Network error" toast.
			int length = Integer.parseInt(result);
			if (length != 0) {
				
				Intent inrecharge = new Intent(this.context, Dish.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is
				// not an Activity.
				inrecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(inrecharge);
			} else
				Toast.makeText(context, "invalid number or insufficient balance",Toast.LENGTH_LONG).show();

		} catch (NumberFormatException e) {
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();

		}
	}
}
