/*
 * Background task that sends one recharge request for the number held in
 * DishRecharge.number_entered and reports the outcome with toasts. doInBackground signs the
 * request with an MD5 digest of the saved user id, the password and a random key. It then parses
 * the JSON reply for error_code and balance and returns error_code. onPostExecute cancels Dish.pd,
 * so Dish must create and show that dialog before calling execute.
 */
package com.telredex.recharge;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.iconnectpay.CallShareConfig;
import com.example.iconnectpay.Util;
import com.telredex.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

class DirectDishRecharge extends AsyncTask<String, String, String> {
	Context context;
private String balance;
 
 
     
    public  DirectDishRecharge(Context context) {
        this.context=context;
       
    }
    
    
    private String error_code;
	
    // Input for params- sel_price,chargeamount
 
    protected String doInBackground(String... args) {
    	
    	try{
        UserProfile userProfile =CallShareConfig.loaduserConfig(context);
        String uname =userProfile.getUserid();
        String pwdd = userProfile.getPassword();
        
        String key=Authentication.randomString();
        // The digest input is the plain concatenation userid+password+key, and the same key is
        // also sent as its own parameter.
        String sendString=uname + pwdd + key;
        String strToSend=Authentication.getmd5(sendString);
        
        String url=Util.baseurl+"key="+key+"&method=mobilerecharge&md5=" + strToSend +"&userid=" + uname +"&number="+Uri.encode(DishRecharge.number_entered)+"&sel_price="+Uri.encode(args[0])+ "&chargeamount="+args[1];
       
        String returnedString = CustomHttpClient.executeHttpGet(url);
           
            try {
				
				
				JSONObject reader = new JSONObject(returnedString);
				
                error_code=reader.getString("error_code");
				// balance is read only when the code is "0"; any exception, including a null saved
				// profile, leaves error_code null, and onPostExecute then reports failure.
				if(error_code.equals("0"))
				balance=reader.getString("balance");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}   catch (Exception e) {
        }
        
        
            return error_code;
    }
 
    protected void onPostExecute(String result) {
       
Dish.pd.cancel();
  
    	if("0".equals(result)){
    		Toast.makeText(context,"successful",Toast.LENGTH_LONG).show();
    		 Toast.makeText(context,"New balance is"+balance,Toast.LENGTH_LONG).show();
    	}	  
    	else
    		Toast.makeText(context, "Recharge failed",Toast.LENGTH_LONG).show();
    }
 
}
