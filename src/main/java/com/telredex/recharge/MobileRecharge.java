/*
 * Collects a mobile or DTH number and a dialling code, then asks the server for destination info
 * and opens Recharge with the response. onCreate picks a starting country from the SIM country
 * code, falling back to the locale. It finds that country in the CountryCodes array of "code,ISO"
 * entries and shows its flag from assets. Tapping the flag or the code field opens
 * CountryListActivity, and onActivityResult applies the chosen entry the same way. Submit joins
 * the code and the number and calls getDestinationInfo, which signs the request with the stored
 * user credentials.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.iconnectpay.Application;
import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.telredex.model.UserProfile;
import com.telredex.rupay.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileRecharge  extends Activity{
	

	String Country;
	String[]  countryCodes;
	EditText countrycode,etnumber;
	ImageView flagview;
	/**
	 * Dialling code of the selected country, taken from the first part of a CountryCodes entry or
	 * from the chosen list item.
	 */
	String country_code="";
	/**
	 * Holds the latest typed text until submit replaces it with the full code-plus-number string.
	 * Because it is static, every instance of the screen shares it.
	 */
	static String number_entered="";
	/**
	 * Set by any edit to the number field; submit does nothing until the field has been edited at
	 * least once.
	 */
	Boolean changed=false;
	ProgressDialog pd;
	/**
	 * Overwritten from the intent's "type" extra in onCreate. The value "dth" only changes the
	 * hint text.
	 */
	static String type="mobile";
	static String TAG="MOBILERECHARGE";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge);
		Button bsubmit = (Button)findViewById(R.id.buttonsubmitphone);
		etnumber=(EditText)findViewById(R.id.editTextmobnumber);
		type=getIntent().getStringExtra("type");
		if(type.equals("dth")){
			etnumber.setHint("Enter DTH number");
		}else{
			etnumber.setHint("Enter Mobile number");
		}
		etnumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 number_entered=s.toString();
				 changed=true;
			}
		});
		bsubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both conditions must hold, so a screen whose field was never edited or is empty
				// ignores the tap.
				if(changed&&!number_entered.equals("")){
					String code=country_code.replace("+", "").trim();
					// For example, code "+91" becomes "91", and number "09876543210" loses its
					// leading zeros to become "9876543210". The joined result is "919876543210".
					String number=etnumber.getText().toString().replace("+", "").replaceFirst("^0*","").trim();
					
					number_entered=code+number;
					// A new dialog is made for each submit; both callbacks of getDestinationInfo
					// cancel it.
					pd = new ProgressDialog(MobileRecharge.this);
					pd.setMessage("Processing");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
			          
					getDestinationInfo(number_entered);
					
				}
			}
		});
		
		flagview=(ImageView)findViewById(R.id.flag);
		countrycode =(EditText) findViewById(R.id.editTextcountrysignup);
		
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		// The SIM ISO code is lowercase, for example "in". The locale fallback is lowercased too,
		// so it matches asset names like "24/in.png".
		Country = telephonyManager.getSimCountryIso();
		if(Country==null||Country.length()<1)
		{
			Country = getResources().getConfiguration().locale.getCountry();
			Country=Country.toLowerCase();
		}
		// Reached only when the locale country is also empty; the else branch then defaults to
		// India, +91 and in.png.
		if(Country!=null&&Country.length()>0)
		{
			countryCodes = getResources().getStringArray(R.array.CountryCodes);
			
			for (String s : countryCodes) 
			{

				// Each entry is split on a comma: g[0] is the dialling code and g[1] the ISO
				// country code, compared in upper case.
				String[] g = s.split(",");
				String country = g[1].trim();
				if(country.equals(Country.toUpperCase()))
				{
		

					String code=g[0].trim();
					String countryname=getCountryName(g[1].trim());
					country_code=code;
					InputStream is = null;
					try {


						is = getResources().getAssets().open("24/"+Country+".png");
					} catch (IOException e) {

					}
					// If opening the asset failed, is stays null and no flag is decoded. The catch
					// around close then absorbs the NullPointerException from is.close.
					Bitmap image = BitmapFactory.decodeStream(is) ;  
					flagview.setImageBitmap(image);
					try {
						is.close();
					} catch (Exception e) {
					}
					// Shows the name and code, for example "India   +91", with three spaces here
					// and two in onActivityResult.
					countrycode.setText(countryname+"   +"+code); 
					
					break;
				}
			}
		}
		else
		{
			InputStream is = null;
			try {


				is = getResources().getAssets().open("24/in.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap image = BitmapFactory.decodeStream(is) ;  
			flagview.setImageBitmap(image);
			try {
				is.close();
			} catch (Exception e) {
			}
			countrycode.setText("India"+"  +"+"91");  
			country_code="91";

		}
		

		
		flagview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent i =new Intent(MobileRecharge.this,CountryListActivity.class);
				// Request code 1 is the one onActivityResult checks before applying the chosen
				// country.
				startActivityForResult(i, 1);
			}
		});
		countrycode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent i =new Intent(MobileRecharge.this,CountryListActivity.class);
				startActivityForResult(i, 1);

			}
		});
		
		
		
	}
	/**
	 * Builds a locale from the ISO code alone and returns its country name in the default locale;
	 * for example, "IN" gives "India" on an English device.
	 */
	private String getCountryName(String iso){
		Locale loc = new Locale("", iso);
		return loc.getDisplayCountry().trim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){      
				// The "code" extra is expected in the same "code,ISO" form as the array entries.
				// The ISO part, lowercased, names the flag asset.
				String newText =data.getStringExtra("code");
				String[] g = newText.split(",");
				String code=g[0].trim();
				String country=getCountryName(g[1]).trim();
				String pngName=g[1].trim().toLowerCase();
				countrycode.setText(country+"  +"+code);
				country_code=code;
				InputStream is = null;
				try {
					is = getResources().getAssets().open("24/"+pngName+".png");
				} catch (IOException e) {

				}
				Bitmap image = BitmapFactory.decodeStream(is) ;  
				flagview.setImageBitmap(image);
				try {
					is.close();
				} catch (Exception e) {
				}

			}
		}
		
	}
	
	private void getDestinationInfo(String number) {
		
		

		String uname ,pwdd;

		UserProfile profile = CallShareConfig.loaduserConfig(getApplicationContext());
		uname = profile.getUserid();
		pwdd = profile.getPassword();
		// The request is signed with md5(userid + password + random key), and the key is sent next
		// to the digest, so the password itself is not in the URL. For example, uname "abc",
		// password "xyz" and key "k1" are hashed as "abcxyzk1".
		String key=Authentication.randomString();
		String sendString=uname+pwdd+key;
		String strToSend=Authentication.getmd5(sendString);
		
		String url = Util.baseurl.trim() + "apikey=" + Util.BRAND_ID.trim() + "&key=" + key.trim() + "&method=destination_info&md5=" + strToSend.trim() + "&userid=" + uname.trim() + "&number=" + number.trim();
		// Removes all whitespace from the URL, including any spaces left inside the number.
		url=url.replaceAll("\\s", "");
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						try {

							// Wrapped in try so a problem with the dialog does not stop the
							// response handling below.
							pd.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}

						String errorcode = null;
						try {
							errorcode = response.getString("error_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Code "0" opens Recharge with the whole response JSON as "info_json"; any
						// other code shows the server message after "Unable to process:".
						if (errorcode.equals("0")) {
							Intent inrecharge = new Intent(MobileRecharge.this, Recharge.class);
							inrecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							inrecharge.putExtra("info_json", response.toString());
							startActivity(inrecharge);


						} else {
							
							String msg="";
							try {
								msg = response.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(MobileRecharge.this,
									"Unable to process:"+msg, Toast.LENGTH_SHORT).show();
						}

					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						pd.cancel();

						error.printStackTrace();

						Toast.makeText(MobileRecharge.this,
								"network error", Toast.LENGTH_SHORT).show();

					}


				});

String tag_json_obj = "jobj_req";
// Sets a 15-second timeout with Volley's default retry count and backoff multiplier.
jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));    

Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}
}
