/*
 * Sends the given parameter map as a form body through Volley's default body encoding, with an
 * optional Authorization header and content type, and parses the answer as a JSON object. An
 * answer that is not valid JSON goes to the error listener as a ParseError instead of to the
 * success listener.
 */
package com.synevia.prod.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a map of parameters as a form and reads a JSON object back.
 */
public class ColoocJsonObjectRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;
    private String authorization;
    private String contentType;

    public ColoocJsonObjectRequest(int method, String url, Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Volley's Request.getBody encodes this map as the request body; a null map sends no body.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // Without setAuthorization, the request carries no headers of its own.
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Falls back to Volley's form content type when setContentType was not called.
        return contentType != null ? contentType : super.getBodyContentType();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Both an unsupported charset and invalid JSON end here.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
