/*
 * Returns the package name straight from the given Context.
 */
package com.fentaria.bases.version;

import android.content.Context;

/**
 * 应用版本相关
 */
public class VersionIdTools {

    /** 应用包名 */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
