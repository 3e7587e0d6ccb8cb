/*
 * Holds the current language as a static id and maps it to locale tags. setLanguage chooses
 * Chinese only for exactly "zh"; any other value, null included, chooses English. The getters
 * return the hyphenated form ("zh-CN") or the underscored form ("zh_CN"). Chinese is the fallback
 * for an unrecognised id.
 */
package com.lanmevia.solarsystem.util;

import android.support.annotation.Nullable;

public class LanguageUtil {

    public static final String DEFAULT_LANGUAGE = "zh";

    private static final int LANGUAGE_ZH_CN_ID = 1;
    private static final int LANGUAGE_EN_US_ID = 2;

    /**
     * This is mutable shared state. It starts as Chinese until setLanguage is called.
     */
    private static int DEFAULT_LANGUAGE_ID = 1;



    public static void setLanguage(@Nullable String language)
    {
        if(DEFAULT_LANGUAGE.equals(language))
        {
            DEFAULT_LANGUAGE_ID = LANGUAGE_ZH_CN_ID;
        }else
        {
            DEFAULT_LANGUAGE_ID = LANGUAGE_EN_US_ID;
        }
    }

    public static String getLanguageName()
    {
        String languageName;
        switch (DEFAULT_LANGUAGE_ID)
        {
            case LANGUAGE_EN_US_ID:
                languageName = "en-US";
                break;
            case LANGUAGE_ZH_CN_ID:
            default:
                languageName = "zh-CN";
                break;
        }
        return languageName;
    }

    public static String getLangName() {
        String langName;
        switch (DEFAULT_LANGUAGE_ID)
        {
            case LANGUAGE_EN_US_ID:
                langName = "en_US";
                break;
            case LANGUAGE_ZH_CN_ID:
            default:
                langName = "zh_CN";
                break;
        }
        return langName;
    }
}
