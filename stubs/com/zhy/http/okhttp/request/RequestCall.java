/*
 * Replacement of the okhttputils library (com.zhy.http.okhttp), written for this project: it has
 * only the members the app calls and does the HTTP work through okhttp3.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * One built request. execute sends it asynchronously; cancel stops it, and the callback then gets
 * onError and onAfter.
 */
public class RequestCall {

    private final Request mRequest;
    private Call mCall;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public void execute(Callback callback) {
        mCall = OkHttpUtils.getInstance().execute(mRequest, callback, 0);
    }

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
