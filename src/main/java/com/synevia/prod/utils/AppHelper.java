/*
 * Prefixes a token with "Basic " for an HTTP Authorization header.
 */
package com.synevia.prod.utils;

public class AppHelper {

    public static String getBasicOAuthHeader(String token){
        return "Basic "+ token;
    }
}
