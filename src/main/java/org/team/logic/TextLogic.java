/*
 * URL-encodes and decodes text in UTF-8 and hashes text with MD5, through one shared instance from
 * getIntent.
 */
package org.team.logic;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

/** URL-encoding of the text carried in JSON (UTF-8), and MD5. */
public class TextLogic {

	private static TextLogic mLogic = new TextLogic();

	public static TextLogic getIntent() {
		return mLogic;
	}

	public String enCodeUrl(String text) {
		try {
			// null encodes as an empty string, and a failure also gives "".
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The decoded text, or text itself when it is not valid URL encoding. */
	public String deCodeUrl(String text) {
		try {
			// null decodes to ""; a malformed text comes back unchanged.
			return URLDecoder.decode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** 32 lower-case hex digits. */
	public String getMD5(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the 16 digest bytes as positive, and %032x pads
			// leading zeros so the text always has 32 digits.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			// An empty result means hashing failed; a null text also ends here.
			return "";
		}
	}
}
