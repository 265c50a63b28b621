/*
 * Encodes text as Base64 of its UTF-8 bytes.
 */
package com.elmelix.android.epub.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

	/**
	 * Base64 of the UTF-8 text: the login request's encoding of its parameters.
	 */
	public static String encrypt(String text) {
		// NO_WRAP keeps the output on one line: "ab" becomes "YWI=". Null text throws
		// NullPointerException.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
