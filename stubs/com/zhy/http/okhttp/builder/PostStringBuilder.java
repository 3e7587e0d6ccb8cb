/*
 * Replacement of the okhttputils library (com.zhy.http.okhttp), written for this project: it has
 * only the members the app calls and does the HTTP work through okhttp3.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST request whose body is the given string, sent as text/plain unless a media type is set.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    private String mContent;
    private MediaType mMediaType = DEFAULT_MEDIA_TYPE;

    public PostStringBuilder content(String content) {
        mContent = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        mMediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = RequestBody.create(mMediaType, mContent);
        return new RequestCall(newRequestBuilder().post(body).build());
    }
}
