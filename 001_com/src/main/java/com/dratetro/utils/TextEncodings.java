/*
 * Encodes text as Base64 of its UTF-8 bytes, e.g. "hi" gives "aGk="; null gives null.
 */
package com.dratetro.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class TextEncodings {

	public static String PlainToBase64(String plain) {
		if (plain == null) return null;
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}
}
