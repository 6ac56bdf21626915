/*
 * Computes lowercase hexadecimal MD5 strings, reusing one shared digest and one shared buffer,
 * both cleared at the start of each call.
 */
package com.raldania.yxyfk.aligames.comm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static final String TAG = "MD5Util";

	private Md5Util(){

	}

	private static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

		}
	}

	private static StringBuilder buffer = new StringBuilder();

	public static String md5(String v) {
		digest.reset();
		digest.update(v.getBytes());
		byte[] digested = digest.digest();
		// 每个字节转为两位十六进制，不足两位补0
		buffer.setLength(0);
		for (int i = 0; i < digested.length; i++) {
			int nibble = digested[i] & 0xff;
			// Bytes below 16 get a leading zero so each byte gives exactly two characters, e.g.
			// 0x0a becomes "0a" and the result is always 32 characters.
			if (nibble < 16) {
				buffer.append('0');
			}
			buffer.append(Integer.toHexString(nibble));
		}
		return buffer.toString();
	}
}
