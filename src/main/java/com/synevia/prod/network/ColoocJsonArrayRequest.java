/*
 * Serialises a JSON array into the request body and hands the raw answer text to the listener
 * without parsing it.
 */
package com.synevia.prod.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

/**
 * Sends a JSON array and reads the answer as text; callers give the headers.
 */
public class ColoocJsonArrayRequest extends JsonRequest<String> {

    public ColoocJsonArrayRequest(int method, String url, JSONArray jsonRequest,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A null array becomes a null body, so no body is sent.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String responseString;
        try {
            // Decodes with the charset named in the response headers. If that charset is
            // unsupported, the platform default charset is used instead, so this step never
            // reports an error.
            responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            responseString = new String(response.data);
        }
        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
    }
}
