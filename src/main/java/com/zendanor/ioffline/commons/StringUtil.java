/*
 * Null-tolerant static string helpers: blank and empty tests, a case-insensitive suffix check,
 * slash-path normalisation, null defaults and equality, a bracketed key/value formatter, an
 * order-independent XOR hash, and cuts before or after the first or last occurrence of a
 * character. Apart from the shared null-or-zero-length test in isEmpty, which the blank, suffix
 * and substring helpers call first, each method stands alone.
 */
package com.zendanor.ioffline.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Null, "" and whitespace-only strings all count as blank, with Character.isWhitespace
	 * deciding which characters are whitespace.
	 */
	public static boolean isBlank(String str) {
		if (isEmpty(str)) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * An empty or null suffix matches anything, even a null str. Only the tail of str that is as
	 * long as the suffix is lower-cased and compared.
	 */
	public static boolean endsWithIgnoreCase(String str, String suffix) {
		if (isEmpty(suffix)) {
			return true;
		}
		if (isEmpty(str)) {
			return false;
		}
		if (suffix.length() > str.length()) {
			return false;
		}
		str = str.substring(str.length() - suffix.length());
		return str.toLowerCase().endsWith(suffix.toLowerCase());
	}

	/**
	 * path must not be null. Example: "/a/./b/../c" splits to ["", "a", ".", "b", "..", "c"]. The
	 * loop drops "" and ".", and ".." takes "b" with it, which leaves ["a", "c"], so the result is
	 * "/a/c".
	 */
	public static String collapsePathDots(String path) {

		String[] split = path.split("/");
		List<String> s = new ArrayList<String>(Arrays.asList(split));

		for (int i = 0; i < s.size() - 1; i++) {
			String str = s.get(i);
			if (str.length() == 0 || str.equals(".")) {
				s.remove(i);
				i--;
			} else if (str.equals("..") && i == 0) {
				// no parent segment to drop, so only ".." is dropped
				s.remove(i);
				i--;
			} else if (str.equals("..")) {
				// drop the parent segment together with ".." and re-check from the parent's position
				s.remove(i - 1);
				s.remove(i - 1);
				i -= 2;
			}
		}
		StringBuilder b = new StringBuilder();
		// split leaves the leading slash as an empty first segment, which the loop removes, so the
		// slash is restored here from the input.
		if (path.startsWith("/")) {
			b.append('/');
		}
		for (int i = 0; i < s.size(); i++) {
			b.append(s.get(i));
			if (i < s.size() - 1) {
				b.append('/');
			}
		}
		return b.toString();
	}

	public static String defaultIfNull(String value) {
		return defaultIfNull(value, "");
	}

	public static String defaultIfNull(String value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public static boolean equals(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	public static boolean equalsIgnoringCase(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equalsIgnoreCase(b);
	}

	/**
	 * Arguments are read as key, value pairs, and a trailing key without a value prints <null>.
	 * Example: toString("id", 7, "name") gives "[id: '7', name: <null>]".
	 */
	public static String toString(Object... keysAndValues) {
		StringBuilder buff = new StringBuilder();
		buff.append('[');
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (i > 0) {
				buff.append(", ");
			}
			String key = String.valueOf(keysAndValues[i]);
			buff.append(key).append(": ");
			Object value = i + 1 < keysAndValues.length ? keysAndValues[i + 1]
					: null;
			if (value == null) {
				buff.append("<null>");
			} else {
				buff.append('\'').append(value).append('\'');
			}
		}
		buff.append(']');
		return buff.toString();
	}

	/**
	 * XOR makes the result independent of key order, and null keys hash as the string "null".
	 * Equal keys cancel, so hashCode("a", "a") is 31, the same as hashCode().
	 */
	public static int hashCode(String... keys) {
		int hash = 31;
		for (int i = 0; i < keys.length; i++) {
			hash = hash ^ String.valueOf(keys[i]).hashCode();
		}
		return hash;
	}

	/**
	 * Null, empty or no match returns str itself. Otherwise the part before the first match is
	 * returned, so ("a.b.c", '.') gives "a".
	 */
	public static String substringBefore(String str, char start) {
		if (isEmpty(str)) {
			return str;
		}
		int pos = str.indexOf(start);
		if (pos < 0) {
			return str;
		}
		return str.substring(0, pos);
	}

	public static String substringBeforeLast(String str, char start) {
		if (isEmpty(str)) {
			return str;
		}
		int pos = str.lastIndexOf(start);
		if (pos < 0) {
			return str;
		}
		return str.substring(0, pos);
	}

	/**
	 * Unlike the "before" variants, a missing character yields "" here, while null and empty input
	 * are returned as given. ("a.b.c", '.') gives "c".
	 */
	public static String substringAfterLast(String str, char start) {
		if (isEmpty(str)) {
			return str;
		}
		int pos = str.lastIndexOf(start);
		if (pos < 0) {
			return "";
		}
		return str.substring(pos + 1);
	}

	public static String substringAfter(String str, char start) {
		if (isEmpty(str)) {
			return str;
		}
		int pos = str.indexOf(start);
		if (pos < 0) {
			return "";
		}
		return str.substring(pos + 1);
	}
}
