package com.zalnera.onetimer.utils;

/**
 * HttpResponseCallback under the name ForceWorldActivity uses (it hands it IReqCallback and
 * ResultCallback listeners).
 */
public class JSONRequestCallback<T> extends HttpResponseCallback<T> {
    public JSONRequestCallback(ResultCallback<T> callback) {
        super(callback);
    }
}
