/*
 * Parses JSON into objects with Gson, which reads dates in "yyyy-MM-dd HH:mm:ss" form. The
 * byte-array overload logs the UTF-8 text and then wraps the bytes in a stream for the stream
 * overload. The stream overload reads the stream and closes it. The String overload parses text
 * directly. Parse errors are logged and the method returns null instead of throwing.
 */
package com.lanmevia.solarsystem.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmevia.solarsystem.bean.JsonBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 描述：gson工具类
 */

public class GsonUtils {


    private static final String TAG = GsonUtils.class.getSimpleName();

    /**
     * 响应返回结果转javabean对象
     *
     * @param
     * @param is 从服务器返回流
     * @return java bean对象
     */
    public static <T> T toBean(Class<T> c, InputStream is) {
        T bean = null;
        InputStreamReader isr = null;
        try {
            // A new Gson is built on each call, with the same date pattern as the String overload.
            Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // This constructor uses the platform default charset, not the UTF-8 used for the log
            // line in the byte-array overload.
            isr = new InputStreamReader(is);
            bean = g.fromJson(isr, c);
        } catch (Exception e) {
            Log.e(TAG, "解析GSON错误", e);
        } finally {
            try {
                // Closing the reader also closes the wrapped stream, so callers must not reuse it.
                isr.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭流错误", e);
            }
        }
        return bean;
    }

    /**
     * 数据模拟转bean对象
     *
     * @param
     * @param buffer 从服务器返回的字节数组
     * @return java bean对象
     */
    public static <T> T toBean(Class<T> c, byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        try {
            // The decoded text only feeds the debug log; parsing below reads the raw bytes again.
            String ret = new String(buffer, "UTF-8");
            Log.d(TAG, "返回的字符：" + ret);
        } catch (Exception e) {
            Log.e(TAG, "转换字节数组到字符串失败", e);
        }
        InputStream is = new ByteArrayInputStream(buffer);
        return toBean(c, is);
    }

    /**
     * 调用系统gson方法转javabean对象
     *
     * @param
     */
    public static <T extends JsonBase> T toBean(Class<T> clazz, @NonNull String json) {
        Log.d(TAG, json);
        T obj = null;
        try {
            Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            obj = g.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "解析GSON错误", e);
        }
        return (T) obj;
    }
}
