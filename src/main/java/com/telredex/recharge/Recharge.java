/*
 * Shows a destination's products and prices and carries out one top-up. onCreate parses the
 * info_json extra, pairs the comma-separated product and price lists by position into PriceObj
 * spinner items, and fills in country, number and operator logo. Submitting asks for confirmation,
 * shows the static progress dialog pd and calls makeRecharge. Its Volley callbacks cancel pd and
 * then either open the receipt or show the error. The dialed number and service type are read from
 * static fields of MobileRecharge.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.iconnectpay.Application;
import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.telredex.model.UserProfile;
import com.telredex.rupay.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends Activity {

	/**
	 * Filled from the info_json extra; product_list and retail_price_list are comma-separated and
	 * aligned by index.
	 */
	String country, countryid, operator, operatorid,
			product_list, retail_price_list, destination_currency;

	Bitmap bmp = null;
	ArrayList<PriceObj> priceList = new ArrayList<PriceObj>();
	private Spinner priceSpinner;
	PriceObj sel_obj = null;

	static String TAG = "recharge";

	/**
	 * Shared between the confirmation handler, which creates and shows it, and both request
	 * callbacks, which cancel it; makeRecharge is only called after it is shown.
	 */
	static ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.destinfo);

		Intent intent = getIntent();

		String info_json = intent.getStringExtra("info_json");

		// save information globally
		try {
			JSONObject reader = new JSONObject(info_json);
			country = reader.getString("country");
			countryid = reader.getString("countryid");
			operator = reader.getString("operator");
			operatorid = reader.getString("operatorid");
			product_list = reader.getString("product_list");
			retail_price_list = reader.getString("retail_price_list");
			destination_currency = reader.getString("destination_currency");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Each product takes the price at the same index, so the price list needs at least as many
		// entries. For example "10,20" with "1.50,3.00" yields two options: product 10 at 1.50 and
		// product 20 at 3.00. Every option bills in the stored account currency.
		String productArray[] = product_list.split(",");
		String priceArray[] = retail_price_list.split(",");
		PriceObj priceobj;
		for (int i = 0; i < productArray.length; i++) {
			priceobj = new PriceObj(priceArray[i], productArray[i]);
			priceobj.setOutput_curr(destination_currency);
			priceobj.setBilling_curr(CallShareConfig.getCurrency(this).trim());
			priceList.add(priceobj);
		}

		TextView tvcountry = (TextView) findViewById(R.id.textViewcname);
		tvcountry.setText(country);

		TextView tvPhone = (TextView) findViewById(R.id.textViewmobnumber);
		tvPhone.setText(MobileRecharge.number_entered);

		TextView tvOperator = (TextView) findViewById(R.id.operatorName);
		tvOperator.setText(operator);

		ImageView img = (ImageView) findViewById(R.id.imgoperator);
		ImageLoader imageLoader = Application.getInstance().getImageLoader();

		// The logo address is keyed on operatorid; while it loads, or if it fails, the topup
		// drawable is shown.
		String url = "https://fm.transfer-to.com/logo_operator/logo-"
				+ operatorid + "-1.png";
		// Loading image
		imageLoader.get(url,
				ImageLoader.getImageListener(img, R.drawable.topup,
						R.drawable.topup));

		Button bchange = (Button) findViewById(R.id.buttonchangeOperator);

		// Operator change is hidden for DTH top-ups and offered otherwise; it opens the operator
		// list for the same country id.
		if (MobileRecharge.type.equals("dth"))
			bchange.setVisibility(View.INVISIBLE);
		else
			bchange.setVisibility(View.VISIBLE);

		bchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentop = new Intent(v.getRootView().getContext(),
						OperatorList.class);
				intentop.putExtra("country", countryid);
				startActivity(intentop);
			}
		});

		priceSpinner = (Spinner) findViewById(R.id.spinner1price);

		// Each entry reads as product, destination currency, rounded price, then billing currency,
		// as built by PriceObj.toString.
		ArrayAdapter<PriceObj> dataAdapter = new ArrayAdapter<PriceObj>(this,
				android.R.layout.simple_spinner_item, priceList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		priceSpinner.setAdapter(dataAdapter);

		Button btnSubmit = (Button) findViewById(R.id.button1recharge);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sel_obj = (PriceObj) priceSpinner.getSelectedItem();

				// Only a positive price leads to the confirmation; a zero or negative price leaves
				// the screen unchanged with no message.
				if (Double.parseDouble(sel_obj.getPrice()) > 0) {
					new AlertDialog.Builder(Recharge.this)
							.setTitle("Recharge  Now?")
							.setMessage(
									"verify mobile operator.Proceed to recharge "
											+ MobileRecharge.number_entered
											+ "?")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// The dialog is shown before the request is queued, so
											// pd is non-null when either callback cancels it;
											// tapping outside does not dismiss it.
											pd = new ProgressDialog(Recharge.this);
											pd.setMessage("Processing");
											pd.setCanceledOnTouchOutside(false);
											pd.show();

											makeRecharge(sel_obj);
										}
									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).setIcon(android.R.drawable.ic_dialog_alert).show();
				}

			}
		});
	}

	/**
	 * Builds a signed GET request for the selected option and queues it. The random key is
	 * appended to user id and password and passed through Authentication.getmd5; both key and
	 * digest go in the query. msisdn is the profile mobile when it has at least 10 characters and
	 * the user id otherwise.
	 */
	private void makeRecharge(final PriceObj user_sel) {
		UserProfile profile = CallShareConfig.loaduserConfig(getApplicationContext());
		String uname = profile.getUserid();
		String pwdd = profile.getPassword();

		String key = Authentication.randomString();
		String sendString = uname + pwdd + key;
		String msisdn = profile.getUserid();
		if (profile.getMobile().length() >= 10) {
			msisdn = profile.getMobile();
		}

		String strToSend = Authentication.getmd5(sendString);
		// Only the destination number is URI-encoded; the other values go into the query as they
		// are, trimmed where shown.
		String url = Util.baseurl + "apikey=" + Util.BRAND_ID + "&key=" + key
				+ "&method=topup&md5=" + strToSend + "&userid=" + uname
				+ "&msisdn=" + msisdn + "&sel_price="
				+ user_sel.getProduct().trim() + "&chargeamount="
				+ user_sel.getPrice().trim() + "&operatorid=" + operatorid
				+ "&destination=" + Uri.encode(MobileRecharge.number_entered.trim());
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Volley delivers this on the main thread; the dialog is closed first
						// whatever the outcome.
						pd.cancel();
						Log.d("RESPONSE", response.toString());

						// An absent error_code leaves this empty, which falls into the failure
						// branch and shows "Unable to process[]:".
						String errorcode = "";
						try {
							errorcode = response.getString("error_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errorcode.equals("0")) {

							try {
								// Success passes the message, the recipient, the price with the
								// destination currency and the new balance to ReceiptActivity,
								// both directly and through a notification.
								Intent intent = new Intent(Recharge.this,
										ReceiptActivity.class);
								
								intent.putExtra("message",response.getString("message"));
								intent.putExtra("to",response.getString("to"));	
								intent.putExtra("price",response.getString("price")+" "+user_sel.getOutput_curr());
								intent.putExtra("new_bal",response.getString("new_balance"));
								NotificationCompat.Builder mBuilder =
									    new NotificationCompat.Builder(Recharge.this)
									    .setSmallIcon(R.drawable.logo)
												.setContentTitle("Recharge Successful")
												.setContentText("Recharge to " + response.getString("to") + " is successful");
								TaskStackBuilder stackBuilder = TaskStackBuilder.create(Recharge.this);
								stackBuilder.addNextIntent(intent);
								// Request code 0 with FLAG_UPDATE_CURRENT makes a later success
								// reuse the same PendingIntent with fresh extras. The fixed notify
								// id 7 replaces the previous notification instead of adding
								// another.
								PendingIntent resultPendingIntent =
								    stackBuilder.getPendingIntent(
								        0,
								        PendingIntent.FLAG_UPDATE_CURRENT
								    );
								mBuilder.setContentIntent(resultPendingIntent);
								NotificationManager mNotificationManager =
								    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								mBuilder.setAutoCancel(true);
								mNotificationManager.notify(7, mBuilder.build());
								
								startActivity(intent);
							}catch(Exception e){}
							finish();
						} else {
							String msg = "";
							try {
								msg = response.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Toast.makeText(Recharge.this,
									"Unable to process[" + errorcode + "]:"
											+ msg, Toast.LENGTH_SHORT).show();

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Volley errors, including a reply slower than the 30 second timeout
						// below, end here with only a toast; the user stays on this screen and can
						// submit again.
						pd.cancel();
						Toast.makeText(Recharge.this, "network error",
								Toast.LENGTH_SHORT).show();
					}
				});

		String tag_json_obj = "jobj_reqmob";
		int socketTimeout = 30000;// 30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0, // a topup is never resent
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsonObjReq.setRetryPolicy(policy);
		// Adding request to request queue
		Application.getInstance().addToRequestQueue(jsonObjReq,
				tag_json_obj);

	}

}
