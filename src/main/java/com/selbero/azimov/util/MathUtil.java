/*
 * Provides string helpers built on one shared Random and a lowercase hex alphabet: random strings,
 * form-style URL encoding, and SHA-1 and MD5 digests whose raw bytes go through hex_encoded, plus
 * an integer parse with a fallback.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Utils from mathematical functions
 * 
 * 
 */
public class MathUtil {

	static final String TAG = "Math";
	public static final Random RANDOM = new Random();
	static final String HEX = "0123456789abcdef";

	public static final String random_string(int len) {
		return random_string(len, len);
	}

	public static final String random_string(int lo_len, int hi_len) {
		StringBuffer result = new StringBuffer();
		// The length is drawn evenly from lo_len to hi_len inclusive, so 4 and 6 give 4, 5 or 6;
		// hi_len must not be below lo_len, or nextInt gets a bound of zero or less and throws.
		int len = lo_len + RANDOM.nextInt(hi_len - lo_len + 1);

		for (int ii = 0; ii < len; ++ii) {
			// Each character is ASCII code 65 through 122, which covers the capital letters, a few
			// punctuation signs and the lowercase letters.
			result.append(new String(new byte[] { (byte) (RANDOM.nextInt(58) + 65) }));
		}

		return result.toString();
	}

	public static final String url_encoded(String value) {
		StringBuffer buf = new StringBuffer();
		byte[] utf;

		try {
			utf = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			utf = value.getBytes();
			Logger.e("Math.url_encoded(" + value + ")", e.toString());
		}

		int count = utf.length;

		for (int i = 0; i < count; ++i) {
			// Masking with 0xff maps the signed byte to 0 to 255, so each UTF-8 byte of a
			// multi-byte character is escaped on its own; é becomes %C3%A9.
			char b = (char) (utf[i] & 0xff);

			if (b == ' ') {
				buf.append('+');
			} else if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || Character.isDigit(b) || ".-~_".indexOf(b) >= 0) {
				buf.append(b);
			} else {
				buf.append('%');
				// toHexString drops leading zeros, so a newline (0x0A) would come out as %A
				// without this pad and as %0A with it.
				if (b < 0x10) {
					buf.append('0');
				}
				buf.append(Integer.toHexString((int) b).toUpperCase());
			}
		}

		return buf.toString();
	}

	public static final String hex_encoded(byte[] data) {
		int count = data.length;
		byte[] result = new byte[data.length * 2];
		int nth = 0;

		for (int ii = 0; ii < count; ++ii) {
			byte datum = data[ii];

			// The mask after the shift removes sign extension: byte 0xAF shifts to -6, & 0xf gives
			// 10, so the pair written is "af".
			result[nth++] = (byte) MathUtil.HEX.charAt((datum >> 4) & 0xf);
			result[nth++] = (byte) MathUtil.HEX.charAt(datum & 0xf);
		}

		return new String(result);
	}

	/**
	 * Returns the SHA-1 of a string
	 * 
	 * @param s
	 * @return
	 */
	public static String sha1(String s) {
		String returnValue = "";

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");

			md.reset();
			md.update(s.getBytes());

			byte[] raw = md.digest();

			returnValue = hex_encoded(raw);
		} catch (NoSuchAlgorithmException e1) {
			// from digest
			e1.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Returns the MD5 of a string
	 * 
	 * @param s
	 * @return
	 */
	public static final String md5(String s) {
		String returnValue = "";
		
		if (!TextUtils.isEmpty(s)) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");

				md.reset();
				md.update(s.getBytes());

				byte[] raw = md.digest();

				returnValue = hex_encoded(raw);
			} catch (NoSuchAlgorithmException e) {
				// from digest
				e.printStackTrace();
			}
		}

		return returnValue;
	}
	
	/**
	 * Parse an integer from string
	 * 
	 * @param integerString
	 * @param defaultValue
	 * @return
	 */
	public static int parseInteger(final String integerString, final int defaultValue) {
		int value;
		
		try {
			// parseInt throws NumberFormatException for null, empty, non-numeric or out-of-range
			// text, so each of these yields defaultValue.
			value = Integer.parseInt(integerString);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		
		return value;
	}
}
