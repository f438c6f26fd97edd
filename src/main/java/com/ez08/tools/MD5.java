/*
 * Returns the MD5 of a string's bytes in the platform default charset as 32 lowercase hex
 * characters. It returns null if MD5 is unavailable and throws on a null input.
 */
package com.ez08.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * 获得MD5加密字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String getMd5(String str) {
		String digest = null;
		MessageDigest alg;
		try {
			alg = MessageDigest.getInstance("MD5");
			alg.update(str.getBytes());
			byte[] bt = alg.digest();
			StringBuffer hexString = new StringBuffer("");
			int tmp;
			for (int pos = 0; pos < bt.length; pos++) {
				tmp = bt[pos];
				// Bytes are signed, so -1 becomes 255 and prints as "ff".
				if (tmp < 0) {
					tmp = tmp + 256;
				}
				// Pads single digits, so that 10 prints as "0a" and every byte takes two
				// characters.
				if (tmp < 16) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(tmp));
			}
			digest = (hexString.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}

}
