/*
 * Shows the destination country, number and operator collected by DishDestinationInfo and
 * DishRecharge, and offers the prices in DishDestinationInfo.priceList in a spinner. Pressing the
 * button shows the static progress dialog pd and starts DirectDishRecharge with the chosen product
 * and price. That task cancels pd when it finishes.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.rupay.R;


public class Dish extends Activity {
	private Spinner priceSpinner;
	/**
	 * Static so that DirectDishRecharge can close it from onPostExecute; each button press
	 * replaces it with a new dialog.
	 */
	static MyProgressDialog pd;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dish_recharge);
		

		
		context = getApplicationContext();
		TextView tvcountry = (TextView) findViewById(R.id.textViewcnamedish);

		tvcountry.setText(DishDestinationInfo.country);

		TextView tvPhone = (TextView) findViewById(R.id.textViewdis);

		tvPhone.setText(DishRecharge.number_entered);

		TextView tvOperator = (TextView) findViewById(R.id.operatorNamedish);

		tvOperator.setText(DishDestinationInfo.operator);

		priceSpinner = (Spinner) findViewById(R.id.spinner1pricedish);

		// Creating adapter for spinner
		ArrayAdapter<PriceObj> dataAdapter = new ArrayAdapter<PriceObj>(this,
				android.R.layout.simple_spinner_item, DishDestinationInfo.priceList);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

		// attaching data adapter to spinner
		priceSpinner.setAdapter(dataAdapter);
		
		
		Button btnSubmit = (Button) findViewById(R.id.button1rechargedish);
		btnSubmit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Toast.makeText(getApplicationContext(),
						String.valueOf(priceSpinner.getSelectedItem()),
						Toast.LENGTH_LONG).show();
				
				
				// The dialog is built on the view's own context rather than the application
				// context, because a dialog needs an activity window to show in.
				pd = new MyProgressDialog(v.getRootView().getContext());
				pd.setMessage("loading");
				pd.setCanceledOnTouchOutside(false);
				pd.show();

				DirectDishRecharge ddr = new DirectDishRecharge(
						getApplicationContext());
				PriceObj sel_product=(PriceObj)priceSpinner.getSelectedItem() ;
				// The order matters: DirectDishRecharge sends args[0] as sel_price and args[1] as
				// chargeamount.
				String pass[] = {sel_product.getProduct(), sel_product.getPrice()};
				ddr.execute(pass);
			}

		});
	}

}
