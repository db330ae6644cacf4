/*
 * Popup receipt that fills its fields from the intent extras "message", "price", "to" and
 * "new_bal". The balance is prefixed with the stored currency. The close button only finishes the
 * activity.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.iconnectpay.CallShareConfig;
import com.telredex.rupay.R;

public class ReceiptActivity extends Activity {

	TextView to,amount,balance,banner,message;
	ImageButton closeBtn ;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		 setContentView(R.layout.popup);
		 
		 to = (TextView)findViewById(R.id.toNum);
		 balance = (TextView)findViewById(R.id.balance);
		 amount= (TextView)findViewById(R.id.amount);		
		 message= (TextView)findViewById(R.id.messageText);
		 closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		 banner = (TextView)findViewById(R.id.banner);
		 Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Acknowledgement.otf");
		 banner.setTypeface(tf,Typeface.BOLD);
		 
		 Intent intent= getIntent();
		 
		 // A missing extra gives null, which TextView displays as empty text.
		 message.setText(intent.getStringExtra("message"));
		 amount.setText(intent.getStringExtra("price"));
		 // The currency, a space, then new_bal: "USD" and "20.00" display as "USD 20.00".
		 balance.setText(CallShareConfig.getCurrency(getApplicationContext())+" "+intent.getStringExtra("new_bal"));
		 to.setText(intent.getStringExtra("to"));
		
		
		 closeBtn.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  
				  ReceiptActivity.this.finish();
			  }
		 });
	}
}
