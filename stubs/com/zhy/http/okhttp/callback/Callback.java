/*
 * Replacement of the okhttputils library (com.zhy.http.okhttp), written for this project: it has
 * only the members the app calls and does the HTTP work through okhttp3.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result handler of one request. parseNetworkResponse runs on a worker thread with a 2xx
 * response; onResponse or onError, then onAfter, run on the main thread.
 */
public abstract class Callback<T> {

    /**
     * Turns the response into the value handed to onResponse. An exception thrown here goes to
     * onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Runs after onResponse and after onError.
     */
    public void onAfter(int id) {
    }
}
