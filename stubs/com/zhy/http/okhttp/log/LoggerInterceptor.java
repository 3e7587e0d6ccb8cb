/*
 * Replacement of the okhttputils library (com.zhy.http.okhttp), written for this project: it has
 * only the members the app calls and does the HTTP work through okhttp3.
 */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and its response through android.util.Log under the given tag. The body is
 * only peeked at, so the response goes on to the caller intact.
 */
public class LoggerInterceptor implements Interceptor {

    /** Text bodies are logged up to this many bytes. */
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final String mTag;

    public LoggerInterceptor(String tag) {
        mTag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        Response response = chain.proceed(request);
        logResponse(response);
        return response;
    }

    private void logRequest(Request request) {
        Log.d(mTag, "request: " + request.method() + " " + request.url());
        if (request.headers().size() > 0) {
            Log.d(mTag, "request headers: " + request.headers());
        }
        RequestBody body = request.body();
        if (body != null) {
            MediaType type = body.contentType();
            if (isText(type)) {
                try {
                    Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    Log.d(mTag, "request body (" + type + "): " + buffer.readUtf8());
                } catch (IOException e) {
                    Log.d(mTag, "request body: not readable, " + e);
                }
            } else {
                Log.d(mTag, "request body: " + type);
            }
        }
    }

    private void logResponse(Response response) {
        Log.d(mTag, "response: " + response.code() + " " + response.message() + " for "
                + response.request().url());
        if (response.headers().size() > 0) {
            Log.d(mTag, "response headers: " + response.headers());
        }
        ResponseBody body = response.body();
        if (body != null) {
            MediaType type = body.contentType();
            if (isText(type)) {
                try {
                    Log.d(mTag, "response body: " + response.peekBody(MAX_LOGGED_BODY).string());
                } catch (IOException e) {
                    Log.d(mTag, "response body: not readable, " + e);
                }
            } else {
                Log.d(mTag, "response body: " + type + ", " + body.contentLength() + " bytes");
            }
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        if ("text".equals(type.type())) {
            return true;
        }
        String subtype = type.subtype();
        return subtype.equals("json") || subtype.equals("xml") || subtype.equals("html")
                || subtype.equals("x-www-form-urlencoded");
    }
}
