package com.talvalio.sdk.net;

/** One HTTP request: a GET sends params as the query, any other method as the body. */
public class HttpRequest<T> {

    public String url;

    /** Client-info header (see ClientInfoWrapper). */
    public String header;

    public String params;

    public String contentType;

    /** Connect and read timeout in ms. */
    public int timeout;

    public String method;
}
