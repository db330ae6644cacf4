/*
 * Supplies a ProgressDialog preset with the app's DialogWindowTitle_Sherlock_Light style resource.
 */
package com.telredex.recharge;

import android.app.ProgressDialog;
import android.content.Context;

import com.telredex.rupay.R;

public class MyProgressDialog extends ProgressDialog {
	
	public MyProgressDialog(Context context) {
		super(context,R.style.DialogWindowTitle_Sherlock_Light);
	}
}
