/*
 * Holds one selectable recharge option: a product label and a price, both kept as strings, plus
 * the destination and billing currency codes. A spinner's ArrayAdapter displays it through
 * toString.
 */
package com.telredex.recharge;

public class PriceObj {
	String price,product;
	String billing_curr,output_curr;
	
	
	public String getBilling_curr() {
		return billing_curr;
	}

	public void setBilling_curr(String billing_curr) {
		this.billing_curr = billing_curr;
	}

	public String getOutput_curr() {
		return output_curr;
	}

	public void setOutput_curr(String output_curr) {
		this.output_curr = output_curr;
	}

	public PriceObj(String price, String product) {
		super();
		this.price = price;
		this.product = product;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setProduct(String product) {
		this.product = product;
	}

	public String getPrice() {
		return price;
	}
	public String getProduct() {
		return product;
	}
	
	
	@Override
	public String toString() {
		// Throws NumberFormatException for a non-numeric price. Rounding is for display only; for
		// example "12.345" becomes 1234.5, Math.round gives 1235, and dividing back gives 12.35,
		// while getPrice still returns the raw string.
		double price_dbl=Double.parseDouble(price);
		double roundOff = (double) Math.round(price_dbl*100)/100;
		  
		return product+" "+output_curr+"    "+roundOff+" "+billing_curr;
	}
}
