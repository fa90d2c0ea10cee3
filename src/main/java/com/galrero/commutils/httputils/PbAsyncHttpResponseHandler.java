package com.galrero.commutils.httputils;

/**
 * The answer to a PbAsyncHttpClient request, on the main thread: override what you need.
 */
public class PbAsyncHttpResponseHandler {

    /** The reply's text (a 2xx answer). */
    public void onSuccess(String content) {
    }

    /** The request could not be sent or read, or the server refused it (not 2xx). */
    public void onFailure(Throwable error) {
    }
}
