/*
 * Holds a user's id, password and mobile number, filled through the setters and read back through
 * the getters; each field stays null until it is set.
 */
package com.telredex.model;

public class UserProfile {
	String userid;
	String password;
	String mobile;

	public UserProfile() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
