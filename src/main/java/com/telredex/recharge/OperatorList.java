/*
 * Lists the operators for the country id passed in the "country" extra. When one is tapped, it
 * sends a signed destination_info request for that operator and the number held in
 * MobileRecharge.number_entered. On success it hands the whole reply to Recharge as text and
 * closes. Both requests share a static progress dialog that is shown while a request is pending
 * and cancelled in each success and error callback. A reply whose error_code is not "0" shows the
 * server's message instead.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorList extends Activity {

	/**
	 * Static, so it always refers to the dialog of the most recently created OperatorList.
	 */
	static MyProgressDialog pd;
	String countryid;
	
private static final String TAG = "OpList";
	/**
	 * The adapter is backed by this list, so a tapped position indexes straight into it.
	 */
	List<Operator>opr=new ArrayList<Operator>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_operator_list);
		
		countryid=getIntent().getStringExtra("country");
		pd = new MyProgressDialog(this);
		pd.setMessage("Processing");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		getOperatorList(countryid);
	}

	
	private void getOperatorList(String countryid) {
		
		 // The list request carries only the API key, with no md5 signature.
		 String url = Util.baseurl+ "apikey=" + Util.BRAND_ID+"&method=getoperatorlist"+"&countryid="+countryid;
		Log.i(TAG, url);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						pd.cancel();
						
						Log.d(TAG, response.toString());
						// A missing error_code leaves "", which fails the "0" test and falls to
						// the message branch.
						String errorcode = "";
						try {
							errorcode = response.getString("error_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (errorcode.equals("0")) {

							
							// If either key is missing, its value stays "", and "".split(",")
							// yields one empty element.
							String op_namelist="";
							String opcode_list="";
							try {
								op_namelist = response.getString("operator");
								opcode_list=response.getString("operatorid");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							// Names and ids are parallel comma lists: "Airtel,Jio" with "a,b"
							// gives (a, Airtel) and (b, Jio).
							String[]opArray=op_namelist.split(",");
							String[]codeArray=opcode_list.split(",");
							
							
							// The loop runs over the names, so codeArray must have at least as
							// many entries or codeArray[i] throws.
							for (int i=0;i<opArray.length;i++)
							{
								Operator op =new Operator(codeArray[i], opArray[i]);
								opr.add(op);
								
								
							}
							ListView listView=(ListView)findViewById(R.id.listView1oplist);
							// ArrayAdapter shows each Operator by its toString.
							ArrayAdapter<Operator>dataAdapter=new ArrayAdapter<Operator>(getApplicationContext(), R.layout.operator_item_list,opr);
							listView.setAdapter(dataAdapter);
							 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						        public void onItemClick (AdapterView<?> parent, View view, int position, long id) 
						        {
						           
						          String op_id = opr.get(position).getOp_id();
						          
						          // The number comes from MobileRecharge's static field, not from
						          // this screen's intent.
						          getDestinationInfo(MobileRecharge.number_entered,op_id);
						            
						        }
						    });
							
						} else {
							String msg="";
							try {
								msg = response.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(OperatorList.this, "Unable to process:"+msg, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.cancel();
						Toast.makeText(OperatorList.this,
								"network error", Toast.LENGTH_SHORT).show();
					}
				});

		// Adding request to request queue
		String tag_json_obj = "joboplist_req";
		Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

	}
	
	private void getDestinationInfo(String number,String operatorid) {
		// Reuses the static dialog, which this method's callbacks cancel again.
		pd.show();
		
		UserProfile profile = CallShareConfig.loaduserConfig(getApplicationContext());
		String  uname = profile.getUserid();
		String pwdd = profile.getPassword();
		String key=Authentication.randomString();
		String sendString=uname+pwdd+key;
		String strToSend=Authentication.getmd5(sendString);
		// Signed with the MD5 of userid + password + key. The number is URL-encoded, and the
		// operator id is appended as it is.
		String url= Util.baseurl+ "apikey=" + Util.BRAND_ID+"&key="+key+"&method=destination_info&md5="+strToSend+"&userid="+uname+"&number="+Uri.encode(number)+"&operatorid="+operatorid;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						pd.cancel();
						
						Log.d(TAG, response.toString());
						
						String errorcode = "";
						try {
							errorcode = response.getString("error_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (errorcode.equals("0")) {

							// On success the raw JSON text travels to Recharge in the "info_json"
							// extra.
							Intent inrecharge = new Intent(OperatorList.this, Recharge.class);
							inrecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							inrecharge.putExtra("info_json", response.toString());
							startActivity(inrecharge);
							// Finishing here means going back from Recharge skips the operator
							// list.
							finish();

						} else {
							String msg="";
							try {
								msg = response.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							Toast.makeText(OperatorList.this,
									"Unable to process:"+msg, Toast.LENGTH_SHORT).show();
						}

					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.cancel();
						Toast.makeText(OperatorList.this,
								"network error", Toast.LENGTH_SHORT).show();

					}


				});

		// Adding request to request queue
		String tag_json_obj = "jobnew_req";
		
		Application.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
		
	}
}
