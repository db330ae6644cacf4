/*
 * Home screen that shows the account balance with a currency or country flag and launches the
 * recharge, voucher and feedback screens. Currency and country are read from CallShareConfig. When
 * either is empty, getCurrency fetches both, stores them, sets the flag and calls fetchBalance.
 * onResume always calls fetchBalance, whose getbalance reply replaces the balance text, so the
 * balance passed in the intent shows only until then.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.iconnectpay.Application;
import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.google.gson.Gson;
import com.telredex.model.UserProfile;
import com.telredex.rupay.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUp extends Activity   {
	
	Context context;
	ImageView flag;
	TextView banner;
	TextView balanceView;
	List<String> topuplist;
	/**
	 * Loaded in onCreate, which runs before onResume, so fetchBalance and the settings menu find
	 * it set.
	 */
	UserProfile user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topup);
		context = getApplicationContext();
		flag = (ImageView) findViewById(R.id.imgFlag);
		banner = (TextView)findViewById(R.id.banner);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Acknowledgement.otf");
		banner.setTypeface(tf,Typeface.BOLD);
		balanceView = (TextView) findViewById(R.id.txtBalance);
		Intent intent = getIntent();
		// The caller's balance string, shown until fetchBalance replaces it.
		String balString = intent.getStringExtra("balance");	
		if(!(CallShareConfig.getCurrency(context).trim().equals("")))
		{
		balanceView.setText("Balance: $ "+CallShareConfig.getCurrency(context)+" "+balString);
		
		}
		else
		{
		// getCurrency is asynchronous, so the text set next still carries the empty currency. The
		// stored value appears only once the response has run fetchBalance.
		UserProfile profile = CallShareConfig.loaduserConfig(context);
		getCurrency(profile.getUserid(),profile.getPassword());
		balanceView.setText("Balance: $ "+CallShareConfig.getCurrency(context)+" "+balString);
		}
		if(!(CallShareConfig.getCountry(context).trim().equals("")))
		{ 
		Log.d("COUNTRY", CallShareConfig.getCountry(context).trim());
		setFlag(CallShareConfig.getCountry(context).trim());
		}
		else 
		{
		// With no stored country this issues another getCurrency request and calls setFlag with
		// the empty name. The response later calls setFlag with the returned country.
		UserProfile profile = CallShareConfig.loaduserConfig(context);
		getCurrency(profile.getUserid(),profile.getPassword());
		balanceView.setText("Balance: "+CallShareConfig.getCurrency(context)+" "+balString);
		setFlag(CallShareConfig.getCountry(context).trim());
		}
		
		String[] values = new String[] {"Voucher Topup","Mobile Recharge","Dish TV Recharge","Fund Transfer","Paypal Purchase"};
		topuplist = Arrays.asList(values);  
		user=CallShareConfig.loaduserConfig(context);
		
		// force the overflow menu even on devices with a hardware menu key
		try{
	        // Any failure of the reflective write, such as the field being absent, is printed and
	        // ignored, leaving the default menu behaviour.
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null){
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    }
	    catch (Exception ex) {
	        ex.printStackTrace(); 
	    }
	}
	/**
	 * Picks the image by stored currency first. USD and EUR get fixed drawables set as the
	 * background. Any other currency loads asset 24/<lowercased name>.png into the image, so "IN"
	 * opens 24/in.png. If the first open throws, the asset is opened once more, and a second
	 * failure is only logged, leaving the previous image.
	 */
	public void setFlag(String pngName) {

		String lowerName = pngName.toLowerCase();	
			if (CallShareConfig.getCurrency(context).trim().equals("USD")) {
				flag.setBackgroundResource(R.drawable.dollar);
			}
			else if (CallShareConfig.getCurrency(context).trim().equals("EUR")) {
				flag.setBackgroundResource(R.drawable.euro);
			}
			else {
				
				try {  
					InputStream is = context.getResources().getAssets().open("24/" + lowerName + ".png");
					Bitmap image = BitmapFactory.decodeStream(is);
					is.close();
					flag.setImageBitmap(image);
				} catch (Exception ex) {
					try{
						InputStream is = context.getResources().getAssets().open("24/" + lowerName + ".png");
						Bitmap image = BitmapFactory.decodeStream(is);
						is.close();
						flag.setImageBitmap(image);
					}catch(Exception e){
						Log.d("input", "error" + e.getMessage());
					}
				}
			}
	}
	
	/**
	 * Asks the currency service for the user's currency and country by user id. When error_code is
	 * "0", it stores both, updates the flag and refreshes the balance. A missing code, a failed
	 * field read or a network error only logs, leaving the stored values empty so the next
	 * onCreate asks again.
	 */
	private void getCurrency(String userid, String password) {   
		String url="http://currency-service.example/customdialer/getcurrency?userid="+userid;    
		Log.i("LOGIN",url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
        		url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    	Log.d("Responce", response.toString());
                    	
                    	
                    	String errorcode=null;
                    	try{
                    		errorcode=response.getString("error_code");
						}
                    	catch(Exception e){}
                    	
                    	if(errorcode != null && errorcode.trim().equals("0"))
                    	{
                    		
                    		try{											
							String currency=response.getString("currency");
							String country=response.getString("country");
							// Currency is saved before setFlag so its USD/EUR check sees the new
							// value, and before fetchBalance so the balance line shows it.
							CallShareConfig.saveCurrency(context, currency);
							CallShareConfig.saveCountry(context, country);
							setFlag(country);
							fetchBalance();
                    	
                    		}
                    		catch(Exception e){}
                    	}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "Error: " + error.getMessage());
                    }
                });
         
        // Adding request to request queue
        String tag_json_obj = "jobj_req";
		Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);		 
	}
	    // this is when the hardware back button is hit
	    @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        finish();
	    }
	    
	  //On Mobile recharge Btn Clicked...**********************************************************************
	    public void onMobile(View view){
	    	// "dth" is the value Recharge checks in MobileRecharge.type to hide its
	    	// change-operator button.
	    	Intent mobile = new Intent(this,MobileRecharge.class);
	    	mobile.putExtra("type", "mobile");
	    	startActivity(mobile);
		}
	    
	    public void onDish(View event){
	      	Intent dish = new Intent(this,MobileRecharge.class);
	    	dish.putExtra("type", "dth");
	      	startActivity(dish);
	    }
	    
	    public void onFeedback(View event){
	      	Intent feed = new Intent(this,FeedBack.class);
	      	startActivity(feed);
	    }
	  //On voucher recharge Btn Clicked...**********************************************************************
		public void onVoucher(View view) {
			Intent intent = new Intent(this,VoucherTopUp.class);
			startActivity(intent);
		}
		        
		   @Override
		    public boolean onCreateOptionsMenu(Menu menu) {
		        // Inflate the menu; this adds items to the action bar if it is present.
		    	getMenuInflater().inflate(R.menu.topup, menu);
		        return true;
		    }

		    @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Handle item selection
		        switch (item.getItemId()) {
		          case R.id.action_settings:
		        	Intent intent = new Intent(this, LoginActivity.class);
		        	// Opens LoginActivity with the loaded profile serialised to JSON by Gson under
		        	// the user extra.
		        	intent.putExtra("user", new Gson().toJson(user));
		        	startActivity(intent);
		        	return true;		          
		            default:
		                return super.onOptionsItemSelected(item);
		        }
		    }															
			  @Override
			  protected void onResume() {
				    super.onResume();
				    // Runs after onCreate and on every return to this screen, for example after a
				    // top-up, so the balance is refetched each time.
				    fetchBalance();
			  }
		@Override
	    public boolean onKeyDown(int kc, KeyEvent e) {
			
			// Back finishes the activity and reports the key as handled; any other key returns
			// false without reaching the superclass.
			boolean ret = false;
			switch (kc) {
			case KeyEvent.KEYCODE_BACK:

				this.finish();
				super.onKeyDown(kc, e);
				ret = true;
				break;

			default:
				break;
			}
			return ret;
		}
		
		/**
		 * Sends the getbalance method to baseurl1 and writes "Balance: <currency> <balance>" into
		 * balanceView. The query is built before the check, and the request is queued only when
		 * the user id is non-empty.
		 */
		private void fetchBalance() {
			
			String userDetails = "method=getbalance&apikey=" + Util.BRAND_ID
					+ "&userid=" + user.getUserid();
			String url = Util.baseurl1 + userDetails;
			if (user != null && user.getUserid() != null
					&& user.getUserid().length() > 0)
				try {
					final JsonObjectRequest jsonObjReq = new JsonObjectRequest(
							url, null, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// "100" is the code kept when error_code is missing, so it
									// never equals "0". "fetch" is displayed as the balance
									// whenever the code is non-zero or balance is absent.
									String balance = "fetch";
									String errorcode = "100";
									try {
										errorcode = response
												.getString("error_code");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (errorcode.equals("0")) {

										try {
											balance = response
													.getString("balance");
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
									balanceView.setText("Balance: "+CallShareConfig.getCurrency(context)+" "+balance);
								}
							}, new Response.ErrorListener() {
								// A network error leaves the previous balance text in place.
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							});

					String tag_json_obj = "jobj_req";
					Application.getInstance().addToRequestQueue(jsonObjReq,
							tag_json_obj);
				} catch (Exception e) {

				}
		}
		
}
