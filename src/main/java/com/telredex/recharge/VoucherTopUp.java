/*
 * Screen that redeems a voucher PIN through the signed voucher_topup call. When error_code is "0",
 * it rewrites the balance line from new_balance and the stored currency. For any reply it can
 * read, it toasts the server's message. A blank PIN sends nothing, and a network failure shows
 * "network error".
 */
package com.telredex.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.iconnectpay.Application;
import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.telredex.model.UserProfile;
import com.telredex.rupay.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherTopUp extends Activity {

	EditText etpin;
	TextView balanceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voucher);
		etpin = (EditText) findViewById(R.id.editTextpin);
		balanceView = (TextView) findViewById(R.id.txtBalance);
		Button bsubmit = (Button) findViewById(R.id.buttonvoucher);
		bsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin = etpin.getText().toString().trim();
				// A PIN of " " trims to empty and is ignored.
				if (pin.length() > 0)
					makeVoucherReq(pin);
			}
		});
	}

	private void makeVoucherReq(String pin) {
		UserProfile profile = CallShareConfig.loaduserConfig(getApplicationContext());
		String uname = profile.getUserid();
		String key = Authentication.randomString();
		// The signature is the MD5 of userid + password + key, with a fresh key per request.
		String strToSend = Authentication.getmd5(uname + profile.getPassword() + key);
		String url = Util.baseurl + "apikey=" + Util.BRAND_ID + "&key=" + key
				+ "&method=voucher_topup&md5=" + strToSend + "&userid=" + uname
				+ "&pin=" + pin;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing error_code or message throws JSONException, which is
							// caught below, so neither the balance nor a toast changes.
							if (response.getString("error_code").equals("0")) {
								// "INR" and "4166.67" display as "Balance: INR 4166.67".
								balanceView.setText("Balance: " + CallShareConfig.getCurrency(getApplicationContext())
										+ " " + response.getString("new_balance"));
							}
							// Shown for refusals too, for example "Voucher already used".
							Toast.makeText(VoucherTopUp.this, response.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(VoucherTopUp.this, "network error", Toast.LENGTH_SHORT).show();
					}
				});

		String tag_json_obj = "jobj_voucher";
		Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}
}
