package com.lanmevia.solarsystem.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Static input checks. A failed check shows a short toast with the given string resource and
 * returns false, so callers only act on the flag.
 */
public class CheckInputUtil {


    /**
     * 检查电站名称是否符合要求
     *
     * @param context      上下文
     * @param checkStr     输入的字符串
     * @param minLength    限定字符串最小长度
     * @param maxLength    限定字符串最大长度
     * @param errorTipId   错误提示内容id
     * @return 是否符合
     */
    public static boolean checkStationName(Context context, String checkStr, int minLength, int maxLength, @StringRes int errorTipId) {
        return check(context, checkStr, minLength, maxLength, errorTipId);
    }


    /**
     * 输入字符检查
     *
     * @param context     上下文
     * @param checkStr    需要检查的字符串
     * @param minLength   字符串长度最小值
     * @param maxLength   字符串长度最大值
     * @param errorTipId  提示错误内容id
     * @return  字符串是否符合要求
     */
    private static boolean check(Context context, String checkStr, int minLength, int maxLength, @StringRes int errorTipId) {
        boolean result = false;
        // 判断电站名称是否符合要求
        if ("".equals(checkStr) || checkStr.length() < minLength || checkStr.length() > maxLength) {
            Toast.makeText(context, context.getString(errorTipId), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }


    /**
     * 输入字符检查
     *
     * @param context    上下文
     * @param checkStr   需要检查的字符串
     * @param maxLength  字符串长度最大值
     * @param errorTipId 错误提示语
     * @return 字符串是否符合要求
     */
    private static boolean check(Context context, String checkStr, int maxLength, @StringRes int errorTipId) {
        boolean result = false;
        // No lower bound here, so an empty string passes.
        if (checkStr.length() > maxLength) {
            Toast.makeText(context,context.getString(errorTipId), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}
