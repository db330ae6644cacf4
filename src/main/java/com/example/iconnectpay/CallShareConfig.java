/*
 * Persists a few values in one private SharedPreferences file. A UserProfile and a ResellerProfile
 * are stored as Gson JSON under the keys USER and RESELLER, and currency and country are stored as
 * plain strings. Every method reopens the same file by PRE_NAME, so a value saved by one method is
 * visible to the matching loader, and reset removes all of them together. Writes use commit, which
 * writes synchronously and returns whether the write succeeded.
 */
package com.example.iconnectpay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.telredex.model.ResellerProfile;
import com.telredex.model.UserProfile;

public class CallShareConfig {

	/**
	 * Name of the preferences file used by every method; changing it leaves values already saved
	 * under the old name unreachable.
	 */
	public static final String PRE_NAME = "callsharecfgprefrence";
	
	/**
	 * Reads the JSON under USER and rebuilds a UserProfile from it; when nothing was saved, the
	 * default "" makes Gson return null, so callers must handle a null profile.
	 */
	public static UserProfile loaduserConfig(Context cntx){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = mPrefs.getString("USER", "");
	    UserProfile obj = gson.fromJson(json, UserProfile.class);
	    return obj;
	}
	
	/**
	 * Removes every key in the file at once: user, reseller, currency and country alike.
	 */
	public static void reset(Context cntx){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    Editor prefsEditor = mPrefs.edit();
	    prefsEditor.clear().commit();
	}
	
	
	public static boolean saveUserConfig(Context cntx , UserProfile config){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    Editor prefsEditor = mPrefs.edit();
	    Gson gson = new Gson();
	    String json = gson.toJson(config);
	    prefsEditor.putString("USER", json);
	    return prefsEditor.commit();
	}
	
	
	/**
	 * Both getters fall back to an empty string when the value was never saved.
	 */
	public static String getCurrency(Context cntx){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    return mPrefs.getString("CURRENCY", "");
	}
	
	public static String getCountry(Context cntx){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    return mPrefs.getString("COUNTRY", "");
	}
	
	
	public static boolean saveCurrency(Context cntx , String currency){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    Editor prefsEditor = mPrefs.edit();
	    prefsEditor.putString("CURRENCY", currency);
	    return prefsEditor.commit();
	}
	
	public static boolean saveCountry(Context cntx , String country){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    Editor prefsEditor = mPrefs.edit();
	    prefsEditor.putString("COUNTRY", country);
	    return prefsEditor.commit();
	}
	
	
	
	
	/**
	 * Works like loaduserConfig but reads the RESELLER key, and returns null when no reseller was
	 * saved.
	 */
	public static ResellerProfile loadResellerConfig(Context cntx){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = mPrefs.getString("RESELLER", "");
	    ResellerProfile obj = gson.fromJson(json, ResellerProfile.class);
	    return obj;
	}
	
	public static boolean saveResellerConfig(Context cntx , ResellerProfile user){
	    SharedPreferences mPrefs = cntx.getSharedPreferences(CallShareConfig.PRE_NAME , Context.MODE_PRIVATE);
	    Editor prefsEditor = mPrefs.edit();
	    Gson gson = new Gson();
	    String json = gson.toJson(user);
	    prefsEditor.putString("RESELLER", json);
	    return prefsEditor.commit();
	}
	
	
	
}
