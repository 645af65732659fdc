/*
 * Formats the current time, or a millisecond epoch value, as text, using a new US-locale
 * SimpleDateFormat on each call.
 */
package com.fentaria.bases.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按格式返回当前时间, 如 getDateString("yyyyMMddhhmmss")
     */
    public static String getDateString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * 毫秒时间转为日期字符串 yyyy-MM-dd HH:mm:ss
     */
    public static String longTodate(long time) {
        // Uses the device's default time zone, so 0 gives 1970-01-01 08:00:00 under UTC+8.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
