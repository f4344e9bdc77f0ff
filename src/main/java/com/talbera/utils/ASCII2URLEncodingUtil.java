/*
 * A byte-level encoder: the path is turned into UTF-8 bytes, and each byte is either copied or
 * written as %XX with uppercase hex.
 */
package com.talbera.utils;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes URL paths.
 */
public class ASCII2URLEncodingUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Encodes every byte of the path's UTF-8 form except '/', the unreserved characters
	 * (A-Z a-z 0-9 - . _ ~) and existing %XX escapes, e.g. "/a b.png" gives "/a%20b.png".
	 * Null stays null.
	 */
	public static String replaceASCII2URLEncoding(String path) {
		if (path == null)
			return null;
		byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
		StringBuilder buf = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// & 0xff makes bytes above 127 positive, so 'é' (bytes 0xC3 0xA9) gives "%C3%A9" and
			// the HEX indexes stay within 0 to 15.
			int b = bytes[i] & 0xff;
			// A '%' is kept only when two hex digits follow, so "%2F" stays as it is but "%zz"
			// gives "%25zz".
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '.'
					|| b == '_' || b == '~' || b == '/'
					|| (b == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]))) {
				buf.append((char) b);
			} else {
				buf.append('%').append(HEX[b >> 4]).append(HEX[b & 0xf]);
			}
		}
		return buf.toString();
	}

	private static boolean isHex(byte b) {
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
	}
}
