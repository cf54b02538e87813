/*
 * Encodes cookie names and values so that '=', ';', '+', '%' and control characters can travel
 * inside them, and decodes them back. escape writes lowercase hex digits, and unescape accepts
 * either case.
 */
package com.zendanor.ioffline.sdk.eservice.json;

/**
 * Escapes and unescapes the names and values of cookies for CookieList.
 */
public class Cookie {

    /**
     * Replace '+', '%', '=', ';' and control characters with "%hh".
     * @param string A cookie name or value
     * @return The escaped text
     */
    public static String escape(String string) {
        char         c;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < string.length(); i += 1) {
            c = string.charAt(i);
            // Characters below a space are the control characters. For example, a newline becomes
            // "%0a" and '=' becomes "%3d"; because '+' itself is escaped to "%2b", a literal plus
            // survives a round trip through unescape.
            if (c < ' ' || c == '+' || c == '%' || c == '=' || c == ';') {
                sb.append('%');
                sb.append(Character.forDigit((c >>> 4) & 0x0f, 16));
                sb.append(Character.forDigit(c & 0x0f, 16));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Convert '+' to ' ' and "%hh" to the character it codes. A '%' not followed by two hex
     * digits is kept as it is.
     * @param string An escaped cookie name or value
     * @return The unescaped text
     */
    public static String unescape(String string) {
        int          length = string.length();
        StringBuffer sb = new StringBuffer();
        // For "a%3Db+c", the '%' reads 3 and D as 3*16+13 = 61, which is '=', and skips two
        // characters; the '+' becomes a space, giving "a=b c".
        for (int i = 0; i < length; ++i) {
            char c = string.charAt(i);
            if (c == '+') {
                c = ' ';
            } else if (c == '%' && i + 2 < length) {
                int d = Character.digit(string.charAt(i + 1), 16);
                int e = Character.digit(string.charAt(i + 2), 16);
                if (d >= 0 && e >= 0) {
                    c = (char) (d * 16 + e);
                    i += 2;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
