/*
 * Signs a user in with a user id and password, which can be prefilled from a JSON UserProfile
 * passed in the launching intent. login checks the fields and, after asking for confirmation when
 * no mobile number is given, calls makeUserJsonObjReq. That method sends a GET login request
 * carrying the credentials plus device details from getIMEI, getEmail and getSIMNumber. On a
 * "success" status it stores the profile and keeps the returned balance in bal. getCurrency then
 * fetches and saves the currency and country before finishing this screen and opening TopUp with
 * that balance. Both requests share one progress dialog, shown before each request and hidden in
 * every response and error callback.
 */
package com.telredex.recharge;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.iconnectpay.Application;
import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.google.gson.Gson;
import com.telredex.model.UserProfile;
import com.telredex.rupay.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends  Activity  {

	Context context;
	ProgressDialog progress;

	EditText username, password, number;
	ScrollView scroll;
	/**
	 * Balance from a successful login response, held here until getCurrency passes it to TopUp;
	 * stays null if the response has no balance field.
	 */
	String bal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userconfig_account_dialog_fragment);
		username = (EditText) findViewById(R.id.userid);
		password = (EditText) findViewById(R.id.password);
		context = getApplicationContext();
		number = (EditText) findViewById(R.id.mobile);
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setFillViewport(true);
		// Created up front, so hide_progress can call isShowing without a null check.
		progress=new ProgressDialog(this);
		Intent intent = getIntent();
		
			Gson gson = new Gson();
			// With no "user" extra the string is null, Gson returns null for it, and the fields
			// stay empty.
			UserProfile profile = gson.fromJson(intent.getStringExtra("user"),UserProfile.class);
			if (profile != null) {
				username.setText(profile.getUserid());
				password.setText(profile.getPassword());
				number.setText(profile.getMobile());

			}
		
	}

	/**
	 * There are three cases, and each needs a user id and password of at least three trimmed
	 * characters. An empty mobile field asks for confirmation first. A mobile longer than ten
	 * characters logs in at once. Anything else shows "Enter a valid Data". For example,
	 * "9876543210" (ten characters) falls through to the toast, while "919876543210" logs in. The
	 * single & evaluates every operand, which here only reads field text.
	 */
	public void login(View v) {
		if (number.getText().toString().trim().length() == 0
				& username.getText().toString().trim().length() >= 3
				& password.getText().toString().trim().length() >= 3) {
			new AlertDialog.Builder(LoginActivity.this)    
			.setTitle("Login")
			.setMessage("Do you want to continue without mobile number")
			.setIcon(R.drawable.logo)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// The length checks run again when Yes is tapped, and the request is only sent
					// if they still hold.
					if (username.getText().toString().trim().length() >= 3
							& password.getText().toString().trim().length() >= 3) {
						
						makeUserJsonObjReq(username.getText().toString().trim(), password.getText().toString().trim());

					} else {

						Toast.makeText(getApplicationContext(),
								"Enter a valid username and password",
								Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton(android.R.string.no, null).show();

		} else if (number.getText().toString().trim().length() > 10
				& username.getText().toString().trim().length() >= 3
				& password.getText().toString().trim().length() >= 3) {
			makeUserJsonObjReq(username.getText().toString().trim(), password.getText().toString().trim());

		} else {

			Toast.makeText(getApplicationContext(),
					"Enter a valid Data", Toast.LENGTH_LONG).show();
		}

	}



	/**
	 * Returns the name of the first device account whose name matches the platform email pattern.
	 * Returns an empty string when none matches, so the mail parameter is then sent empty.
	 */
	public String getEmail()
	{
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();                            
		for (Account account : accounts)
		{            
			if (emailPattern.matcher(account.name).matches()) 
			{                            
				String possibleEmail = account.name;

				return possibleEmail;                                
			}            
		}        
		return "";  

	}
	/**
	 * The line number the telephony service reports. It may be null, in which case the
	 * concatenation in makeUserJsonObjReq writes the text "null".
	 */
	public String getSIMNumber() 
	{
		String simNum;        
		TelephonyManager tm =(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		simNum = tm.getLine1Number();

		return simNum;

	}
	/**
	 * The device id from TelephonyManager, sent as the uuid login parameter.
	 */
	public String getIMEI()
	{
		TelephonyManager tManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tManager.getDeviceId();
		return uid;
	}

	/**
	 * Shows the dialog as non-cancelable, so the user cannot dismiss it while a request is
	 * pending; it is only recreated if progress is null.
	 */
	public void show_progress(){
		if(progress==null){
			progress = new ProgressDialog(LoginActivity.this);
		}
		progress.setMessage("Logging in...");
		progress.setCancelable(false);
		progress.show();
		
	}

	/**
	 * Cancels only when the dialog is showing, so an extra call does nothing.
	 */
	public void hide_progress(){
		if(progress.isShowing()){
			progress.cancel();
		}
	}   
	private void makeUserJsonObjReq(final String userid, final String password) {
   
      String baseurl=Util.baseurl1;
      // Only the password goes through Uri.encode; every other value is appended as is. For
      // example, userid "abc" and password "a b" give "...&userid=abc&ps=a%20b...". The brand and
      // model parameters are always sent empty.
      String contextString = "method=securelogin" + "&apikey=" + Util.BRAND_ID + "&userid=" + userid+"&ps="+Uri.encode(password)+"&uuid="+getIMEI()+"&mail="+getEmail()+"&sim_no="+getSIMNumber()+"&os_v="+Build.VERSION.RELEASE+"&brand=&model=";

        String url = baseurl+contextString;
        
       
        
       
		// Shown before queueing; both listeners below hide it.
		show_progress();
		// Creating volley request obj

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("Responce", response.toString());
						hide_progress();

						String errorcode =null;
						try {
							// The "status" field decides the branch: "success", "failure", or
							// anything else.
							errorcode = response.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						
						// On success the profile is saved with the mobile field's current text.
						// The chain then moves on to getCurrency, which does the navigation, so
						// the login screen stays open until that second request succeeds.
						if (errorcode.equals("success")) {
							String balance=null;
							try {
								balance = response.getString("balance");
								bal=balance;
							} catch (JSONException e) {
								e.printStackTrace();
							}


							Log.d("LOGIN", "Success");

							UserProfile s = new UserProfile();
							s.setPassword(password);
							s.setMobile(number.getText().toString());
							s.setUserid(userid);
							CallShareConfig.saveUserConfig(context, s);
						   
						    getCurrency(userid,password);


						} else if(errorcode.equals("failure")){
							String message="Authentication fails";
							try {
								 message = response.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							Toast.makeText(context,
									message, Toast.LENGTH_SHORT)
									.show();
						}else{
							Toast.makeText(context,
									"Authentication fails", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hide_progress();
						Toast.makeText(context, "network error", Toast.LENGTH_SHORT).show();
					}
				});

		// Adding request to request queue
		String tag_json_obj = "jobj_req";
		// Queued on the application-wide request queue under the tag "jobj_req", the same tag used
		// by getCurrency.
		Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}

	/**
	 * Fetches the user's currency and country by user id after a successful login. Only error_code
	 * "0" saves them and moves on; other codes leave the user on this screen with no message.
	 */
	private void getCurrency(String userid, String password) {
		 String url = "http://currency-service.example/customdialer/getcurrency?userid="+userid;
		 Log.i("LOGIN", url);
		show_progress();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("Responce", response.toString());
						hide_progress();

						
						String errorcode = null;
						try {
							errorcode = response.getString("error_code");
						} catch (Exception e) {
							
						}
						if(errorcode.trim().equals("0")){
							try{
						String curr = response.getString("currency");
						String country = response.getString("country");
						CallShareConfig.saveCurrency(context,	curr);
						CallShareConfig.saveCountry(context, country);
						Intent intent = new Intent(LoginActivity.this, TopUp.class);
						intent.putExtra("balance", bal);
						// finish comes before startActivity, so pressing Back from TopUp does not
						// return to the login screen.
						finish();
						startActivity(intent);
							}catch(Exception e){
								
							}
							
						}
						}
					
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("ERROR", "Error: " + error.getMessage());
						hide_progress();
						Toast.makeText(context, "network error", Toast.LENGTH_SHORT).show();
					}
				});

		// Adding request to request queue
		String tag_json_obj = "jobj_req";
		Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
		
	}
  
	
}
