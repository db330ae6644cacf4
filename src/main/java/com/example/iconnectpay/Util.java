/*
 * Static request settings; baseurl ends in "?", so DirectDishRecharge appends its "key=..." query
 * parameters straight after it.
 */
package com.example.iconnectpay;

public class Util {

	static String dialerId = "noenc_iconnect";
	public static String baseurl = "https://recharge-host.example/iconnectpay/orangemobitop?";
	public static String baseurl1 = "https://recharge-host.example/customdialer/controller.php?dialerid="
			+ dialerId + "&";
	public static String BRAND_ID = "66666";
}
