package com.calvilix.ktv.util;

public class NumberParser {

    /**
     * 将字符串转化为int类型
     * @param str
     * @return
     */
    public static int parseInt(String str) {
        // Null, empty, non-numeric or out-of-range input gives 0, which cannot be told apart from
        // a real 0.
        return parseIntOrDefault(str, 0);
    }

    /**
     * 将字符串转化为int类型，并提供默认值
     * @param str 转化的字符串
     *  @param defaultValue 默认值
     * @return
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            // Accepts a leading + or -. Surrounding whitespace makes it fail.
            int value = Integer.valueOf(str);
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
