/*
 * Screen that sends the typed feedback to the server's feedback method through the shared Volley
 * queue. Any reply shows its message and closes the screen. A network error shows a toast and
 * leaves the screen open so the text can be sent again.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.iconnectpay.Application;
import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.telredex.rupay.R;

import org.json.JSONObject;

public class FeedBack extends Activity {

	EditText etmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		etmessage = (EditText) findViewById(R.id.editTextfeedback);
		Button bsend = (Button) findViewById(R.id.buttonfeedback);
		bsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = etmessage.getText().toString().trim();
				// Text that trims to nothing, such as " ", is ignored, and no request is made.
				if (message.length() > 0)
					sendFeedback(message);
			}
		});
	}

	private void sendFeedback(String message) {
		// This call uses baseurl1 and the API key, not the md5 signature. Only the message is
		// encoded, so "Fast & easy" travels as Fast%20%26%20easy.
		String url = Util.baseurl1 + "method=feedback&apikey=" + Util.BRAND_ID
				+ "&userid=" + CallShareConfig.loaduserConfig(getApplicationContext()).getUserid()
				+ "&message=" + Uri.encode(message);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optString returns "" when the reply has no message, and the screen still
						// finishes.
						Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// No finish here, so the typed message stays in place.
						Toast.makeText(FeedBack.this, "network error", Toast.LENGTH_SHORT).show();
					}
				});

		String tag_json_obj = "jobj_feedback";
		Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}
}
