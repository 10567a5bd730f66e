package com.talvalio.sdk.net;

import org.json.JSONException;
import org.json.JSONTokener;

/** Turns a response body into its JSON value. */
public class ResponseParser {

    /** The body's JSON value (JSONObject, JSONArray, String, Number or Boolean); null when empty. */
    public Object parse(String body) throws JSONException {
        return body.isEmpty() ? null : new JSONTokener(body).nextValue();
    }
}
