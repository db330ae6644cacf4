/*
 * Entry screen for a recharge, where the user types a number and picks a country. Submitting puts
 * the dialing code in front of the number and starts DishDestinationInfo with the result.
 * number_entered is static and is read later by Dish and DirectDishRecharge. At startup the
 * country comes from the SIM, then from the device locale, and India is the last fallback. Tapping
 * the flag or the country field opens CountryListActivity, and its result updates country_code and
 * the flag.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telredex.rupay.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DishRecharge extends Activity {
	EditText etnumber;
	/**
	 * Set to the raw text on each edit and to the dialing code plus the number on submit; other
	 * screens read it statically.
	 */
	static String number_entered = "";
	Context context;
	 static ProgressDialog pd;
	/**
	 * Submit does nothing until the number field has been edited at least once.
	 */
	Boolean changed = false;
	String country_code = "";
    EditText countrycode;
    ImageView flagview;
    String[] countryCodes;
	String Country;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dishrech);
		Button bsubmit = (Button) findViewById(R.id.buttonsubmitphone);
		
		context = getApplicationContext();
		etnumber = (EditText) findViewById(R.id.editTextmobnumber);

		etnumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				number_entered = s.toString();
			changed = true;

			}
		});
		
		bsubmit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// "+" signs are removed from both parts before they are joined; for example, code
				// "91" and typed "+98765" become "9198765".
				if (changed) {
					if(!number_entered.equals("")){
						String code=country_code.replace("+", "").trim();
						String number=etnumber.getText().toString().replace("+", "").trim();
						number_entered=code+number;
						Log.d("num",number_entered);
					pd = new ProgressDialog(DishRecharge.this);
					pd.setMessage("Processing");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					DishDestinationInfo destinationInfo = new DishDestinationInfo(v.getRootView().getContext());
					destinationInfo.execute(number_entered);}

				}

			}

		});
		flagview=(ImageView)findViewById(R.id.flag);
	countrycode = (EditText) findViewById(R.id.editTextcountrysignup);
	
	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // When the locale is the fallback, its country is lower-cased because the same value names the
    // flag asset, such as "24/in.png"; the match below upper-cases it again.
    Country = telephonyManager.getSimCountryIso();
          
        if(Country==null || Country.length()<1)
            { 
                Country=getResources().getConfiguration().locale.getCountry();
                Country=Country.toLowerCase();
              
            }
        
        if (Country!=null && Country.length()>0)
        {
		countryCodes=getResources().getStringArray(R.array.CountryCodes);
		
		// Takes the first entry whose ISO part equals the country; if none matches, country_code
		// stays "" and the flag and the country field are left unchanged.
		for(String s:countryCodes){
			String g[]=(s.split(","));
			String country1=g[1].trim();
			
			if(country1.equals(Country.toUpperCase())){
				
				String country_code_local=g[0].trim();
				String countryname=getCountryName(g[1].trim());
				country_code=country_code_local;
				Bitmap image = null;
				InputStream is = null;
				try {
					is = getResources().getAssets().open("24/"+Country+".png");
					
				} catch (IOException e) {
				
				}
				image = BitmapFactory.decodeStream(is);
				flagview.setImageBitmap(image);
				try {
					is.close();
				} catch (Exception e) {
				}
				
				countrycode.setText(countryname+"   +"+country_code_local);
				break;
			}
				}
	
        }
	else{
		Bitmap image = null;
		InputStream is = null;
		try {
			is = getResources().getAssets().open("24/in.png");
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		image = BitmapFactory.decodeStream(is);
		flagview.setImageBitmap(image);
		try {
			is.close();
		} catch (Exception e) {
		}
		
		// Default used only when neither the SIM nor the locale gives a country; country_code is
		// set to match the "+91" shown.
		countrycode.setText("India"+"  +"+"91");
		country_code="91";
	
	}	
	flagview.setOnClickListener(new OnClickListener() {

		
		public void onClick(View v) {


			Intent i = new Intent(DishRecharge.this, CountryListActivity.class);
			// The flag and the country field both open the picker with request code 1, which
			// onActivityResult checks for.
			startActivityForResult(i, 1);
		}
	});
	
	countrycode.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {

			Intent i = new Intent(DishRecharge.this, CountryListActivity.class);
			startActivityForResult(i, 1);
		}
	});
	}
        
	private String getCountryName(String iso) {
		Locale loc = new Locale("", iso);
		return loc.getDisplayCountry().trim();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				// The extra is the raw "code,ISO" entry; for example, "91,IN" sets country_code to
				// "91", the label to "India  +91" and the flag to "24/in.png".
				String[] g = (data.getStringExtra("code").split(","));

				String country_code_local = g[0].trim();
				
				String country = getCountryName(g[1]).trim();

				String pngName = g[1].trim().toLowerCase();

				countrycode.setText(country + "  +" + country_code_local);
				country_code=country_code_local;

				Bitmap image = null;
				InputStream is = null;

				try {
					is = getResources().getAssets().open("24/" + pngName + ".png");
					
				} catch (IOException e) {

				}
				image = BitmapFactory.decodeStream(is);
				flagview.setImageBitmap(image);
				try {
					is.close();
				} catch (Exception e) {
				}
				
			}
		}
	}

}
