package com.synevia.prod.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodingHelper {

    /**
     * @param value is the String that needs to be encoded
     * @param encoding, e.g. "UTF-8"
     * @return URL encoded string
     */
    public static String encode(final String value, final String encoding) {

        try {
            // A null value throws before any encoding.
            final String encoded = URLEncoder.encode(value, encoding);
            return encoded;
        } catch (final UnsupportedEncodingException e) {
            // An unknown encoding name becomes an unchecked exception, so callers need no checked
            // handling.
            throw new IllegalArgumentException(e);
        }
    }

}
