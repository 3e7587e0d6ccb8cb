/*
 * Replacement of the okhttputils library (com.zhy.http.okhttp), written for this project: it has
 * only the members the app calls and does the HTTP work through okhttp3.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.RequestBody;

/**
 * PUT or DELETE request, with the given body or, when none is set, without one.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {

    private final String mMethod;
    private RequestBody mRequestBody;

    public OtherRequestBuilder(String method) {
        mMethod = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        mRequestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(newRequestBuilder().method(mMethod, mRequestBody).build());
    }
}
