package com.zendanor.ioffline.sdk.eservice.json;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Splits HTTP header text into tokens that are either quoted strings or runs of non-whitespace.
 */
public class HTTPTokener extends JSONTokener {

    /**
     * Construct an HTTPTokener from a string.
     * @param string A source string.
     */
    public HTTPTokener(String string) {
        super(string);
    }


    /**
     * Get the next token or string. This is used in parsing HTTP headers.
     * @return A String.
     * @throws JSONException
     */
    public String nextToken() throws JSONException {
        char c;
        char q;
        StringBuffer sb = new StringBuffer();
        do {
            c = next();
        } while (Character.isWhitespace(c));
        // A quoted token runs to the next quote of the same kind, so the other kind of quote is
        // kept as text. Any character below space before that point is an error.
        if (c == '"' || c == '\'') {
            q = c;
            for (;;) {
                c = next();
                if (c < ' ') {
                    throw syntaxError("Unterminated string.");
                }
                if (c == q) {
                    return sb.toString();
                }
                sb.append(c);
            }
        }
        // An unquoted token ends at whitespace or a 0 character, and that terminator is consumed.
        for (;;) {
            if (c == 0 || Character.isWhitespace(c)) {
                return sb.toString();
            }
            sb.append(c);
            c = next();
        }
    }

}
