/*
 * Produces the per-request credentials that the screens send. randomString makes a 16-character
 * key, and getmd5 turns any string into its MD5 digest as 32 lowercase hex digits. Callers send
 * the key together with the hash of userid, password and key.
 */
package com.telredex.recharge;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Authentication {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();

	// a fresh key for each request; the server checks md5(userid + password + key)
	public static String randomString() {
		// Each of the 16 characters is drawn uniformly from the 62 letters and digits in CHARS.
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++)
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		return sb.toString();
	}

	public static String getmd5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
			// BigInteger(1, ...) reads the digest as a positive number, and %032x pads with
			// leading zeros, so a digest whose first byte is 0x0a prints as "0a..." and the result
			// is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this path only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
