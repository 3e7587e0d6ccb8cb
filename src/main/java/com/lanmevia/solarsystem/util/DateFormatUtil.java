/*
 * Turns Date or Calendar values into compact date strings and checks whether a date falls after a
 * given year, month or day. The three formats ("yyyyMMdd", "yyyyMM", "yyyy-MM-dd") are static
 * SimpleDateFormat instances shared by every call. The isOverDate overloads compare year first and
 * only look at month or day when the higher fields are equal. All month arguments are 1-based. The
 * int-only overload compares against today instead of a supplied calendar.
 */
package com.lanmevia.solarsystem.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    private final static SimpleDateFormat yMd = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    private final static SimpleDateFormat yM = new SimpleDateFormat("yyyyMM", Locale.CHINA);

    private final static SimpleDateFormat y_M_d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 日期对象转为20180301格式
     * @param date
     * @return
     */
    public static String DateToyMd(Date date) {
        return yMd.format(date);
    }

    public static String DateToyMd(Calendar c) {
        Date date = c.getTime();
        return yMd.format(date);
    }


    /**
     * 日期对象转为201803格式
     * @param date
     * @return
     */
    public static String DateToyM(Date date) {
        return yM.format(date);
    }

    public static String DateToyM(Calendar c) {
        Date date = c.getTime();
        return yM.format(date);
    }

    public static String DateToy_M_d(Calendar c) {
        Date date = c.getTime();
        return y_M_d.format(date);
    }

    public static boolean isOverDate(Calendar calendar, int year) {
        int setYear = calendar.get(Calendar.YEAR);
        return setYear > year;
    }

    /**
     * For example, a calendar at 2018-03 with year 2018 and month 2 returns true. The same
     * calendar with year 2019 returns false.
     */
    public static boolean isOverDate(Calendar calendar, int year, int month) {
        boolean isOver = false;
        int setYear = calendar.get(Calendar.YEAR);
        if (setYear == year) {
            // Calendar.MONTH counts from 0, so adding 1 matches the 1-based month argument. For
            // example, March is 2 + 1 = 3.
            int setMonth = calendar.get(Calendar.MONTH) + 1;
            if (setMonth > month) {
                isOver = true;
            }
        } else if (setYear > year) {
            isOver = true;
        }

        return isOver;
    }

    /**
     * The comparison is strictly after, so a calendar on exactly the given day returns false.
     */
    public static boolean isOverDate(Calendar calendar, int year, int month, int day) {
        boolean isOver = false;
        int setYear = calendar.get(Calendar.YEAR);
        if (setYear == year) {
            int setMonth = calendar.get(Calendar.MONTH) + 1;
            if (setMonth == month) {
                int setDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                if (setDayOfMonth > day) {
                    isOver = true;
                }
            } else if (setMonth > month) {
                isOver = true;
            }
        } else if (setYear > year) {
            isOver = true;
        }
        return isOver;
    }

    /**
     * The roles are reversed here: the result is true when the given date lies after today. For
     * example, if today is 2018-03-01, then (2018, 3, 2) returns true and (2018, 3, 1) returns
     * false.
     */
    public static boolean isOverDate(int year, int month, int day) {
        boolean isOver = false;
        Calendar mCalendar = Calendar.getInstance();

        int mYear = mCalendar.get(Calendar.YEAR);
        if (mYear == year) {
            int mMonth = mCalendar.get(Calendar.MONTH) + 1;
            if (mMonth == month) {
                int mDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                if (day > mDayOfMonth) {
                    isOver = true;
                }
            } else if (month > mMonth) {
                isOver = true;
            }
        } else if (year > mYear) {
            isOver = true;
        }

        return isOver;
    }

}
