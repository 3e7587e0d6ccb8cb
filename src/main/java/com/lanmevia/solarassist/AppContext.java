/*
 * Application singleton that, when the process starts, installs a shared OkHttp client with a
 * persistent cookie store and 15-second timeouts, applies the saved interface language to the app
 * resources and syncs the debug flag. The chosen language lives in the private preferences file
 * LANGUAGE under the key CURRENT_LANGUAGE: setLanguage writes it, clearLanguage wipes the whole
 * file, and getLanguage reads it, falling back to the system language when nothing is stored.
 * getLocale turns that code into the locale that initLanguage applies, so a stored choice takes
 * effect on the next process start.
 */
package com.lanmevia.solarassist;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lanmevia.solarassist.resoure.util.system.AppUtils;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppContext extends Application {

    /**
     * Set in onCreate; getInstance returns null if it is called before the Application has been
     * created.
     */
    private static AppContext instance;

    public static final String LANGUAGE = "language";
    public static final String CURRENT_LANGUAGE = "current_language";

    public AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run later in this method, and every activity, can reach the
        // instance through getInstance.
        instance = this;

        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
        initLanguage();
        //同步是否是调试版本
        AppUtils.syncIsDebug(getApplicationContext());
    }

    private void initLanguage() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // 应用用户选择语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(getLocale());
        } else {
            config.locale = getLocale();
        }
        resources.updateConfiguration(config, dm);
    }

    public boolean isNeedLogin(Context context) {
        return SolarAPI.checkLoginOverTime(context);
    }

    public void setLanguage(Context context, String language) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CURRENT_LANGUAGE, language);
        editor.apply();
    }

    public String getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE);
        // An empty string counts as unset, for example after clearLanguage, and is replaced by the
        // language code of the system's first locale.
        String language = sharedPreferences.getString(CURRENT_LANGUAGE, "");
        // 初始化
        if ("".equals(language)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        }
        return language;
    }

    public void clearLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    private Locale getLocale() {
        Locale locale;
        final String currentLanguage = getLanguage(this);
        // Only the code "zh" yields simplified Chinese; any other value yields English, such as
        // "fr" from a French system with nothing stored.
        if ("zh".equals(currentLanguage)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }
}
