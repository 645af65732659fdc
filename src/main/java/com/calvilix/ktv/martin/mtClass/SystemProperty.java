package com.calvilix.ktv.martin.mtClass;

import java.lang.reflect.Method;

/**
 * 读写 Android 系统属性 (通过反射调用隐藏类 android.os.SystemProperties)
 */
public class SystemProperty {

    private static final String CLASS_NAME = "android.os.SystemProperties";

    /**
     * 读取系统属性, 未设置或读取失败时返回 ""
     */
    public static String get(String key) {
        try {
            Class<?> c = Class.forName(CLASS_NAME);
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设置系统属性 (需要系统权限)
     */
    public static void set(String key, String value) {
        try {
            Class<?> c = Class.forName(CLASS_NAME);
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
