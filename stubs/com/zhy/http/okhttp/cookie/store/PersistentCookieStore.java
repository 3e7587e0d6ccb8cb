/*
 * Replacement of the okhttputils library (com.zhy.http.okhttp), written for this project: it has
 * only the members the app calls and does the HTTP work through okhttp3.
 */
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept per host, in memory and in SharedPreferences, so a server session survives a
 * restart of the app. Only persistent cookies (with Expires or Max-Age) are kept; a cookie that
 * arrives already expired removes the stored one, and expired cookies are dropped when read.
 */
public class PersistentCookieStore {

    private static final String TAG = "PersistentCookieStore";
    private static final String COOKIE_PREFS = "okhttputils_cookies";

    private final SharedPreferences mPrefs;
    /** host -> (name, domain, path) -> cookie */
    private final Map<String, Map<String, Cookie>> mCookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                mCookies.put(entry.getKey(), decodeCookies((String) entry.getValue()));
            }
        }
    }

    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        String host = url.host();
        Map<String, Cookie> hostCookies = mCookies.get(host);
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            mCookies.put(host, hostCookies);
        }
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (Cookie cookie : cookies) {
            if (!cookie.persistent()) {
                continue;
            }
            if (cookie.expiresAt() <= now) {
                changed |= hostCookies.remove(cookieKey(cookie)) != null;
            } else {
                hostCookies.put(cookieKey(cookie), cookie);
                changed = true;
            }
        }
        if (changed) {
            saveHost(host, hostCookies);
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        String host = url.host();
        Map<String, Cookie> hostCookies = mCookies.get(host);
        if (hostCookies == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        boolean changed = false;
        Iterator<Cookie> iterator = hostCookies.values().iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            if (cookie.expiresAt() <= now) {
                iterator.remove();
                changed = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (changed) {
            saveHost(host, hostCookies);
        }
        return result;
    }

    private static String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private void saveHost(String host, Map<String, Cookie> hostCookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (hostCookies.isEmpty()) {
            editor.remove(host);
        } else {
            editor.putString(host, encodeCookies(hostCookies.values()));
        }
        editor.apply();
    }

    private static String encodeCookies(Iterable<Cookie> cookies) {
        JSONArray array = new JSONArray();
        try {
            for (Cookie cookie : cookies) {
                JSONObject object = new JSONObject();
                object.put("name", cookie.name());
                object.put("value", cookie.value());
                object.put("expiresAt", cookie.expiresAt());
                object.put("domain", cookie.domain());
                object.put("path", cookie.path());
                object.put("secure", cookie.secure());
                object.put("httpOnly", cookie.httpOnly());
                object.put("hostOnly", cookie.hostOnly());
                array.put(object);
            }
        } catch (JSONException e) {
            Log.e(TAG, "encodeCookies: " + e);
        }
        return array.toString();
    }

    /**
     * Reads the cookies saved for one host, leaving out those that have expired since.
     */
    private static Map<String, Cookie> decodeCookies(String saved) {
        Map<String, Cookie> cookies = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                long expiresAt = object.getLong("expiresAt");
                if (expiresAt <= now) {
                    continue;
                }
                Cookie.Builder builder = new Cookie.Builder()
                        .name(object.getString("name"))
                        .value(object.getString("value"))
                        .expiresAt(expiresAt)
                        .path(object.getString("path"));
                if (object.getBoolean("hostOnly")) {
                    builder.hostOnlyDomain(object.getString("domain"));
                } else {
                    builder.domain(object.getString("domain"));
                }
                if (object.getBoolean("secure")) {
                    builder.secure();
                }
                if (object.getBoolean("httpOnly")) {
                    builder.httpOnly();
                }
                Cookie cookie = builder.build();
                cookies.put(cookieKey(cookie), cookie);
            }
        } catch (JSONException e) {
            Log.e(TAG, "decodeCookies: " + e);
        }
        return cookies;
    }
}
